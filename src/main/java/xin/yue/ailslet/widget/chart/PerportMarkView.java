/*
 * Popup for a highlighted point that shows its Y value in mmol/L above its label text, hides
 * itself for a zero value and sits centered above the point.
 */
package xin.yue.ailslet.widget.chart;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

import xin.yue.ailslet.R;

/**
 * Custom implementation of the MarkerView.
 */
public class PerportMarkView extends MarkerView {

    private TextView tvContent;
    private List<Entry> entries;
    private Entry entry;
    private View layout;
    private boolean zeroSkipped;

    public PerportMarkView(Context context) {
        super(context, R.layout.layout_markview);

        tvContent = findViewById(R.id.tv_value0);
        layout = findViewById(R.id.layout);
    }

    public void setData(List<Entry> entries) {
        this.entries = entries;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // e.getData() must be non-null or toString throws; the text is set even when the layout is
        // then hidden.
        tvContent.setText(e.getY() + " mmol/L\n" + e.getData().toString());
        if (e.getY() == 0) {
            layout.setVisibility(GONE);
        } else {
            layout.setVisibility(VISIBLE);
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts left by half its width and up by its full height, so the popup's bottom center
        // lands on the point.
        return new MPPointF(-(getWidth()/2),-getHeight());
    }
}
