// Stand-in for the ad-quality SDK (an ad service, not served): error reports, written to the log.
package ralvoto;

import android.util.Log;

public final class ErrorReporter {

    private ErrorReporter() {}

    public static void report(String tag, String message, Throwable error, boolean a, boolean b, boolean c) {
        Log.e(tag, message, error);
    }
}
