// Stand-in for MPAndroidChart 3.1 PieChart, written from the app's calls: slices in the set's colours with their
// values, an optional hole, turned by dragging.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class PieChart extends Chart {
    private PieData mData;
    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private boolean mRotationEnabled = true;
    private boolean mDrawEntryLabels = true;
    private float mExtraLeftOffset;
    private float mRotationAngle = 270f;
    private float mTouchAngle, mCenterX, mCenterY;

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    /** Values are shown as percent of the total. */
    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }
    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }

    /** dp added on the left of the pie's area (negative: moves it left). */
    public void setExtraLeftOffset(float offset) { mExtraLeftOffset = offset; }
    public void setRotationEnabled(boolean enabled) { mRotationEnabled = enabled; }
    public void setDrawEntryLabels(boolean enabled) { mDrawEntryLabels = enabled; }

    @Override
    boolean hasData() { return mData != null && mData.getDataSet() != null; }

    @Override
    void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getValues().size(); i++) {
            labels.add(set.getValues().get(i).getLabel());
            colors.add(set.getColor(i));
        }
        if (set.getLabel() != null) {
            labels.add(set.getLabel());
            colors.add(Color.TRANSPARENT);
        }
    }

    @Override
    void drawData(Canvas c, RectF area) {
        float d = mDensity;
        area.left += mExtraLeftOffset * d;
        mCenterX = area.centerX();
        mCenterY = area.centerY();
        float radius = Math.min(area.width(), area.height()) / 2f - 2f * d;
        PieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getValues();
        float total = 0f;
        for (PieEntry e : entries) {
            total += Math.abs(e.getValue());
        }
        if (radius <= 0f || total == 0f) {
            return;
        }
        RectF oval = new RectF(mCenterX - radius, mCenterY - radius, mCenterX + radius, mCenterY + radius);
        float gap = (float) Math.toDegrees(set.getSliceSpace() * d / radius);
        float[] mid = new float[entries.size()];
        float angle = 0f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            float slice = Math.abs(entries.get(i).getValue()) / total * 360f;
            float start = mRotationAngle + angle * mPhaseX;
            float sweep = slice * mPhaseY;
            mid[i] = start + sweep / 2f;
            if (sweep > gap) {
                mPaint.setColor(set.getColor(i));
                c.drawArc(oval, start + gap / 2f, sweep - gap, true, mPaint);
            }
            angle += slice;
        }
        // Only the white hole is drawn; the library by default also draws a translucent ring
        // around it at 55% of the radius.
        if (mDrawHole) {
            mPaint.setColor(Color.WHITE);
            c.drawCircle(mCenterX, mCenterY, radius * 0.5f, mPaint);
        }
        mPaint.setColor(mData.getValueTextColor());
        mPaint.setTextSize(mData.getValueTextSize() * d);
        mPaint.setTextAlign(Paint.Align.CENTER);
        float lineH = mPaint.getFontSpacing();
        float labelRadius = radius * (mDrawHole ? 0.75f : 0.64f);
        ValueFormatter formatter = mData.getValueFormatter();
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float shown = mUsePercentValues ? e.getValue() / total * 100f : e.getValue();
            String value = !mData.isDrawValuesEnabled() ? null
                    : formatter != null ? formatter.getFormattedValue(shown) : VALUE_FORMAT.format(shown);
            String label = mDrawEntryLabels ? e.getLabel() : null;
            double a = Math.toRadians(mid[i]);
            float x = mCenterX + labelRadius * (float) Math.cos(a);
            float y = mCenterY + labelRadius * (float) Math.sin(a);
            if (value != null && !value.isEmpty()) {
                c.drawText(value, x, y, mPaint);
                y += lineH;
            }
            if (label != null && !label.isEmpty()) {
                c.drawText(label, x, y, mPaint);
            }
        }
    }

    /** Dragging turns the pie. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches only turn the pie here: a tap highlights nothing and turning stops on release,
        // while the library by default highlights a tapped slice and lets a turn spin on with
        // deceleration.
        if (!mTouchEnabled || !mRotationEnabled || mData == null) {
            return false;
        }
        float a = (float) Math.toDegrees(Math.atan2(ev.getY() - mCenterY, ev.getX() - mCenterX));
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchAngle = a - mRotationAngle;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mRotationAngle = a - mTouchAngle;
            invalidate();
        }
        return true;
    }
}
