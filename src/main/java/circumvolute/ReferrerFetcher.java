package circumvolute;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.yolo.networklibrary.common.util.MainHandler;

/** Reads the Play install referrer off the main thread and hands it back on the main thread. */
public final class ReferrerFetcher {

    public interface Callback {
        /** Called with null when the referrer could not be read. */
        void onResult(ReferrerDetails details);
    }

    private final Context context;
    private Callback callback;

    public ReferrerFetcher(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void fetch(InstallReferrerClient client) {
        new Thread(() -> {
            ReferrerDetails details;
            try {
                details = client.getInstallReferrer();
            } catch (Exception e) {
                details = null;
            }
            final ReferrerDetails result = details;
            MainHandler.get().post(() -> {
                if (callback != null) {
                    callback.onResult(result);
                }
            });
        }, "referrer-fetch").start();
    }
}
