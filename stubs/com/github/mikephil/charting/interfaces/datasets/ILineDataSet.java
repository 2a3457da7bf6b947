// Stand-in for MPAndroidChart 3.1 ILineDataSet, written from the app's calls and what LineChart reads to draw a set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Unlike MPAndroidChart, where ILineDataSet extends ILineRadarDataSet, this stub interface extends
 * nothing and declares only these methods.
 */
public interface ILineDataSet {
    void setVisible(boolean visible);
    boolean isVisible();
    int getEntryCount();
    Entry getEntryForIndex(int index);
    void addEntry(Entry e);
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
    String getLabel();
    int getColor();
    LineDataSet.Mode getMode();
    float getLineWidth();
    boolean isDrawCirclesEnabled();
    float getCircleRadius();
    float getCircleHoleRadius();
    boolean isDrawCircleHoleEnabled();
    int getCircleColor(int index);
    boolean isDrawFilledEnabled();
    Drawable getFillDrawable();
    boolean isDrawValuesEnabled();
    int getValueTextColor();
    float getValueTextSize();
}
