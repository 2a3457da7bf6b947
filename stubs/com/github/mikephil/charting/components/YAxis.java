// Stand-in for MPAndroidChart 3.1 YAxis, written from the app's calls: a left or right value axis of a LineChart.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {
    private boolean mDrawZeroLine;
    private int mZeroLineColor = Color.GRAY;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public YAxis() { mSpacePercent = 10f; }
    public void setDrawZeroLine(boolean enabled) { mDrawZeroLine = enabled; }
    public void setZeroLineColor(int color) { mZeroLineColor = color; }
    /**
     * Adds without the error the library logs once an axis holds more than six limit lines.
     */
    public void addLimitLine(LimitLine line) { mLimitLines.add(line); }

    /** Width the labels need beside the content area, in px. */
    public float requiredWidth(float lo, float hi, float density) {
        if (!mEnabled || !mDrawLabels) {
            return 0f;
        }
        Paint t = textPaint(density);
        float w = 0f;
        for (float v : labelValues(lo, hi)) {
            w = Math.max(w, t.measureText(label(v)));
        }
        return w + 2 * mXOffset * density;
    }

    /** Grid lines, zero line, axis line and labels for the visible range lo..hi, on the left or right of r. */
    public void draw(Canvas c, RectF r, float lo, float hi, float density, boolean left) {
        if (!mEnabled) {
            return;
        }
        float[] values = labelValues(lo, hi);
        Paint p = linePaint(density);
        if (mDrawGridLines) {
            p.setColor(mGridColor);
            for (float v : values) {
                float y = toPx(v, r, lo, hi);
                c.drawLine(r.left, y, r.right, y, p);
            }
        }
        if (mDrawZeroLine && lo <= 0f && hi >= 0f) {
            p.setColor(mZeroLineColor);
            float y = toPx(0f, r, lo, hi);
            c.drawLine(r.left, y, r.right, y, p);
        }
        if (mDrawAxisLine) {
            p.setColor(mAxisLineColor);
            float x = left ? r.left : r.right;
            c.drawLine(x, r.top, x, r.bottom, p);
        }
        if (mDrawLabels) {
            Paint t = textPaint(density);
            t.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? r.left - mXOffset * density : r.right + mXOffset * density;
            for (float v : values) {
                c.drawText(label(v), x, toPx(v, r, lo, hi) + t.getTextSize() / 3f, t);
            }
        }
    }

    public void drawLimitLines(Canvas c, RectF r, float lo, float hi, float density) {
        for (LimitLine l : mLimitLines) {
            if (l.mLimit < lo || l.mLimit > hi) {
                continue;
            }
            float y = toPx(l.mLimit, r, lo, hi);
            Paint p = linePaint(density);
            p.setColor(l.mLineColor);
            p.setStrokeWidth(l.mLineWidth * density);
            p.setPathEffect(l.mDashPathEffect);
            Path path = new Path();
            path.moveTo(r.left, y);
            path.lineTo(r.right, y);
            c.drawPath(path, p);
            if (l.mLabel != null && !l.mLabel.isEmpty() && l.mTextSize > 0f) {
                Paint t = l.textPaint(density);
                t.setTextAlign(Paint.Align.RIGHT);
                c.drawText(l.mLabel, r.right - l.mXOffset * density, y - l.mYOffset * density, t);
            }
        }
    }

    private static float toPx(float v, RectF r, float lo, float hi) {
        return r.bottom - (v - lo) / (hi - lo) * r.height();
    }
}
