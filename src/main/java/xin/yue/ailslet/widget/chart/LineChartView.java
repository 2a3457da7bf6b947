/*
 * Shows mmol/L readings as dots over a filled area, with a PopChartMarkView popup for the touched
 * point. refreshData stores a ChartBean's entries, time labels and Y bounds, and setData then
 * rewrites each entry's x and label, colors zero-valued dots transparent, applies the stored
 * bounds to the axes and labels the x axis once per block of sixty points. The marker is handed
 * the same entry list, so the label data written in setData is what its popup reads. refreshCount
 * carries state across calls and decides whether the viewport is reset.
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

public class LineChartView extends LinearLayout {
    private Context mContext;
    private LineChart mLineChart;
    private TextView unitTxt;
    private int refreshCount = 0;
    private PopChartMarkView myMarkerView;
    private List<Entry> entries = new ArrayList<>();
    private List<String> xLableList = new ArrayList<>();
    private int maxValueY = 0;
    private int minValueY = 0;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View rootView = inflate(context, R.layout.line_chart_view, this);
        mLineChart = rootView.findViewById(R.id.chart);
        unitTxt = rootView.findViewById(R.id.unitTxt);

        // Created once here; each setData call gives it the new entry list.
        myMarkerView = new PopChartMarkView(mContext);
        myMarkerView.setChartView(mLineChart); // For bounds control
        mLineChart.setMarker(myMarkerView); // Set the marker to the chart
    }

    /**
     * The chart must sit in a RelativeLayout, since its layout params are cast to
     * RelativeLayout.LayoutParams.
     */
    public void setHeight(int h) {
        RelativeLayout.LayoutParams mCharParams = (RelativeLayout.LayoutParams) mLineChart.getLayoutParams();
        mCharParams.height = h;
        mLineChart.setLayoutParams(mCharParams);
    }

    private void setData(List<Entry> mEntries, final List<String> mtList, int color) {
        // The marker keeps this very list, so the x and label changes made in the loop below are
        // visible to it.
        myMarkerView.setData(mEntries);
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < mEntries.size(); i++) {
            Entry entry = mEntries.get(i);
            entry.setData(mtList.get(i));
            entry.setX(i);
            // One dot color per point so gaps draw nothing while the list stays one entry per
            // label, e.g. Y values 5.2, 0, 6.1 give color, transparent, color.
            if (entry.getY() == 0) {
                colors.add(Color.parseColor("#00000000"));
            } else {
                colors.add(color);
            }
        }
        mLineChart.setDrawBorders(false);
//第一个参数为数据 第二个参数为标签tip
        LineDataSet dataSet = new LineDataSet(mEntries, "");
        dataSet.setCircleColors(colors);
        // The connecting line is transparent, so only the dots and the fill drawable are seen.
        dataSet.setColor(Color.parseColor("#00000000"));
        dataSet.setCircleRadius(1.3f);
        dataSet.setCircleHoleRadius(1.0f);
        dataSet.setDrawCircles(true);
        dataSet.setDrawCircleHole(false);
        dataSet.setMode(LineDataSet.Mode.LINEAR);
        dataSet.setLineWidth(0.8f);

        dataSet.setFillDrawable(mContext.getResources().getDrawable(R.drawable.chart_fill_color));
        dataSet.setDrawFilled(true);
        dataSet.setDrawValues(true);
        dataSet.setValueTextColor(Color.parseColor("#00000000"));
        mLineChart.setScaleEnabled(false);

        YAxis rightYAxis = mLineChart.getAxisRight();
        //设置图表右边的y轴禁用
        rightYAxis.setEnabled(false);
        //不显示Y轴
        rightYAxis.setEnabled(false);
        // Axis limits come from the fields set by refreshData before this call.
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
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawLabels(true);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setTextSize(8);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisMinimum(0f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        // Worked example with 288 labels: value 30 has remainder 30, so f = 30 + 30 - 1 = 59 and
        // label 59 is shown; value 120 shows label 120; value 287 gives f = 287 + 13 - 1 = 299,
        // past the last index, so the label is empty.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(mtList) {
            @Override
            public String getFormattedValue(float value) {
                // snap to the last index of each block of 60 points; first and last labels stay empty
                int f = Math.round(value);
                int m = f % 60;
                if (m != 0) {
                    f = f + (60 - m) - 1;
                }
                return f > 0 && f < mtList.size() - 1 ? mtList.get(f) : "";
            }
        });
        // Twelve forced labels at even, possibly fractional positions; the formatter's rounding
        // maps each to an index.
        xAxis.setLabelCount(12, true);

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
        // only the first two refreshes reset zoom, animation and position
        if (refreshCount < 2) {
            // Zooms 1.5 times horizontally about the origin and then moves to x 0, so the chart
            // opens scrollable and showing its start.
            mLineChart.zoom(1.5f, 1f, 0f, 0f);
            //设置动画效果
            mLineChart.animateX(1500);
            mLineChart.setDragEnabled(true);
            mLineChart.moveViewToX(0f);
            // refreshCount is only ever incremented in this class, so from the third call on new
            // data is drawn without moving the user's viewport.
            refreshCount++;
        }
        // Invalidation runs every time so new data appears even when the viewport is left alone.
        mLineChart.invalidate();
        setVisibility(View.VISIBLE);
    }

    /**
     * isRate picks the dot color: green when true, fully transparent otherwise, which hides every
     * dot.
     */
    public void refreshData(ChartBean chartBean, boolean isRate) {
        unitTxt.setText("mmol/L");
        int color = Color.parseColor(isRate ? "#68BE83" : "#00000000");
        entries.clear();
        entries.addAll(chartBean.getEntryListFst());
        xLableList.clear();
        xLableList.addAll(chartBean.getxTimeLableList());
        maxValueY = chartBean.getMaxValueY();
        minValueY = chartBean.getMinValueY();
        // With no labels the fields are still replaced, but the chart is not redrawn.
        if (xLableList != null && xLableList.size() > 0) {
            setData(new ArrayList<>(entries), new ArrayList<>(xLableList), color);
        }
    }

    /**
     * Returns the live label list, so callers share it with this view.
     */
    public List<String> getData() {
        return xLableList;
    }
}
