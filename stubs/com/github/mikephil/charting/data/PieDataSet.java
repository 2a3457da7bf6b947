// Stand-in for MPAndroidChart 3.1 PieDataSet, written from the app's calls: the slices and their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> mValues;
    private final String mLabel;
    private List<Integer> mColors = Collections.singletonList(Color.rgb(140, 234, 255));
    private float mSliceSpace;

    public PieDataSet(List<PieEntry> values, String label) {
        mValues = values == null ? new ArrayList<PieEntry>() : values;
        mLabel = label;
    }

    /** Shown after the slices in the legend when not null. */
    public String getLabel() { return mLabel; }
    public List<PieEntry> getValues() { return mValues; }
    public void setColors(List<Integer> colors) { mColors = colors; }

    /** Colour of slice index, repeating the list. */
    public int getColor(int index) { return mColors.get(index % mColors.size()); }

    /** Gap between slices, in dp. */
    public void setSliceSpace(float spaceDp) { mSliceSpace = Math.max(0f, Math.min(20f, spaceDp)); }
    public float getSliceSpace() { return mSliceSpace; }
}
