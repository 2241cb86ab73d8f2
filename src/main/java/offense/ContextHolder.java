package offense;

import android.content.Context;

/**
 * The application context the JOWO SDK works with, set by JOWOSdk.init; null before.
 */
public final class ContextHolder {
    public static Context context;
}
