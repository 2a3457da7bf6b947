/*
 * Current wall-clock time in epoch milliseconds; LoopPlugin takes its "now" from here.
 */
package com.pelnevio.core.utils;

public class DateUtil {
    public static long now() {
        return System.currentTimeMillis();
    }
}
