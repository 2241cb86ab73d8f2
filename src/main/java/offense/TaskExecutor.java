package offense;

import java.util.concurrent.Executor;

/**
 * Runs each task on a thread of its own.
 */
public final class TaskExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        Thread thread = new Thread(command, "jowo-request");
        thread.setDaemon(true);
        thread.start();
    }
}
