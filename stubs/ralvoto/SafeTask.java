// Stand-in for the ad-quality SDK (an ad service, not served): a background task whose failure is
// logged instead of thrown.
package ralvoto;

public abstract class SafeTask implements Runnable {

    public abstract void runTask();

    @Override
    public final void run() {
        try {
            runTask();
        } catch (Throwable e) {
            ErrorReporter.report("SafeTask", getClass().getSimpleName(), e, false, false, false);
        }
    }
}
