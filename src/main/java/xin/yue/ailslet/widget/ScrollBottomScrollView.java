/*
 * On every scroll change, adds the scroll offset to the view's height and compares the sum with
 * the measured height of the first child. The listener is called when the bottom edge reaches the
 * end, and again on each further change while it stays there, not once.
 */
package xin.yue.ailslet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when it is scrolled to the end of its content.
 */
public class ScrollBottomScrollView extends ScrollView {
    private OnScrollBottomListener listener;

    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerOnScrollViewScrollToBottom(OnScrollBottomListener l) {
        listener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // For example, with a 2000 px child and an 800 px view, this fires once t reaches 1200.
        if (listener != null && getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
            listener.srollToBottom();
        }
    }

    public interface OnScrollBottomListener {
        void srollToBottom();
    }
}
