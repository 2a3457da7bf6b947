/*
 * Renders one line series from a ChartBean in a LineChart that is inflated together with a unit
 * label. refreshData copies the bean's entries, time labels and y bounds into fields, then sets or
 * clears a tap marker. It then passes list copies to setData, which reindexes the entries, styles
 * the axes, installs the data, and zooms and scrolls the view to its end. The y-bound fields must
 * be filled before setData reads them, and refreshData keeps that order.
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
import com.github.mikephil.charting.components.LimitLine;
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

public class ReportChartView extends LinearLayout {

    private Context mContext;

    private LineChart mLineChart;

    /**
     * Hold the latest data from refreshData. The y bounds stay 0 until a bean supplies them, and
     * they are then applied to both y axes.
     */
    private List<Entry> entries = new ArrayList<>();
    private List<String> xLableList = new ArrayList<>();
    private int maxValueY = 0;
    private int minValueY = 0;
    private TextView unitTxt;

    public ReportChartView(Context context) {
        super(context);
        initView(context);
    }

    public ReportChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReportChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ReportChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Every constructor calls this. inflate attaches the layout to this view, so the layout must
     * contain the chart and unitTxt ids or the fields stay null.
     */
    private void initView(Context context) {
        this.mContext = context;
        View view = inflate(context, R.layout.line_chart_view, this);
        mLineChart = view.findViewById(R.id.chart);
        unitTxt = view.findViewById(R.id.unitTxt);
    }

    /**
     * The cast throws ClassCastException unless the chart's layout params are RelativeLayout
     * params.
     */
    public void setHeight(int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLineChart.getLayoutParams();
        params.height = height;
        mLineChart.setLayoutParams(params);
    }

    /**
     * labels must be at least as long as entries, or labels.get(i) throws. Each entry's x is
     * overwritten with its index, so the axis formatter, zoom and scroll all work in positions
     * 0..n-1, and the label is kept as the entry's data. The lists are copies, but the Entry
     * objects are shared, so this also changes the bean's entries.
     */
    private void setData(List<Entry> entries, List<String> labels, int xValueColor) {
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            entry.setData(labels.get(i));
            entry.setX(i);
        }

        mLineChart.setDrawBorders(false);

        LineDataSet set1 = new LineDataSet(entries, "");
        set1.setColor(xValueColor);
        set1.setCircleRadius(1f);// 折线点的半径
        set1.setCircleColor(xValueColor);//折线点的颜色
        set1.setCircleHoleRadius(1f);// 折线点内部的孔的半径
        set1.setDrawCircles(true);// 是否绘制圆点
        set1.setDrawCircleHole(false);//不绘制内部的孔
        set1.setMode(LineDataSet.Mode.LINEAR);// 折线模式
        set1.setLineWidth(1f);//设置线宽
        set1.setFillDrawable(mContext.getResources().getDrawable(R.drawable.chart_fill_color));//填充背景颜色，还可以用setFillColor（int color）单一颜色设置
        set1.setDrawFilled(true);
        set1.setDrawValues(true);//绘制数值（文字颜色为透明）
        // Values are drawn, but in a fully transparent color, so nothing shows.
        set1.setValueTextColor(Color.parseColor("#00000000"));

        mLineChart.setScaleEnabled(false);
        //右边的坐标轴
        YAxis axisRight = mLineChart.getAxisRight();
        // The right axis is hidden, yet its bounds and colors are still set.
        axisRight.setEnabled(false);
        axisRight.setEnabled(false);
        axisRight.setAxisMaximum(maxValueY);
        axisRight.setAxisMinimum(minValueY);
        axisRight.setTextColor(Color.parseColor("#999999"));
        axisRight.setAxisLineColor(Color.parseColor("#999999"));
        axisRight.setZeroLineColor(Color.parseColor("#00000000"));
        axisRight.setGridColor(Color.parseColor("#999999"));

        //左边的y坐标轴
        YAxis axisLeft = mLineChart.getAxisLeft();
        axisLeft.setEnabled(true);
        axisLeft.setAxisMaximum(maxValueY);
        axisLeft.setAxisMinimum(minValueY);
        axisLeft.setTextColor(Color.parseColor("#999999"));//y轴上拐点数值的颜色
        axisLeft.setAxisLineColor(Color.parseColor("#999999"));//y轴颜色
        axisLeft.setZeroLineColor(Color.parseColor("#00000000"));//设置原点0的Y轴对应的颜色
        axisLeft.setGridColor(Color.parseColor("#999999"));//坐标线颜色
        axisLeft.setDrawGridLines(true);//是否绘制坐标线，以及Y轴上对应Y拐点的线
        axisLeft.setDrawAxisLine(false);//是否绘制轴线
        axisLeft.setDrawLabels(true);//是否绘制拐点的值
        //底部的X坐标轴
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisMinimum(0);
        xAxis.setDrawGridLines(false);//是否显示图表内部的竖线
        xAxis.setDrawLabels(true);//是否绘制标签
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//X轴显示的位置
        xAxis.setGranularity(1);
        // Maps a position to a label index. Positions 1..11 become 11, 13..23 become 23, and
        // multiples of 12 keep their own index. For example, 5 gives remainder 5, so the index
        // becomes 5+7-1=11. Index 0 and the last index never get a label.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels) {
            @Override
            public String getFormattedValue(float value) {
                // 将索引对齐到每12个点的末尾，只在这些位置显示标签
                int index = Math.round(value);
                int remainder = index % 12;
                if (remainder != 0) {
                    index = index + (12 - remainder);
                    index--;
                }
                if (index > 0 && index < labels.size() - 1) {
                    return labels.get(index);
                }
                return "";
            }
        });
        // Forces 8 evenly spaced label positions across the axis. The formatter above then snaps
        // each position to a label index.
        xAxis.setLabelCount(8, true);
        // A thin red limit line at y value 10 on the left axis. Its text size of 0 hides its text.
        LimitLine baseLine = new LimitLine(10, "");
        baseLine.setLineWidth(0.5f);
        baseLine.setTextSize(0f);
        baseLine.setLineColor(Color.parseColor("#E73131"));
        axisLeft.addLimitLine(baseLine);

        Legend mLegend = mLineChart.getLegend(); //设置比例图标
        mLegend.setForm(Legend.LegendForm.NONE);// 设置图例的形状 拐点样式
        mLegend.setTextColor(Color.WHITE);//设置文字颜色  拐点描述文字的颜色

        Description description = new Description();
        description.setEnabled(false);
        mLineChart.setDescription(description);//设置右下角的描述，即默认的数据表达

        List<ILineDataSet> lines = new ArrayList<ILineDataSet>();
        lines.add(set1);

        LineData data = new LineData(lines);
        mLineChart.setData(data);
        mLineChart.invalidate();

        float maxValue = entries.size();

        // Zooms so that about 85 points fill the width. For example, 170 entries give a zoom of 2,
        // and fewer than 85 entries give a zoom below 1. The zoom is relative, so the earlier one
        // is reset first.
        float scale = maxValue / 85;

        mLineChart.fitScreen();
        mLineChart.zoom(scale, 1, 0, 0);
        mLineChart.animateX(1500);
        mLineChart.setDragEnabled(true);//设置是否可以拖动
        // Scrolls the zoomed view to the right end, so the latest points are on screen.
        mLineChart.moveViewToX(labels.size());
        mLineChart.invalidate();
        setVisibility(View.VISIBLE);
    }

    /**
     * With isShowMarkView false, the marker is removed and the line and circle color is
     * transparent, so only the fill drawable stays visible.
     */
    public void refreshData(ChartBean chartBean, boolean isShowMarkView) {
        unitTxt.setText("mmol/L");
        if (isShowMarkView) {
            PerportMarkView mv = new PerportMarkView(mContext);
            mv.setChartView(mLineChart);
            mLineChart.setMarker(mv);
        } else {
            mLineChart.setMarker(null);
        }
        String colorStr = "#00000000";
        if (isShowMarkView) {
            colorStr = "#9230ED";
        }
        int xColor = Color.parseColor(colorStr);
        this.entries.clear();
        this.entries.addAll(chartBean.getEntryListFst());
        this.xLableList.clear();
        this.xLableList.addAll(chartBean.getxTimeLableList());
        this.maxValueY = chartBean.getMaxValueY();
        this.minValueY = chartBean.getMinValueY();

        // The list fields are never null. An empty label list skips setData and leaves the
        // previous chart as it was.
        if (xLableList != null && xLableList.size() > 0) {
            setData(new ArrayList<>(entries), new ArrayList<>(xLableList), xColor);
        }
    }

    /**
     * Returns the live field, which the next refreshData call clears and refills.
     */
    public List<String> getData() {
        return xLableList;
    }


}
