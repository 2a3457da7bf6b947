/*
 * Shows insulin amounts on one LineChart that holds three data sets built at construction. Index 0
 * (red) and index 1 (yellow) show only their dots over a transparent cubic line, and index 2 is a
 * stepped line whose dots are hidden. addEntry appends a bean's Y values to one set by index and
 * continues X from that set's count. It also colors the dots so zero values vanish, applies the
 * caller's Y bounds, installs a label formatter and scrolls to the newest point. showLine toggles
 * a set by the same index, and clear tears everything down and rebuilds it through initView.
 */
package xin.yue.ailslet.widget.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.ChartBean;

/**
 * 胰岛素输注量
 */
public class InsulinChartView extends LinearLayout {

    private Context mContext;
    private LineChart mLineChart;
    LineData mLineData;
    XAxis mXAxis;
    YAxis mLeftYAxis;
    YAxis mRightYAxis;
    Legend mLegend;
    private TextView unitTxt;

    private DecimalFormat mDecimalFormat = new DecimalFormat("#.00");
    private SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
    private Map<Integer, String> timeDate = new HashMap<>();
    /**
     * Backing lists for the three data sets; initLine adds the sets in order 1, 2, 3, which fixes
     * the indexes 0, 1 and 2 that showLine and addEntry use.
     */
    List<Entry> mEntries1 = new ArrayList<>();
    List<Entry> mEntries2 = new ArrayList<>();
    List<Entry> mEntries3 = new ArrayList<>();
    LineDataSet mLineDataSet1 = new LineDataSet(mEntries1, "曲线1");
    LineDataSet mLineDataSet2 = new LineDataSet(mEntries2, "曲线2");
    LineDataSet mLineDataSet3 = new LineDataSet(mEntries3, "曲线3");


    public InsulinChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InsulinChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public InsulinChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public InsulinChartView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View view = inflate(context, R.layout.line_chart_view, this);
        mLineChart = view.findViewById(R.id.chart);
        unitTxt = view.findViewById(R.id.unitTxt);
        unitTxt.setVisibility(View.GONE);

        mXAxis = mLineChart.getXAxis();
        mLeftYAxis = mLineChart.getAxisLeft();
        mRightYAxis = mLineChart.getAxisRight();
        mLegend = mLineChart.getLegend();


        // An empty LineData is attached first, so createLine finds it through chart.getLineData()
        // and adds each set to it.
        mLineData = new LineData();
        mLineChart.setData(mLineData);
        //基本配置
        setChartBasicAttr(mLineChart);

        timeDate.put(0, df.format(System.currentTimeMillis()));
        setXYAxis(mLineChart, mXAxis, mLeftYAxis, mRightYAxis);

