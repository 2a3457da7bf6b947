// Stand-in for MPAndroidChart 3.1 LineChart, written from the app's calls: draws the line sets over x and y axes,
// scrolls when zoomed in, and on a tap highlights the nearest point and shows the marker there.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends Chart {
    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private IMarker mMarker;
    private Highlight mHighlight;
    private boolean mDragEnabled = true;
    private boolean mDrawBorders, mDrawGridBackground;
    // viewport: zoom per axis and the lowest visible share of each axis range (0 .. 1 - 1/scale)
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mFracX, mFracY;
    // content area and visible ranges of the last draw
    private final RectF mContent = new RectF();
    private float mLowX, mHighX, mLowY, mHighY;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragged, mPanning;

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public LineData getLineData() { return mData; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }

    /** null: no marker. */
    public void setMarker(IMarker marker) { mMarker = marker; }
    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }

    /** Pinch zoom is not part of this stand-in; zoom() still works. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Axis ranges from the data, where not set by hand. */
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        invalidate();
    }

    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    /** Zooms by the factors (never out past the whole range), keeping the value at pixel (x, y) in place. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        float fx = mContent.width() > 0f ? clamp((x - mContent.left) / mContent.width(), 0f, 1f) : 0f;
        float fy = mContent.height() > 0f ? clamp((mContent.bottom - y) / mContent.height(), 0f, 1f) : 1f;
        float atX = mFracX + fx / mScaleX;
        float atY = mFracY + fy / mScaleY;
        mScaleX = Math.max(1f, mScaleX * scaleX);
        mScaleY = Math.max(1f, mScaleY * scaleY);
        mFracX = atX - fx / mScaleX;
        mFracY = atY - fy / mScaleY;
        clampViewport();
        invalidate();
    }

    /** Resets all zooming and scrolling. */
    public void fitScreen() {
        mScaleX = mScaleY = 1f;
        mFracX = mFracY = 0f;
        invalidate();
    }

    /** Scrolls so that xValue is at the left edge, as far as the data reaches. */
    public void moveViewToX(float xValue) {
        float range = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        if (range > 0f) {
            mFracX = (xValue - mXAxis.getAxisMinimum()) / range;
            clampViewport();
        }
        invalidate();
    }

    private void clampViewport() {
        mFracX = clamp(mFracX, 0f, 1f - 1f / mScaleX);
        mFracY = clamp(mFracY, 0f, 1f - 1f / mScaleY);
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    @Override
    boolean hasData() { return mData != null; }

    @Override
    void collectLegend(List<String> labels, List<Integer> colors) {
        for (ILineDataSet set : mData.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }

    @Override
    void drawData(Canvas c, RectF area) {
        float d = mDensity;
        float xRange = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        float yRange = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        float rRange = mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum();
        mLowX = mXAxis.getAxisMinimum() + mFracX * xRange;
        mHighX = mLowX + xRange / mScaleX;
        mLowY = mAxisLeft.getAxisMinimum() + mFracY * yRange;
        mHighY = mLowY + yRange / mScaleY;
        float lowR = mAxisRight.getAxisMinimum() + mFracY * rRange;
        float highR = lowR + rRange / mScaleY;
        float min = 15f * d;
        float xh = mXAxis.requiredHeight(d);
        boolean bottom = mXAxis.isBottom();
        mContent.set(area.left + Math.max(min, mAxisLeft.requiredWidth(mLowY, mHighY, d)),
                area.top + Math.max(min, bottom ? 0f : xh),
                area.right - Math.max(min, mAxisRight.requiredWidth(lowR, highR, d)),
                area.bottom - Math.max(min, bottom ? xh : 0f));
        if (mContent.width() <= 0f || mContent.height() <= 0f || xRange <= 0f || yRange <= 0f) {
            return;
        }
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            c.drawRect(mContent, mPaint);
        }
        mXAxis.draw(c, mContent, mLowX, mHighX, d);
        mAxisLeft.draw(c, mContent, mLowY, mHighY, d, true);
        mAxisRight.draw(c, mContent, lowR, highR, d, false);

        int save = c.save();
        c.clipRect(mContent);
        boolean values = mData.getEntryCount() < 100 * mScaleX;
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.isVisible()) {
                drawSet(c, set, values);
            }
        }
        c.restoreToCount(save);

        mAxisLeft.drawLimitLines(c, mContent, mLowY, mHighY, d);
        mAxisRight.drawLimitLines(c, mContent, lowR, highR, d);
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(d);
            mPaint.setColor(Color.BLACK);
            c.drawRect(mContent, mPaint);
        }
        drawHighlight(c);
    }

    private float px(float x) {
        return mContent.left + (x - mLowX) / (mHighX - mLowX) * mContent.width();
    }

    private float py(float y) {
        // Every set is mapped against the left axis range, whatever axis it is tied to; the
        // library draws a set against the left or right axis by its axis dependency, and here the
        // right axis only gets labels and limit lines.
        return mContent.bottom - (y - mLowY) / (mHighY - mLowY) * mContent.height();
    }

    private void drawSet(Canvas c, ILineDataSet set, boolean values) {
        float d = mDensity;
        // while animateX runs, only the entries up to the animated share of the x range
        float limit = mXAxis.getAxisMinimum() + (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum()) * mPhaseX;
        int n = 0;
        while (n < set.getEntryCount() && set.getEntryForIndex(n).getX() <= limit) {
            n++;
        }
        if (n == 0) {
            return;
        }
        float[] p = new float[n * 2];
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            p[2 * i] = px(e.getX());
            p[2 * i + 1] = py(e.getY());
        }
        Path path = new Path();
        path.moveTo(p[0], p[1]);
        for (int i = 1; i < n; i++) {
            if (set.getMode() == LineDataSet.Mode.STEPPED) {
                path.lineTo(p[2 * i], p[2 * i - 1]);
                path.lineTo(p[2 * i], p[2 * i + 1]);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                int pp = Math.max(i - 2, 0);
                int nx = Math.min(i + 1, n - 1);
                float k = 0.2f;
                path.cubicTo(p[2 * i - 2] + (p[2 * i] - p[2 * pp]) * k, p[2 * i - 1] + (p[2 * i + 1] - p[2 * pp + 1]) * k,
                        p[2 * i] - (p[2 * nx] - p[2 * i - 2]) * k, p[2 * i + 1] - (p[2 * nx + 1] - p[2 * i - 1]) * k,
                        p[2 * i], p[2 * i + 1]);
            } else {
                path.lineTo(p[2 * i], p[2 * i + 1]);
            }
        }
        if (set.isDrawFilledEnabled() && n > 1) {
            float fillY = py(set.getYMin() >= 0f ? mAxisLeft.getAxisMinimum()
                    : set.getYMax() <= 0f ? mAxisLeft.getAxisMaximum() : 0f);
            Path fill = new Path(path);
            fill.lineTo(p[2 * n - 2], fillY);
            fill.lineTo(p[0], fillY);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int save = c.save();
                c.clipPath(fill);
                drawable.setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                drawable.draw(c);
                c.restoreToCount(save);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                mPaint.setAlpha(85);
                c.drawPath(fill, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(set.getLineWidth() * d);
        c.drawPath(path, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        if (set.isDrawCirclesEnabled()) {
            float r = set.getCircleRadius() * d;
            float hole = set.getCircleHoleRadius() * d;
            for (int i = 0; i < n; i++) {
                mPaint.setColor(set.getCircleColor(i));
                c.drawCircle(p[2 * i], p[2 * i + 1], r, mPaint);
                if (set.isDrawCircleHoleEnabled() && hole < r) {
                    mPaint.setColor(Color.WHITE);
                    c.drawCircle(p[2 * i], p[2 * i + 1], hole, mPaint);
                }
            }
        }
        if (values && set.isDrawValuesEnabled()) {
            mPaint.setColor(set.getValueTextColor());
            mPaint.setTextSize(set.getValueTextSize() * d);
            mPaint.setTextAlign(Paint.Align.CENTER);
            float above = (set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f) * d + 2f * d;
            for (int i = 0; i < n; i++) {
                // Values always use the 0.# pattern here, so 3.0 shows as "3" and 2.46 as "2.5";
                // the library formats them with the set's value formatter instead.
                c.drawText(VALUE_FORMAT.format(set.getEntryForIndex(i).getY()), p[2 * i], p[2 * i + 1] - above, mPaint);
            }
        }
    }

    private void drawHighlight(Canvas c) {
        if (mHighlight == null) {
            return;
        }
        ILineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        if (set == null || !set.isVisible()) {
            return;
        }
        Entry e = null;
        for (int i = 0; i < set.getEntryCount() && e == null; i++) {
            if (set.getEntryForIndex(i).getX() == mHighlight.getX()) {
                e = set.getEntryForIndex(i);
            }
        }
        if (e == null) {
            return;
        }
        float x = px(e.getX());
        float y = py(e.getY());
        if (x < mContent.left - 1f || x > mContent.right + 1f || y < mContent.top - 1f || y > mContent.bottom + 1f) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(0.5f * mDensity);
        mPaint.setColor(Color.rgb(255, 187, 115));
        c.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        c.drawLine(mContent.left, y, mContent.right, y, mPaint);
        if (mMarker != null) {
            mMarker.refreshContent(e, mHighlight);
            mMarker.draw(c, x, y);
        }
    }

    /** The point nearest to the touch: per visible set the entry closest in x, then the closest of those. */
    private Highlight highlightAt(float tx, float ty) {
        Highlight best = null;
        double bestDist = 500f * mDensity;
        List<ILineDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            if (!set.isVisible()) {
                continue;
            }
            Entry near = null;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (near == null || Math.abs(px(e.getX()) - tx) < Math.abs(px(near.getX()) - tx)) {
                    near = e;
                }
            }
            if (near != null) {
                double dist = Math.hypot(px(near.getX()) - tx, py(near.getY()) - ty);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = new Highlight(near.getX(), near.getY(), s);
                }
            }
        }
        return best;
    }

    /** A tap highlights (or, on the same point, clears); a drag scrolls when zoomed in, else moves the highlight. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled || mData == null || mContent.isEmpty()) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mDragged = false;
                mPanning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragged && Math.hypot(x - mDownX, y - mDownY) > 3f * mDensity) {
                    mDragged = true;
                    mPanning = mDragEnabled && (mScaleX > 1f || mScaleY > 1f);
                    if (mPanning && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mPanning) {
                    mFracX -= (x - mLastX) / mContent.width() / mScaleX;
                    mFracY += (y - mLastY) / mContent.height() / mScaleY;
                    clampViewport();
                    invalidate();
                } else if (mDragged && mDragEnabled) {
                    mHighlight = highlightAt(x, y);
                    invalidate();
                }
                mLastX = x;
                mLastY = y;
                break;
            // Releasing a pan stops it where it is, and a second quick tap only toggles the
            // highlight again; the library by default keeps panning with deceleration after a
            // fling and zooms in on a double tap.
            case MotionEvent.ACTION_UP:
                if (!mDragged) {
                    Highlight h = highlightAt(x, y);
                    mHighlight = h == null || h.equalTo(mHighlight) ? null : h;
                    invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
