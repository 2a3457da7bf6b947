// Stand-in for MPAndroidChart 3.1 LineDataSet, written from the app's calls: the entries of one line and its style.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    /**
     * Lacks the library's HORIZONTAL_BEZIER mode.
     */
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER }

    private static final int DEFAULT_COLOR = Color.rgb(140, 234, 255);

    private final List<Entry> mValues;
    private final String mLabel;
    private boolean mVisible = true;
    private int mColor = DEFAULT_COLOR;
    private List<Integer> mCircleColors = Collections.singletonList(DEFAULT_COLOR);
    // sizes in dp, as in the library
    private float mCircleRadius = 8f;
    private float mCircleHoleRadius = 4f;
    private float mLineWidth = 2.5f;
    private float mValueTextSize = 17f;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private boolean mDrawFilled;
    private boolean mDrawValues = true;
    private int mValueTextColor = Color.BLACK;
    private Mode mMode = Mode.LINEAR;
    private Drawable mFillDrawable;

    public LineDataSet(List<Entry> values, String label) {
        mValues = values == null ? new ArrayList<Entry>() : values;
        mLabel = label;
    }

    public List<Entry> getValues() { return mValues; }
    public void setColor(int color) { mColor = color; }
    public void setCircleColor(int color) { mCircleColors = Collections.singletonList(color); }
    public void setCircleColors(List<Integer> colors) { mCircleColors = colors; }
    /**
     * Stored as given, where the library ignores a radius below 1 and logs an error.
     */
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public void setCircleHoleRadius(float holeRadius) { mCircleHoleRadius = holeRadius; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }
    public void setMode(Mode mode) { mMode = mode; }
    /**
     * Stored as given, where the library clamps the width to the range 0 to 10.
     */
    public void setLineWidth(float width) { mLineWidth = width; }
    public void setFillDrawable(Drawable drawable) { mFillDrawable = drawable; }
    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public void setValueTextColor(int color) { mValueTextColor = color; }
    public void setValueTextSize(float size) { mValueTextSize = size; }

    /** Legend forms are drawn at the legend's own size here; the per-set form settings are accepted unused. */
    public void setFormLineWidth(float formLineWidth) {
    }

    public void setFormSize(float formSize) {
    }

    @Override public void setVisible(boolean visible) { mVisible = visible; }
    @Override public boolean isVisible() { return mVisible; }
    @Override public int getEntryCount() { return mValues.size(); }
    @Override public Entry getEntryForIndex(int index) { return mValues.get(index); }
    @Override public void addEntry(Entry e) { mValues.add(e); }
    @Override public String getLabel() { return mLabel; }
    @Override public int getColor() { return mColor; }
    @Override public Mode getMode() { return mMode; }
    @Override public float getLineWidth() { return mLineWidth; }
    @Override public boolean isDrawCirclesEnabled() { return mDrawCircles; }
    @Override public float getCircleRadius() { return mCircleRadius; }
    @Override public float getCircleHoleRadius() { return mCircleHoleRadius; }
    @Override public boolean isDrawCircleHoleEnabled() { return mDrawCircleHole; }
    @Override public boolean isDrawFilledEnabled() { return mDrawFilled; }
    @Override public Drawable getFillDrawable() { return mFillDrawable; }
    @Override public boolean isDrawValuesEnabled() { return mDrawValues; }
    @Override public int getValueTextColor() { return mValueTextColor; }
    @Override public float getValueTextSize() { return mValueTextSize; }

    /**
     * Wraps the index and falls back to the line colour on an empty list, where the library reads
     * the index straight from the list.
     */
    @Override
    public int getCircleColor(int index) { return mCircleColors.isEmpty() ? mColor : mCircleColors.get(index % mCircleColors.size()); }
    @Override public float getXMin() { return bound(true, false); }
    @Override public float getXMax() { return bound(true, true); }
    @Override public float getYMin() { return bound(false, false); }
    @Override public float getYMax() { return bound(false, true); }

    private float bound(boolean x, boolean max) {
        float b = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        for (Entry e : mValues) {
            float v = x ? e.getX() : e.getY();
            b = max ? Math.max(b, v) : Math.min(b, v);
        }
        return b;
    }
}
