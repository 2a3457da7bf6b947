// Stand-in for MPAndroidChart 3.1 LimitLine, written from the app's calls: a horizontal line at a value of a YAxis.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public class LimitLine extends ComponentBase {
    final float mLimit;
    final String mLabel;
    float mLineWidth = 2f;
    int mLineColor = Color.rgb(237, 91, 91);
    DashPathEffect mDashPathEffect;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
        mTextSize = 13f;
    }

    /** Width in dp. */
    public void setLineWidth(float width) { mLineWidth = width; }
    public void setLineColor(int color) { mLineColor = color; }

    /** Lengths in px. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
}
