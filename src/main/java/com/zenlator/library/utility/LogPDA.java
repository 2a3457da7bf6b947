package com.zenlator.library.utility;

import android.util.Log;

/**
 * Debug log of the pump library, tagged with the calling class's simple name.
 */
public class LogPDA {

    public void Debug(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), msg);
    }
}
