/*
 * Reads the default preference file by hand: it looks the key's text up in the full map and parses
 * the value's text, so an int, float or string stored there all read as numbers.
 */
package com.pelnevio.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnevio.core.ApsCore;

/** Core preferences, keyed by the text of a string resource. */
public class SP {
    private static Object get(int keyResId) {
        Context context = ApsCore.mContext;
        // Without ApsCore's context every read returns the default.
        if (context == null) return null;
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        return sp.getAll().get(context.getString(keyResId));
    }

    public static int getInt(int keyResId, Integer def) {
        Object v = get(keyResId);
        // A stored value that does not parse gives 0, not def; a fraction is cut toward zero, so
        // "7.9" gives 7.
        return v == null ? def : SafeParse.stringToDouble(v.toString()).intValue();
    }

    public static double getDouble(int keyResId, Double def) {
        Object v = get(keyResId);
        return v == null ? def : SafeParse.stringToDouble(v.toString());
    }
}
