/*
 * Marker shown over a highlighted chart point: it prints the point's Y, formatted through
 * CommonUtils.format2, with a " g" unit and the entry's data on a second line. It hides its layout
 * for zero readings and is anchored centred above the point.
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
import xin.yue.ailslet.util.CommonUtils;

/**
 * 点击图表数据点时显示的标记视图
 */
public class CWaterMarkView extends MarkerView {

    private TextView tvContent;
    private List<Entry> entries;

    private boolean visible;
    private Entry entry;
    private View layout;

    public CWaterMarkView(Context context) {
        super(context, R.layout.layout_markview);
        tvContent = findViewById(R.id.tv_value0);
        layout = findViewById(R.id.layout);
    }

    public void setData(List<Entry> entries) {
        this.entries = entries;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The entry's data must be non-null, since toString is called on it directly.
        tvContent.setText(CommonUtils.format2(e.getY()) + " g" + "\n" + e.getData().toString());//设置时间和数据

        if (e.getY() == 0f){
            layout.setVisibility(View.GONE);
        }else {
            layout.setVisibility(View.VISIBLE);
        }


        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // An offset of minus half the width and minus the full height puts the marker's bottom
        // centre on the touched point.
        return new MPPointF(-(getWidth() / 2), -getHeight());

    }


}
