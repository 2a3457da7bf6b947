/*
 * Draws one filled line series from a ChartBean inside a layout inflated from line_chart_view.
 * refreshData stores the bean's points, time labels and Y bounds in fields, then hands list copies
 * to setData. setData binds each label to its point, styles both axes with those bounds and
 * replaces the chart's data in one pass. The x-axis formatter snaps each label position to a
 * multiple of four or to the last index of its group of four, and it leaves the first and last
 * label blank. A CWaterMarkView is attached at construction, and setHeight resizes the chart
 * inside its RelativeLayout parent.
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

public class CwaterChartView extends LinearLayout {
    private LineChart mLineChart;
    /**
     * Field copies of the last bean's points and labels; refreshData clears and refills them on
     * each call, and getData hands out the labels list itself.
     */
    private List<Entry> entries = new ArrayList<>();
    private List<String> xLableLst = new ArrayList<>();
    private Context mContext;
    private TextView unitTxt;
    /**
     * Y bounds from the last bean; setData applies them as the fixed max and min of both Y axes,
     * and they stay 0 until refreshData runs.
     */
    private int maxValueY = 0;
    private int minValueY = 0;
    public CwaterChartView(Context context) {
        super(context);
        initView(context);

    }

    public CwaterChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CwaterChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CwaterChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Inflating with this view as root attaches the layout's children here, so the chart and
        // unitTxt are looked up inside it; unitTxt starts hidden.
        View view = inflate(context, R.layout.line_chart_view, this);
        mLineChart = view.findViewById(R.id.chart);
        unitTxt = view.findViewById(R.id.unitTxt);
        unitTxt.setVisibility(View.GONE);
        CWaterMarkView mv = new CWaterMarkView(mContext);
        mv.setChartView(mLineChart); // For bounds control
        mLineChart.setMarker(mv); // Set the marker to the chart
    }

    /**
     * 设置图表的高度
     *
     * @param mHeight 高度
     */
    public void setHeight(int mHeight){
        // The cast requires the chart's parent in line_chart_view to be a RelativeLayout; any
        // other parent type makes this throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLineChart.getLayoutParams();
        layoutParams.height = mHeight;
        mLineChart.setLayoutParams(layoutParams);
    }

    /**
     * A single new LineDataSet replaces whatever data the chart held, so no earlier series
     * survives a call.
     */
    private void setData(List<Entry> yVals, List<String> xTimeLable,int color) {
        //为每个点绑定时间标签，并按序号设置X值
        for (int i = 0; i < yVals.size(); i++) {
            // Each point gets X equal to its position, so index i on the axis lines up with label
            // i; xTimeLable must be at least as long as yVals or get(i) throws.
            Entry entry = yVals.get(i);
            entry.setData(xTimeLable.get(i));
            entry.setX(i);
        }

        //折线图
        mLineChart.setDrawBorders(false);//去边框
        LineDataSet lineDataSet = new LineDataSet(yVals, "");
        lineDataSet.setColor(color);//折线颜色
        lineDataSet.setCircleRadius(0);//设置交点圆的大小
        lineDataSet.setCircleColor(color);//设置交点圆的颜色
        lineDataSet.setCircleHoleRadius(0);//设置交点圆的空心半径
        lineDataSet.setDrawCircles(false);//设置为false不绘制交点的圆
        lineDataSet.setDrawCircleHole(false);//不绘制交点的空心圆

        lineDataSet.setLineWidth((float) 1.5);//线宽
        lineDataSet.setFillDrawable(mContext.getResources().getDrawable(R.drawable.cwater_color));//渐变效果
        lineDataSet.setDrawFilled(true);//开启填充线
        lineDataSet.setDrawValues(true);//设置为true绘制数据
        // Values are drawn but in a fully transparent color, so no number text shows above the
        // points.
        lineDataSet. setValueTextColor(Color.parseColor("#00000000"));//标尺数据的颜色

        //设置不缩放
        mLineChart.setScaleEnabled(false);

        //隐藏右边的红线和文字
        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setEnabled(false);

        // 右侧Y轴
        rightAxis = mLineChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setAxisMaximum(maxValueY);//最大值
        rightAxis.setAxisMinimum(minValueY);
        rightAxis.setTextColor(Color.parseColor("#999999"));
        rightAxis.setAxisLineColor(Color.parseColor("#999999"));
        rightAxis.setZeroLineColor(Color.parseColor("#00000000"));
        rightAxis.setGridColor(Color.parseColor("#999999"));

        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setAxisMaximum(maxValueY);//最大值
        leftAxis.setAxisMinimum(minValueY);

        leftAxis.setTextColor(Color.parseColor("#999999"));//左侧Y轴文字颜色
        leftAxis.setAxisLineColor(Color.parseColor("#999999"));//Y轴的颜色
        leftAxis.setZeroLineColor(Color.parseColor("#00000000"));//0线不设置有色,否则会发生原点闪烁
        leftAxis.setGridColor(Color.parseColor("#999999"));//网格线的颜色

        leftAxis.setDrawGridLines(true);//是否绘制网格线
        leftAxis.setDrawLabels(true);//是否绘制标签 左边标尺上的数据
        leftAxis.setDrawAxisLine(false);//是否绘制轴线
        leftAxis.setDrawZeroLine(false);//是否绘制零线
        leftAxis.setLabelCount(3);//设置Y轴坐标的个数

        //设置X轴上的文字
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setTextColor(Color.parseColor("#999999"));//颜色
        xAxis.setTextSize(10);//文字大小
        xAxis.setDrawAxisLine(true);//是否绘制轴线
        xAxis.setAxisMinimum(0);//launch chart always from 0
        xAxis.setDrawGridLines(true);//设置X轴网格线
        xAxis.setDrawLabels(true);//绘制标签  指X轴上的对应数值
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置X轴位置在下边
        xAxis.setGranularity(1f);

        xAxis.setValueFormatter(new IndexAxisValueFormatter(xTimeLable) {
            @Override
            public String getFormattedValue(float value) {

                // Example: 5 % 4 = 1, so 5 + 4 - 1 - 1 = 7; 1, 2 and 3 all become 3; 4 and 8 stay
                // as they are.
                int index = Math.round(value);

                //不在4的整数倍上的索引，移到下一组4个点的最后一个
                if (index % 4 != 0) {
                    index += 4 - index % 4 - 1;
                }

                //首尾标签不显示
                if (index > 0 && index < xTimeLable.size() - 1) {
                    return xTimeLable.get(index);
                } else {
                    return "";
                }
            }
        });


        // Forces exactly 8 evenly spaced label positions, and the formatter above snaps each of
        // them.
        xAxis.setLabelCount(8, true);

        //线条的说明
        Legend mLegend = mLineChart.getLegend();
        mLegend.setForm(Legend.LegendForm.NONE);// 样式
        mLegend.setTextColor(Color.WHITE);// 颜色

        //设置描述文字
        Description description = new Description();
        description.setEnabled(false);
        mLineChart.setDescription(description);

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);

        LineData lineData = new LineData(dataSets);
        mLineChart.setData(lineData);
        mLineChart.invalidate();

        //缩放
        mLineChart.zoom(1f, 1f, 0, 0);

        mLineChart.animateX(1500);

        //设置可以拖拽
        mLineChart.setDragEnabled(true);

        mLineChart.moveViewToX(xTimeLable.size());//将视图移动到最右侧

        mLineChart.invalidate();

        setVisibility(View.VISIBLE);
    }

    public void refreshData(ChartBean chartBean, boolean selected) {
        unitTxt.setText("g");

        //顶部辅助线颜色
        String selectedColor = "#3893D9";
        String unSelectedColor = "#00000000";
        // selected picks the line color: the blue value, or a fully transparent one that hides the
        // line while the fill drawable is still drawn.
        int mSelectedColor = Color.parseColor(selected ? selectedColor : unSelectedColor);
        entries.clear();
        entries.addAll(chartBean.getEntryListFst());

        xLableLst.clear();
        xLableLst.addAll(chartBean.getxTimeLableList());

        //获取图标Y最大最小值，去创建图标
        maxValueY = chartBean.getMaxValueY();
        minValueY = chartBean.getMinValueY();

        // With no labels the method returns before setData, so the chart keeps its previous
        // drawing even though the fields and Y bounds have already been replaced.
        if (xLableLst == null || xLableLst.size() <= 0) {
            return;
        }

        // setData gets new lists, so its data set does not hold the field lists that the next
        // refresh clears; the Entry objects are shared, and setData overwrites their X and data.
        setData(new ArrayList<>(entries), new ArrayList<>(xLableLst), mSelectedColor);
    }

    /**
     * Returns the live field list, not a copy, so its contents change on the next refreshData.
     */
    public List<String> getData(){
        return xLableLst;
    }
}