        // timeDate holds only key 0 after initView, so value % size is 0 and every position shows
        // the construction time until addEntry installs its own formatter.
        mXAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return timeDate.get((int) value % timeDate.size());
            }
        });

        initLine();

        createLegend(mLegend);

    }

    private void initLine() {
        createLine(mLineDataSet1, Color.RED, mLineData, mLineChart, LineDataSet.Mode.CUBIC_BEZIER);
        createLine(mLineDataSet2, Color.YELLOW, mLineData, mLineChart, LineDataSet.Mode.CUBIC_BEZIER);
        createLine(mLineDataSet3, Color.BLUE, mLineData, mLineChart, LineDataSet.Mode.STEPPED);
        // Each set is made visible explicitly; showLine can later hide one by the same index.
        for (int i = 0; i < mLineData.getDataSetCount(); i++) {
            ILineDataSet set = mLineChart.getLineData().getDataSets().get(i);
            set.setVisible(true);
        }
    }


    public void showLine(int position, boolean visible) {
        // position follows initLine's order, 0 red, 1 yellow and 2 blue; a value outside 0 to 2
        // throws from get().
        ILineDataSet set = mLineChart.getLineData().getDataSets().get(position);
        set.setVisible(visible);
        mLineChart.invalidate();

    }

    /**
     * initLine passes the non-null mLineData, so the set is added to the data already on the
     * chart; the null branch builds and attaches a new LineData instead.
     */
    private void createLine(LineDataSet lineDataSet, int lineColor, LineData lineData, LineChart chart, LineDataSet.Mode mode) {
        initLineDataSet(lineDataSet, lineColor, mode);
        if (lineData == null) {
            lineData = new LineData();
            lineData.addDataSet(lineDataSet);
            chart.setData(lineData);
        } else {
            chart.getLineData().addDataSet(lineDataSet);
        }
        chart.invalidate();
    }

    private void initLineDataSet(LineDataSet lineDataSet, int color, LineDataSet.Mode mode) {
        // Red and yellow sets draw a transparent line with colored dots, so only the points show;
        // the blue set draws its line in its own color with transparent dots.
        if (color == Color.RED || color == Color.YELLOW) {
            lineDataSet.setColor(Color.parseColor("#00000000"));
            lineDataSet.setCircleColor(color);
        }

        if (color == Color.BLUE) {
            lineDataSet.setColor(Color.parseColor("#CC68BE83"));
            lineDataSet.setCircleColor(Color.parseColor("#00000000"));
        }

        //设置圆孔不显示 圆心显示颜色是折线的颜色
        lineDataSet.setDrawCircleHole(false);
        //设置线宽 同时影响后面的
        lineDataSet.setLineWidth(2f);
        //设置圆圈半径大小
        lineDataSet.setCircleRadius(1.6f);
        //设置图表数据的字体大小
        lineDataSet.setValueTextSize(5f);
        //设置是否填充
        lineDataSet.setDrawFilled(false);
        //设置图说的形式和大小
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15.f);
        if (mode == null) {
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            lineDataSet.setMode(mode);
        }
    }

    /**
     * Fixes both Y axes at 0 to 100 with step 1 until addEntry sets the caller's bounds; the
     * x-axis starts at 0 with 8 forced label positions.
     */
    void setXYAxis(LineChart chart, XAxis xAxis, YAxis leftYAxis, YAxis rightYAxis) {

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        //以0作为起点，每个平均线就是X轴标签
        xAxis.setAxisMinimum(0f);
        //粒度，类似于小数精度，值越小，效果展示的越精细，但也需要合适的数值
        xAxis.setGranularity(1f);

        //限制x轴最多的标签数
        xAxis.setLabelCount(8, true);

        //设置X轴上的文字
        xAxis.setTextColor(Color.parseColor("#999999"));//颜色
        xAxis.setTextSize(10f);//文字大小
        xAxis.setDrawAxisLine(true);//是否绘制轴线
        xAxis.setDrawGridLines(true);//设置X轴网格线
        xAxis.setDrawLabels(true);//绘制标签  指X轴上的对应数值


        rightYAxis.setEnabled(false);//是否启用此轴
        rightYAxis.setTextColor(Color.parseColor("#999999"));
        rightYAxis.setAxisLineColor(Color.parseColor("#999999"));
        rightYAxis.setZeroLineColor(Color.parseColor("#00000000"));
        rightYAxis.setGridColor(Color.parseColor("#999999"));


        leftYAxis.setEnabled(true);//启用左侧Y轴
        leftYAxis.setTextColor(Color.parseColor("#999999"));//左侧Y轴文字颜色
        leftYAxis.setAxisLineColor(Color.parseColor("#999999"));//Y轴的颜色
        leftYAxis.setZeroLineColor(Color.parseColor("#00000000"));//0线不设置有色,否则会发生原点闪烁
        leftYAxis.setGridColor(Color.parseColor("#999999"));//网格线的颜色
        leftYAxis.setDrawGridLines(true);//是否绘制网格线
        leftYAxis.setDrawLabels(true);//是否绘制标签 左边标尺上的数据
        leftYAxis.setDrawAxisLine(false);//是否绘制轴线
        leftYAxis.setDrawZeroLine(false);//是否绘制零线


        rightYAxis.setAxisMinimum(0f);
        leftYAxis.setAxisMinimum(0f);

        leftYAxis.setAxisMaximum(100f);
        rightYAxis.setAxisMaximum(100f);


        leftYAxis.setGranularity(1f);
        rightYAxis.setGranularity(1f);

    }

    //折线图例 标签 设置
    private void createLegend(Legend legend) {
        //设置显示类型，LINE CIRCLE SOLID DASHED SQUARE NONE 设置none不显示
        legend.setForm(Legend.LegendForm.NONE);
        legend.setTextColor(Color.WHITE);
    }

    /**
     * initView sets no marker; this binds a PopYdsView to the given chart for bounds control and
     * makes it that chart's marker.
     */
    public void setMarkerView(LineChart mLineChart) {

        final PopYdsView mv = new PopYdsView(mContext);
        // set the marker to the chart

        mv.setChartView(mLineChart);
        mLineChart.setMarker(mv);
    }

    /**
     * 设置图表一些基本属性
     */
    public void setChartBasicAttr(LineChart mLineChart) {
        //设置透明背景
        mLineChart.setDrawGridBackground(false);
        //禁用外边边框
        mLineChart.setDrawBorders(false);
        // Dragging is allowed while scaling is off, so the user can only scroll horizontally
        // across appended points.
        mLineChart.setDragEnabled(true);//可以拖动
        mLineChart.setScaleEnabled(false);//不可以缩放
        mLineChart.setTouchEnabled(true);//允许在图表上手势，检测用户触摸事件和检测挥杆发生。,图表可点击显示markview设置生效
        mLineChart.animateX(1500); //画图时间

        Description description = new Description();
        description.setEnabled(false);
        mLineChart.setDescription(description);

    }

    public void setHeight(int mHeight){
        // The cast requires the chart's parent in line_chart_view to be a RelativeLayout, or it
        // throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLineChart.getLayoutParams();
        layoutParams.height = mHeight;
        mLineChart.setLayoutParams(layoutParams);
    }

    /**
     * Only the beans' Y values are used and X continues from the set's current count: a set with
     * 120 points and 3 new ones gets X 120, 121 and 122, then the view scrolls to 123. Index 2
     * skips dot coloring, so its dots stay transparent from initLineDataSet.
     */
    public void addEntry(ChartBean chartBean, int index,List<String> xLabelList,int max_base,int min_base) {

       List<Entry> entries =  chartBean.getEntryListFst();

        //设置已输注点圆心颜色
        if (index !=2){
            // A new list on every call, so no other set shares it. It holds one color per incoming
            // point: orange where Y is non-zero and transparent where Y is zero, so zero points
            // show no dot.
            colors = new ArrayList<>();
            for (int j = 0; j < entries.size(); j++) {
                if (entries.get(j).getY()!=0){
                    colors.add(Color.parseColor("#FF9500"));
                }
                else{
                    colors.add(Color.parseColor("#00000000"));
                }
            }

            try{
                LineDataSet set = (LineDataSet) mLineData.getDataSetByIndex(index);
                // The points already in the set keep their colors ahead of the new batch.
                for (int j = 0; j < set.getEntryCount(); j++) {
                    colors.add(j, set.getCircleColor(j));
                }
                // Old colors come first, then one per new point, so color j matches entry j once
                // the loop below appends the batch.
                set.setCircleColors(colors);
            }catch (Exception e){
                // A failure in the recoloring is only logged, and the entries are still appended
                // below.
                Log.e("akuy_in","已输注点刷新报错");
            }

        }

        //设置Y轴最高和最低值
        mRightYAxis.setAxisMaximum(max_base);
        mRightYAxis.setAxisMinimum(min_base);
        mLeftYAxis.setAxisMaximum(max_base);
        mLeftYAxis.setAxisMinimum(min_base);
        int entryCount = mLineData.getDataSetByIndex(index).getEntryCount();

        for (int i = 0; i < entries.size(); i++) {

            Entry entry = new Entry(entryCount, entries.get(i).getY());

            mLineData.addEntry(entry, index);
            entryCount++;
        }
        mLineChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(xLabelList) {
            @Override
            public String getFormattedValue(float value) {

                int index = Math.round(value);

                //不在60的整数倍上的索引，移到下一组60个点的最后一个
                if (index % 60 != 0) {
                    // Snaps to the last index of its group of 60: 75 % 60 = 15, so 75 + 44 = 119;
                    // 60 stays 60, and 0 stays 0 and shows nothing.
                    index += 59 - index % 60;
                }

                //首尾标签不显示
                if (index > 0 && index < xLabelList.size() - 1) {
                    return xLabelList.get(index);
                } else {
                    return "";
                }
            }
        });

        // Both the data and the chart are notified so that the ranges are recomputed after the
        // appends and before the scroll.
        mLineData.notifyDataChanged();
        mLineChart.notifyDataSetChanged();

        // move to the latest entry
        mLineChart.moveViewToX(entryCount);

        mLineChart.invalidate();
    }

    /**
     * Replaced by a new list on each addEntry call for indexes other than 2 and handed to that set
     * as its circle colors.
     */
    List<Integer> colors = new ArrayList<>();

    /**
     * Order matters here. timeDate is emptied, the data sets are rebuilt and the old layout is
     * removed before initView, which inflates a fresh one, puts key 0 back and adds the fresh sets
     * to a new LineData.
     */
    public void clear() {
        timeDate.clear();
        mEntries1 = new ArrayList<>();
        mEntries2 = new ArrayList<>();
        mEntries3 = new ArrayList<>();
        mLineDataSet1 = new LineDataSet(mEntries1, "曲线1");
        mLineDataSet2 = new LineDataSet(mEntries2, "曲线2");
        mLineDataSet3 = new LineDataSet(mEntries3, "曲线3");
        mLineData = null;
        // mLineChart still refers to the old chart here; initView reassigns it to the newly
        // inflated one.
        mLineChart.clear();
        removeAllViews();
        initView(mContext);


    }
}
