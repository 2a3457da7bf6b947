/*
 * Draws one filled, smoothed line of readings in units inside an inflated layout, fed through
 * refreshData. refreshData copies a ChartBean's entries, time labels and Y bounds into fields,
 * then hands list copies to setData. setData rewrites each entry's x and label, styles the data
 * set and both axes from the stored bounds, installs a formatter that labels one point per block
 * of twelve, and scrolls to the right end. The bounds travel through fields rather than
 * parameters, so they must be assigned before setData runs, as refreshData does.
 */
package xin.yue.ailslet.widget.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.ChartBean;

public class InsulinTrendChartView extends LinearLayout {
    private Context mContext;
    private LineChart mLineChart;
    private TextView unitTxt;
    /**
     * Latest entries and labels from refreshData, cleared and refilled on each call.
     */
    private List<Entry> entries = new ArrayList<>();
    private List<String> xLableList = new ArrayList<>();
    /**
     * Y-axis limits read by setData for both axes; they stay 0 until the first refreshData.
     */
    private int maxValueY = 0;
    private int minValueY = 0;

    public InsulinTrendChartView(Context context) {
        this(context, null);
    }

    public InsulinTrendChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InsulinTrendChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public InsulinTrendChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Shared by every constructor; the unit label starts hidden.
     */
    private void initView(Context context) {
        mContext = context;
        View rootView = inflate(context, R.layout.line_chart_view, this);
        mLineChart = rootView.findViewById(R.id.chart);
        unitTxt = rootView.findViewById(R.id.unitTxt);
        unitTxt.setVisibility(GONE);
    }

    /**
     * The cast needs the chart's layout params to be RelativeLayout.LayoutParams, so the chart
     * must sit in a RelativeLayout in line_chart_view, otherwise a ClassCastException is thrown.
     */
    public void setHeight(int h) {
        RelativeLayout.LayoutParams mCharParams = (RelativeLayout.LayoutParams) mLineChart.getLayoutParams();
        mCharParams.height = h;
        mLineChart.setLayoutParams(mCharParams);
    }

    private void setData(List<Entry> mEntries, final List<String> mtList, int color) {
        // x becomes the position and data becomes the label at that position, so x doubles as the
        // label index read by the formatter; mtList must be at least as long as mEntries or get(i)
        // throws, and the Entry objects are the same ones held in the entries field, since
        // refreshData copies only the list.
        for (int i = 0; i < mEntries.size(); i++) {
            Entry entry = mEntries.get(i);
            entry.setData(mtList.get(i));
            entry.setX(i);
        }
        mLineChart.setDrawBorders(false);
//第一个参数为数据 第二个参数为标签tip
        LineDataSet dataSet = new LineDataSet(mEntries, "");
        dataSet.setColor(color);
        dataSet.setCircleRadius(0);
        dataSet.setCircleColor(color);
        dataSet.setCircleHoleRadius(0);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setLineWidth(1.5f);

        dataSet.setFillDrawable(mContext.getResources().getDrawable(R.drawable.chart_fill_color));
        dataSet.setDrawFilled(true);
        // Values are drawn in a fully transparent color, so no numbers appear above the line.
        dataSet.setDrawValues(true);
        dataSet.setValueTextColor(Color.parseColor("#00000000"));
        mLineChart.setScaleEnabled(false);
        //不显示Y轴
        YAxis rightYAxis = mLineChart.getAxisRight();
        //设置图表右边的y轴禁用
        rightYAxis.setEnabled(false);
        rightYAxis.setEnabled(false);
        // Both axes take the bounds stored by refreshData, e.g. min 0 and max 20 fix the visible
        // range to 0–20 whatever the data holds.
        rightYAxis.setAxisMaximum(maxValueY);
        rightYAxis.setAxisMinimum(minValueY);
        rightYAxis.setTextColor(Color.parseColor("#999999"));
        rightYAxis.setAxisLineColor(Color.parseColor("#999999"));
        rightYAxis.setZeroLineColor(Color.parseColor("#00000000"));
        rightYAxis.setGridColor(Color.parseColor("#999999"));
        //设置Y轴
        YAxis leftYAxis = mLineChart.getAxisLeft();
        leftYAxis.setEnabled(true);
        leftYAxis.setAxisMaximum(maxValueY);
        leftYAxis.setAxisMinimum(minValueY);

        leftYAxis.setTextColor(Color.parseColor("#999999"));
        leftYAxis.setAxisLineColor(Color.parseColor("#999999"));
        leftYAxis.setZeroLineColor(Color.parseColor("#00000000"));
        leftYAxis.setGridColor(Color.parseColor("#999999"));
        leftYAxis.setDrawGridLines(true);
        leftYAxis.setDrawLabels(true);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawZeroLine(false);
        leftYAxis.setLabelCount(3);

        //设置X轴
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setTextSize(10);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisMinimum(0f);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        // Worked example with 48 labels: value 5 has remainder 5, so f = 5 + 7 - 1 = 11 and label
        // 11 is shown; value 24 has remainder 0 and shows label 24; value 0 or 47 yields an empty
        // string because index 0 and the last index are excluded.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(mtList) {
            @Override
            public String getFormattedValue(float value) {
                // snap to the last index of each block of 12 points; first and last labels stay empty
                int f = Math.round(value);
                int m = f % 12;
                if (m != 0) {
                    f = f + (12 - m) - 1;
                }
                return f > 0 && f < mtList.size() - 1 ? mtList.get(f) : "";
            }
        });
        // Forcing eight labels spreads them evenly at possibly fractional x values, which is why
        // the formatter rounds before snapping.
        xAxis.setLabelCount(8, true);

        Legend legend = mLineChart.getLegend();
//设置显示类型，LINE CIRCLE SQUARE EMPTY 等等 多种方式，查看LegendForm 即可
        legend.setForm(Legend.LegendForm.NONE);
        legend.setTextColor(Color.WHITE);

        //不显示描述
        Description des = new Description();
        des.setEnabled(false);
        mLineChart.setDescription(des);

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        LineData lineData = new LineData(dataSets);
        mLineChart.setData(lineData);

        mLineChart.invalidate();
        // A 1×1 zoom keeps the scale unchanged; moveViewToX with the label count then scrolls to
        // the right end of the data.
        mLineChart.zoom(1, 1, 0f, 0f);
//设置动画效果
        mLineChart.animateX(1500);
        mLineChart.setDragEnabled(true);
        mLineChart.moveViewToX(mtList.size());
        mLineChart.invalidate();
        setVisibility(View.VISIBLE);
    }

    /**
     * isFasting picks the line color: orange when true, fully transparent otherwise, leaving only
     * the fill drawable visible.
     */
    public void refreshData(ChartBean chartBean, boolean isFasting) {
        unitTxt.setText("U");
        int color = Color.parseColor(isFasting ? "#FF9500" : "#00000000");
        entries.clear();
        entries.addAll(chartBean.getEntryListFst());
        xLableList.clear();
        xLableList.addAll(chartBean.getxTimeLableList());
        maxValueY = chartBean.getMaxValueY();
        minValueY = chartBean.getMinValueY();
        // With an empty label list the fields are still replaced, but the chart keeps its previous
        // data and visibility.
        if (xLableList != null && xLableList.size() > 0) {
            setData(new ArrayList<>(entries), new ArrayList<>(xLableList), color);
        }
    }

    /**
     * Returns the live label list, not a copy, so a caller's changes alter the stored labels until
     * the next refreshData.
     */
    public List<String> getData() {
        return xLableList;
    }
}
