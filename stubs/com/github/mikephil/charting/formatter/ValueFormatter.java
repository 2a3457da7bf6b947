// Stand-in for MPAndroidChart 3.1 ValueFormatter, written from the app's calls: turns values into label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) { return String.valueOf(value); }

    /** Axis labels; by default the same text as getFormattedValue. */
    public String getAxisLabel(float value, AxisBase axis) { return getFormattedValue(value); }
}
