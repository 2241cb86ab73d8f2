// Stand-in for the vendor network library's main-thread handler (com.yolo.networklibrary), which
// can't be had: one Handler on the main looper.
package com.yolo.networklibrary.common.util;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainHandler() {}

    public static Handler get() {
        return HANDLER;
    }
}
