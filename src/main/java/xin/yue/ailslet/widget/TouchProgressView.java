/*
 * Draws a rounded grey track, and a green fill that ends in a circle at the current progress.
 * Touch x is mapped back to progress with the same geometry, so the thumb follows the finger.
 * setProgress clamps the value to 0..MAX and redraws; the touch path goes through it and then
 * reports the clamped value. setProgress itself never calls the listener, so changes made in code
 * are not reported.
 */
package xin.yue.ailslet.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar whose progress (0..MAX percent) is set by touching or dragging along it.
 */
public class TouchProgressView extends View {
    private static final int MAX = 200;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private OnProgressChangedListener listener;

    public TouchProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track sits at mid-height. r, a quarter of the height, is both the stroke width and
        // the inset at each end, so the round caps and the circle fit inside the view.
        float h = getHeight() / 2f;
        float r = h / 2f;
        float left = r;
        float right = getWidth() - r;
        float x = left + (right - left) * progress / MAX;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(r);
        paint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawLine(left, h, right, h, paint);
        paint.setColor(Color.parseColor("#68BE83"));
        canvas.drawLine(left, h, x, h, paint);
        canvas.drawCircle(x, h, r, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Stops a scrolling parent from taking the drag over as a scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
            float r = getHeight() / 4f;
            // This reverses onDraw's mapping. For example, width 420 and height 40 give r = 10, so
            // a touch at x = 210 gives (200/400)*200 = 100.
            setProgress(Math.round((event.getX() - r) / (getWidth() - 2 * r) * MAX));
            if (listener != null) {
                listener.onProgressChanged(this, progress);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(View seekBar, int progress);
    }
}
