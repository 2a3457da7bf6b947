// Stand-in for MPAndroidChart 3.1 AxisBase, written from the app's calls: range, labels and lines of an axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {
    private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("0.##");

    private ValueFormatter mValueFormatter;
    int mGridColor = Color.GRAY;
    int mAxisLineColor = Color.GRAY;
    boolean mDrawGridLines = true;
    boolean mDrawAxisLine = true;
    boolean mDrawLabels = true;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled, mCustomMin, mCustomMax;
    private float mAxisMinimum, mAxisMaximum;
    /** Room added above and below the data range when min/max are not set, in percent of the range. */
    float mSpacePercent;

    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }

    public void setAxisMinimum(float min) {
        mCustomMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() { return mAxisMinimum; }
    public float getAxisMaximum() { return mAxisMaximum; }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public void setAxisLineColor(int color) { mAxisLineColor = color; }
    public void setGridColor(int color) { mGridColor = color; }
    public void setLabelCount(int count) { setLabelCount(count, false); }

    /** force: exactly count labels spread evenly over the range, instead of round steps. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    /** Sets the range from the data, where the minimum or maximum was not set by hand. */
    public void calculate(float dataMin, float dataMax) {
        float space = (dataMax - dataMin) * mSpacePercent / 100f;
        if (!mCustomMin) {
            mAxisMinimum = dataMin - space;
        }
        if (!mCustomMax) {
            mAxisMaximum = dataMax + space;
        }
        if (mAxisMaximum - mAxisMinimum == 0f) {
            mAxisMaximum += 1f;
            if (!mCustomMin) {
                mAxisMinimum -= 1f;
            }
        }
    }

    /** The values that get a label and grid line within lo..hi. */
    float[] labelValues(float lo, float hi) {
        if (!(hi > lo)) {
            return new float[0];
        }
        if (mForceLabels) {
            float[] v = new float[mLabelCount];
            for (int i = 0; i < mLabelCount; i++) {
                v[i] = lo + (hi - lo) * i / (mLabelCount - 1);
            }
            return v;
        }
        double step = (hi - lo) / mLabelCount;
        if (mGranularityEnabled && step < mGranularity) {
            step = mGranularity;
        }
        double mag = Math.pow(10, Math.floor(Math.log10(step)));
        double s = step / mag;
        step = (s > 5 ? 10 : s > 2 ? 5 : s > 1 ? 2 : 1) * mag;
        double first = Math.ceil(lo / step) * step;
        int n = Math.max(0, (int) Math.floor((hi - first) / step + 1e-6) + 1);
        float[] v = new float[n];
        for (int i = 0; i < n; i++) {
            v[i] = (float) (first + i * step);
        }
        return v;
    }

    String label(float value) { return mValueFormatter != null ? mValueFormatter.getAxisLabel(value, this) : DEFAULT_FORMAT.format(value); }
}
