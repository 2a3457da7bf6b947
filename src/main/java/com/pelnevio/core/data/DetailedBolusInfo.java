package com.pelnevio.core.data;

import android.content.Context;

/** A bolus or carbs entry; also the stored treatment row. */
public class DetailedBolusInfo {
    public String eventType = "Meal Bolus";
    public double insulin = 0;
    public double carbs = 0;
    public Context context;
    public int source;
    public String notes = "";
    public long date = System.currentTimeMillis();
    public boolean isSMB = false;
    public boolean isValid = true;
}
