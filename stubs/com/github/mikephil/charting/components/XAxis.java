// Stand-in for MPAndroidChart 3.1 XAxis, written from the app's calls: the x axis of a LineChart.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) { mPosition = position; }
    public boolean isBottom() { return mPosition == XAxisPosition.BOTTOM; }

    /** Height the labels need outside the content area, in px. */
    public float requiredHeight(float density) {
        if (!mEnabled || !mDrawLabels) {
            return 0f;
        }
        Paint.FontMetrics fm = textPaint(density).getFontMetrics();
        return fm.descent - fm.ascent + mYOffset * density;
    }

    /** Grid lines, axis line and labels for the visible x range lo..hi over content area r. */
    public void draw(Canvas c, RectF r, float lo, float hi, float density) {
        if (!mEnabled) {
            return;
        }
        float[] values = labelValues(lo, hi);
        Paint p = linePaint(density);
        if (mDrawGridLines) {
            p.setColor(mGridColor);
            for (float v : values) {
                float x = r.left + (v - lo) / (hi - lo) * r.width();
                c.drawLine(x, r.top, x, r.bottom, p);
            }
        }
        boolean bottom = isBottom();
        if (mDrawAxisLine) {
            p.setColor(mAxisLineColor);
            float y = bottom ? r.bottom : r.top;
            c.drawLine(r.left, y, r.right, y, p);
        }
        if (mDrawLabels) {
            Paint t = textPaint(density);
            t.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = t.getFontMetrics();
            float y = bottom ? r.bottom + mYOffset * density - fm.ascent : r.top - mYOffset * density - fm.descent;
            for (float v : values) {
                String s = label(v);
                if (s != null && !s.isEmpty()) {
                    c.drawText(s, r.left + (v - lo) / (hi - lo) * r.width(), y, t);
                }
            }
        }
    }
}
