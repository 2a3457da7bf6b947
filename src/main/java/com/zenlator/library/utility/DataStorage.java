package com.zenlator.library.utility;

import android.content.Context;

/**
 * Named settings storage of the pump library's service; only its name is asked for.
 */
public class DataStorage {

    private final String mName;

    public DataStorage(Context context, String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
