// Stand-in for Android-PickerView 4.x com.contrarywind.view.WheelView: a wheel of items; drag or fling, snaps to an item and reports it.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private static final int VISIBLE = 5;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestures;
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    /** Position in items; fractional while moving. */
    private float pos;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        setTextSize(17);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                pos = bound(pos + dy / itemHeight());
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                int h = itemHeight();
                int max = cyclic ? Integer.MAX_VALUE / 2 : (count() - 1) * h;
                scroller.fling(0, Math.round(pos * h), 0, (int) -vy, 0, 0, cyclic ? -max : 0, max);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int h = itemHeight();
                int target = Math.round(bound(Math.round(pos) + Math.round((e.getY() - getHeight() / 2f) / h)));
                int from = Math.round(pos * h);
                scroller.startScroll(0, from, 0, target * h - from, 200);
                invalidate();
                return true;
            }
        });
    }

    public void setTextSize(float size) {
        // Any size is applied here, zero or negative included; the library's setTextSize ignores a
        // size that is not above zero.
        textPaint.setTextSize(size * getResources().getDisplayMetrics().density);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        pos = bound(pos);
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        pos = bound(index);
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        return Math.max(1, Math.round(textPaint.getTextSize() * 2.2f));
    }

    private float bound(float p) {
        return cyclic || count() == 0 ? p : Math.max(0, Math.min(count() - 1, p));
    }

    private int wrap(int i) {
        int n = count();
        return ((i % n) + n) % n;
    }

    /** Snaps to the nearest item; once there, reports it. */
    private void settle() {
        int h = itemHeight();
        int target = Math.round(pos);
        int from = Math.round(pos * h);
        if (from != target * h) {
            scroller.startScroll(0, from, 0, target * h - from, 200);
            invalidate();
            return;
        }
        if (count() == 0) return;
        int index = cyclic ? wrap(target) : target;
        pos = index;
        invalidate();
        // The listener is called at once, in the frame that settles; the library posts the call to
        // run after a short delay.
        if (listener != null) listener.onItemSelected(index);
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) return;
        pos = bound(scroller.getCurrY() / (float) itemHeight());
        if (scroller.isFinished()) settle();
        else postInvalidateOnAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        gestures.onTouchEvent(e);
        int a = e.getActionMasked();
        if ((a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) settle();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float w = 0;
        for (int i = 0; i < count(); i++) w = Math.max(w, textPaint.measureText(String.valueOf(adapter.getItem(i))));
        setMeasuredDimension(
                resolveSize((int) w + itemHeight() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) return;
        float h = itemHeight();
        float cy = getHeight() / 2f;
        float cx = getWidth() / 2f;
        int center = (int) Math.floor(pos);
        float frac = pos - center;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int k = -VISIBLE / 2 - 1; k <= VISIBLE / 2 + 1; k++) {
            int i = center + k;
            if (!cyclic && (i < 0 || i >= n)) continue;
            float d = Math.abs(k - frac);
            textPaint.setColor(d < 0.5f ? 0xFF333333 : 0xFFA8A8A8);
            textPaint.setAlpha((int) (255 * Math.max(0.15f, 1 - d / (VISIBLE / 2f + 1))));
            float y = cy + (k - frac) * h;
            // Each item is shown with String.valueOf here, so a null item reads "null"; the
            // library shows an IPickerViewData item by its getPickerViewText() and a null item as
            // an empty string.
            canvas.drawText(String.valueOf(adapter.getItem(cyclic ? wrap(i) : i)), cx, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
        canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, linePaint);
        canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, linePaint);
    }
}
