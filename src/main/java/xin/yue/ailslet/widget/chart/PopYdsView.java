/*
 * Popup for a highlighted point that shows its value with a U unit above its label text, hidden
 * when the point has no label, a zero value or a label that CommonUtils.isEmpty reports as empty.
 */
package xin.yue.ailslet.widget.chart;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import xin.yue.ailslet.R;
import xin.yue.ailslet.util.CommonUtils;

/**
 * Custom implementation of the MarkerView.
 */
public class PopYdsView extends MarkerView {

    private TextView tvContent;
    private View layout;

    public PopYdsView(Context context) {
        super(context, R.layout.layout_markview);

        tvContent = findViewById(R.id.tv_value0);
        layout = findViewById(R.id.layout);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Without label data the popup is hidden and super.refreshContent is skipped.
        if (e.getData() == null) {
            layout.setVisibility(GONE);
            return;
        }
        tvContent.setText(e.getY() + "U\n" + e.getData().toString());
        // The text is set first, so a hidden popup still holds the latest value.
        if (e.getY() == 0 || CommonUtils.isEmpty(e.getData().toString())) {
            layout.setVisibility(GONE);
        } else {
            layout.setVisibility(VISIBLE);
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Half-width left and full height up puts the popup's bottom center on the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
