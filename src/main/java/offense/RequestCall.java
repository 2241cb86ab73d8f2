/*
 * Runs a BaseRequest on an executor from ExecutorProvider through one shared OkHttpClient, which
 * has 15-second connect and read timeouts. It then posts a DelayedCall carrying the handler and
 * the body to ThreadHelper.mainHandler. A null response body and an IOException both end as a null
 * body.
 */
package offense;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends a request on a worker thread and hands the response body, or null when the request
 * failed, to the handler on the main thread.
 */
public final class RequestCall {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private static final ExecutorFactory EXECUTORS = new ExecutorProvider();

    private final BaseRequest request;

    public RequestCall(BaseRequest request) {
        this.request = request;
    }

    public void enqueue(final ResultHandler handler) {
        // A fresh executor is requested for every enqueue.
        EXECUTORS.createExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                // try-with-resources closes the Response, so string() has to be read inside the
                // block, before the close.
                try (Response response = CLIENT.newCall(request.builder.build()).execute()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        body = responseBody.string();
                    }
                } catch (IOException e) {
                    body = null;
                }
                // The post follows both the success path and the IOException path, so a failed
                // request still reaches the handler, with null.
                ThreadHelper.mainHandler.post(new DelayedCall(handler, body));
            }
        });
    }
}
