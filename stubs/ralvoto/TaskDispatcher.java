// Stand-in for the ad-quality SDK (an ad service, not served): runs tasks one at a time on a background thread.
package ralvoto;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskDispatcher {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TaskDispatcher() {}

    public static void dispatch(SafeTask task) {
        EXECUTOR.execute(task);
    }
}
