// Stand-in for the vendor network library's random helper (com.yolo.networklibrary), which can't
// be had: a random long in a range.
package com.yolo.networklibrary.common.util;

import java.util.concurrent.ThreadLocalRandom;

public final class RandomUtils {

    private RandomUtils() {}

    /** A random value from min (inclusive) to max (exclusive). */
    public static long nextLong(long min, long max) {
        return ThreadLocalRandom.current().nextLong(min, max);
    }
}
