/*
 * Popup for a highlighted glucose point that prefers a finger-stick value from the chart's fourth
 * data set. Otherwise it shows the nearest non-zero reading at or after the touched index in the
 * list given to setData. Entry x values serve as list indices, so they must match positions, as
 * the chart's setData arranges. When the reading shown came from a later index, getOffset lifts
 * the popup in proportion to that reading, using the entry and flag that refreshContent leaves
 * behind.
 */
package xin.yue.ailslet.widget.chart;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

import xin.yue.ailslet.R;

/**
 * Custom implementation of the MarkerView.
 */
public class PopChartMarkView extends MarkerView {

    private TextView tvContent;
    private List<Entry> entries;
    private Entry entry;
    private View layout;
    private boolean zeroSkipped;
    /**
     * Labels for the finger-stick text, indexed by the same x as the entries; set through
     * setTimes.
     */
    private List<String> timeList;

    public PopChartMarkView(Context context) {
        super(context, R.layout.layout_markview);

        tvContent = findViewById(R.id.tv_value0);
        layout = findViewById(R.id.layout);
    }

    public void setData(List<Entry> entries) {
        this.entries = entries;
    }

    public void setTimes(List<String> timeList) {
        this.timeList = timeList;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Any failure here, such as fewer than four data sets, an x past the end of that set or no
        // time list, is logged and falls back to the entries list below.
        try {
            Object chartView = getChartView();
            if (chartView instanceof LineChart) {
                // the fourth data set holds finger-stick readings
                LineChart lineChart = (LineChart) chartView;
                LineData lineData = lineChart.getLineData();
                List<ILineDataSet> dataSets = lineData.getDataSets();
                LineDataSet lineDataSet = (LineDataSet) dataSets.get(3);
                List<Entry> mEntries = lineDataSet.getValues();
                Entry mEntry = mEntries.get((int) e.getX());
                float fingertipValue = mEntry.getY();
                if (fingertipValue != 0) {
                    zeroSkipped = false;
                    int index = (int) e.getX();
                    // This path leaves the entry field unchanged, so getOffset uses whatever an
                    // earlier call stored.
                    tvContent.setText("指尖血糖：\n" + fingertipValue + " mmol/L\n" + timeList.get(index));
                    layout.setVisibility(VISIBLE);
                    super.refreshContent(e, highlight);
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e("akuy_y1", ex.getMessage());
        }
        // Without setData the popup is hidden and super.refreshContent is skipped.
        if (entries == null) {
            layout.setVisibility(GONE);
            return;
        }
        int num = 0;
        zeroSkipped = false;
        int index = (int) e.getX();
        entry = entries.get(index);
        // skip forward over empty readings, at most a few steps
        while (entry.getY() == 0) {
            zeroSkipped = true;
            num++;
            index++;
            if (num >= 5) {
                layout.setVisibility(GONE);
                return;
            }
            if (index > entries.size() - 1) {
                layout.setVisibility(GONE);
                return;
            }
            entry = entries.get(index);
        }
        entry = entries.get(index);
        // After the loop a zero value cannot reach here, so this hides entries without label data
        // or with a negative value.
        if (entry.getData() == null || entry.getY() <= 0) {
            layout.setVisibility(GONE);
        } else {
            tvContent.setText(entry.getY() + " mmol/L\n" + entry.getData().toString());
            layout.setVisibility(VISIBLE);
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Before any entry has been chosen, the plain centered-above offset is used.
        if (entry == null) {
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
        if (zeroSkipped) {
            // Worked example: height 60 and a shown value of 6 give size 24, so the popup rises
            // 2.5 × 24 + 60 = 120 pixels instead of 60.
            float size = getHeight() * entry.getY() / 15;
            return new MPPointF(-(getWidth() / 2), -(size * 2.5f + getHeight()));
        }
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
