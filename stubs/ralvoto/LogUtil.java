// Stand-in for the ad-quality SDK (an ad service, not served): debug logging.
package ralvoto;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {}

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
