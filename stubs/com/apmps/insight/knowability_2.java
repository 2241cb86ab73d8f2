// Stand-in for the crash monitor's internal logger (scrambled name), which can't be had.
package com.apmps.insight;

import android.util.Log;

public final class knowability_2 {
    public static void petroleuse(String message) {
        Log.d("APM", message);
    }
}
