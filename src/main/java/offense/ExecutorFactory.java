package offense;

import java.util.concurrent.Executor;

/**
 * Makes the executors requests run on.
 */
public abstract class ExecutorFactory {
    public abstract Executor createExecutor();
}
