/*
 * Holds a Handler bound to the main looper, so work from background threads can post callbacks
 * back to the UI thread.
 */
package offense;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ThreadHelper {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        new HashMap<>();
        new ConcurrentHashMap<>();
        Runtime.getRuntime().availableProcessors();
        new Timer();
    }
}
