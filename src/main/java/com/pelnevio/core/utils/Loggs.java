package com.pelnevio.core.utils;

import android.util.Log;

public class Loggs {
    /** The platform log throws on a null message, so null is logged as text. */
    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
