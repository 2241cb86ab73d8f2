package com.zx;

import android.content.Context;

/**
 * Stand-in for outside code the main screen calls on each resume (com.zx.LB), which can't be had:
 * the called member only. It sets up nothing.
 */
public final class LB {
    private LB() {}

    public static void init(Context context) {}
}
