/*
 * An ExecutorFactory whose createExecutor returns a new TaskExecutor on every call.
 */
package offense;

import java.util.concurrent.Executor;

public final class ExecutorProvider extends ExecutorFactory {
    @Override
    public final Executor createExecutor() {
        return new TaskExecutor();
    }
}
