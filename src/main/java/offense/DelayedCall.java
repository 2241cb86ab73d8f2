/*
 * Wraps a ResultHandler and one argument as a Runnable, so the handler call can be queued or
 * posted and made later.
 */
package offense;

public final class DelayedCall implements Runnable {
    public final ResultHandler target;
    public final Object argument;

    public DelayedCall(ResultHandler target, Object argument) {
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        target.handle(argument);
    }
}
