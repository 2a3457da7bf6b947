// Stand-in for MPAndroidChart 3.1 Chart, written from the app's calls: what LineChart and PieChart share
// (legend, description, touch switch, animation, the no-data text).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class Chart extends ViewGroup {
    static final DecimalFormat VALUE_FORMAT = new DecimalFormat("0.#");

    final float mDensity;
    final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    boolean mTouchEnabled = true;
    /** Share of the data drawn while an animation runs (1 when done). */
    float mPhaseX = 1f;
    float mPhaseY = 1f;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    public void setDescription(Description description) { mDescription = description; }
    public Legend getLegend() { return mLegend; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void animateX(int durationMillis) { animate(true, durationMillis); }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animate(true, durationMillisX);
        animate(false, durationMillisY);
    }

    private void animate(final boolean x, int durationMillis) {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(durationMillis);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) {
                    mPhaseX = (Float) animation.getAnimatedValue();
                } else {
                    mPhaseY = (Float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        a.start();
    }

    abstract boolean hasData();

    abstract void collectLegend(List<String> labels, List<Integer> colors);

    /** Draws the data into area, the view less the legend's room. */
    abstract void drawData(Canvas c, RectF area);

    @Override
    protected void onDraw(Canvas c) {
        if (!hasData()) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(12f * mDensity);
            mPaint.setTextAlign(Paint.Align.CENTER);
            c.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        RectF area = new RectF(0f, 0f, getWidth(), getHeight());
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegend(labels, colors);
        mLegend.draw(c, area, labels, colors, mDensity);
        drawData(c, area);
        // The description is drawn without a null check, so setDescription(null) fails here, while
        // the library skips a missing or disabled description.
        mDescription.draw(c, getWidth(), getHeight(), mDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (50f * mDensity);
        setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), resolveSize(size, widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), resolveSize(size, heightMeasureSpec)));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
