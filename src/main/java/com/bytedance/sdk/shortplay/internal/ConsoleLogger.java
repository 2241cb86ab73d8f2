/*
 * Writes debug, warning and error lines to Android's log under a single tag.
 */
package com.bytedance.sdk.shortplay.internal;

import android.util.Log;

/**
 * The SDK's log output, under the tag "PSSDK".
 */
public class ConsoleLogger {
    private static final String TAG = "PSSDK";

    public static void d(String msg, Object... args) {
        Log.d(TAG, join(msg, args));
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }

    private static String join(String msg, Object... args) {
        // String.valueOf turns a null msg into "null". Each arg is appended after a space, so
        // d("event", "x", 3) logs "event x 3".
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        return sb.toString();
    }
}
