package com.bytedance.sdk.shortplay.internal;

import android.content.Context;

/**
 * Unit helpers for the SDK's views.
 */
public class UIUtils {

    public static int dp2Px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Splits seconds into {minutes, seconds}. */
    public static long[] second2MS(long seconds) {
        return new long[]{seconds / 60, seconds % 60};
    }
}
