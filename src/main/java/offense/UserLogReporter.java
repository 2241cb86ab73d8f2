/*
 * Builds a JSON POST to the configured base URL plus the given path and sends it through
 * RequestCall. The handler only calls isSuccessResponse and drops its result. post is static, so
 * no instance is needed to send.
 */
package offense;

import okhttp3.MediaType;

/**
 * Sends the user's viewing logs to the JOWO server; the answers are not read.
 */
public final class UserLogReporter {
    private static final UserLogReporter INSTANCE = new UserLogReporter();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static UserLogReporter getInstance() {
        return INSTANCE;
    }

    public static void post(String json, String path) {
        // The URL is plain string concatenation, so path must supply any separator the base URL
        // lacks.
        new RequestCall(new JsonPostRequest(ApiConfig.getInstance().getBaseUrl() + path, json, JSON))
                .enqueue(new ResultHandler() {
                    @Override
                    public void handle(Object result) {
                        ResponseUtils.isSuccessResponse((String) result);
                    }
                });
    }
}
