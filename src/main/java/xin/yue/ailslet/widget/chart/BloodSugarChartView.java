/*
 * Multi-line glucose chart view: a LineChart holding four data sets, added in a fixed order so
 * callers address them by index 0 to 3, each of which can be shown or hidden. initView inflates
 * the layout, attaches one shared LineData, styles chart, axes and legend, adds the four sets and
 * installs a marker, and clear repeats all of this on fresh objects. Each addEntry method takes a
 * ChartBean batch, writes time strings and x indexes into its entries and picks one circle colour
 * per point before calling refresh. refresh appends the points after those already in the chosen
 * set, keeps earlier point colours in front of the new ones, applies the Y range, replaces the X
 * label formatter and scrolls to the end.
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
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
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
import com.zenlator.library.Logger;

/**
 * 多条数据线的血糖图表，支持切换各条线的显示
 */
public class BloodSugarChartView extends LinearLayout {

    private LineChart mLineChart;

    /**
     * Cached from the chart in initView and fetched again on every clear, because clear inflates a
     * new chart and these must point at its axes and legend.
     */
    YAxis mRightYAxis;
    YAxis mLeftYAxis;
    XAxis mXAxis;
    Legend mLegend;

    /**
     * The same object the chart holds as its data; refresh reads and appends through this field,
     * not through the chart.
     */
    LineData mLineData;

    private PopChartMarkView myMarkerView;
    private Context mContext;

    private DecimalFormat mDecimalFormat = new DecimalFormat("#.00");
    /**
     * Formats wall-clock time as hours, minutes and seconds for the single timeDate label.
     */
    private SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

    /**
     * Maps an x index to a label for the formatter installed in initView; it only ever holds key
     * 0.
     */
    private Map<Integer, String> timeDate = new HashMap<>();

    List<Entry> mEntries1 = new ArrayList<>();
    List<Entry> mEntries2 = new ArrayList<>();
    List<Entry> mEntries3 = new ArrayList<>();
    List<Entry> mEntries4 = new ArrayList<>();

    //设置四条线 四种渲染

    LineDataSet mLineDataSet1 = new LineDataSet(mEntries1, "血糖曲线1");
    LineDataSet mLineDataSet2 = new LineDataSet(mEntries2, "血糖曲线2");
    LineDataSet mLineDataSet3 = new LineDataSet(mEntries3, "血糖曲线3");
    LineDataSet mLineDataSet4 = new LineDataSet(mEntries4, "血糖曲线4");

    public BloodSugarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BloodSugarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BloodSugarChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public BloodSugarChartView(Context context) {
        super(context);
        initView(context);
    }

    private TextView unitTxt;
    private void initView(Context context) {
        mContext = context;
        View rootView = inflate(context, R.layout.line_chart_view, this);
        mLineChart = rootView.findViewById(R.id.chart);
        unitTxt = rootView.findViewById(R.id.unitTxt);
        unitTxt.setVisibility(View.GONE);
        mXAxis = mLineChart.getXAxis();

        mLeftYAxis = mLineChart.getAxisLeft();
        mRightYAxis = mLineChart.getAxisRight();

        mLegend = mLineChart.getLegend();

        //创建LineData实例对象
        mLineData = new LineData();
        //为图表设置LineData
        mLineChart.setData(mLineData);
        //设置图表基本属性
        setChartBasicAttr(mLineChart);

        //模拟一个timedata
        timeDate.put(0,df.format(System.currentTimeMillis()));

        //设置坐标轴
        setXYAxis(mLineChart, mXAxis, mLeftYAxis, mRightYAxis);
        // Every axis value is reduced modulo the map size, which with one key is always 0, so each
        // label shows the time the view was built until refresh installs its own formatter; the
        // put above runs first so the map is not empty, since an int modulo by 0 would throw
        // ArithmeticException.
        mXAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float v, AxisBase axisBase) {
                return timeDate.get(((int) v) % timeDate.size());
            }
        });
        //初始化线条
        initLine();
        //设置图例基本属性
        createLegend(mLegend);
        //设置标记基本属性
        myMarkerView = new PopChartMarkView(mContext);
        myMarkerView.setChartView(mLineChart);
        mLineChart.setMarker(myMarkerView);

    }


    /**
     * 初始化线条
     */
    private void initLine() {
        //创建线条1实例对象
        createLine(mLineDataSet1, Color.RED, mLineData, mLineChart, LineDataSet.Mode.CUBIC_BEZIER);
        //创建线条2实例对象
        createLine(mLineDataSet2, Color.YELLOW, mLineData, mLineChart, LineDataSet.Mode.CUBIC_BEZIER);
        //创建线条3实例对象
        createLine(mLineDataSet3, Color.BLUE, mLineData, mLineChart, LineDataSet.Mode.STEPPED);
        //创建线条4实例对象
        createLine(mLineDataSet4, Color.BLACK,mLineData,mLineChart, LineDataSet.Mode.CUBIC_BEZIER);

        // mLineDataSet1 to mLineDataSet4 are added in that order, so index 0 is the first and
        // index 3 the fourth for showLine and the addEntry methods; the third is stepped, the
        // others cubic, and all start visible.
        for (int i=0;i<mLineData.getDataSetCount();i++){
            ILineDataSet iLineDataSet = mLineChart.getLineData().getDataSets().get(i);
            iLineDataSet.setVisible(true);
        }
    }

    /**
     * The index must be 0 to 3 or get throws; hiding keeps the set's points, and invalidate
     * redraws without them.
     */
    public void showLine(int index,boolean visible){
        ILineDataSet iLineDataSet = mLineChart.getLineData().getDataSets().get(index);
        iLineDataSet.setVisible(visible);
        mLineChart.invalidate();
    }

    /**
     * 初始化LineDataSet 设置基本样式
     *
     * @param lineDataSet
     * @param color
     */
    private void initLineDataSet(LineDataSet lineDataSet, int color, LineDataSet.Mode mode) {
        // The connecting line and base circle colour are transparent, so what a set shows comes
        // from the per-point circle colours that refresh applies, drawn at radius 1.6 with no
        // hole.
        lineDataSet.setColor(Color.parseColor("#00000000"));
        lineDataSet.setCircleColor(Color.parseColor("#00000000"));
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setCircleRadius(1.6F);
        lineDataSet.setCircleHoleRadius(0F);
        lineDataSet.setLineWidth(2);
        lineDataSet.setValueTextSize(5);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setFormLineWidth(1F);
        lineDataSet.setFormSize(15.0F);

        if (mode == null) {
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            lineDataSet.setMode(mode);
        }
    }

    /**
     * 创建线条并且为图表添加线条
     * 同时设置基本属性
     * @param lineDataSet
     * @param lineColor
     * @param lineData
     * @param chart
     */

    private void createLine(LineDataSet lineDataSet, int lineColor, LineData lineData,
                            LineChart chart, LineDataSet.Mode mode) {
        //初始化LineDataSet 设置基本样式
        initLineDataSet(lineDataSet, lineColor, mode);
        // initLine always passes the freshly created mLineData here, so the else branch runs and
        // the set is appended to the chart's current data.
        if (lineData == null) {
            //创建LineData实例对象
            lineData = new LineData();
            //为LineData设置LineDataSet
            lineData.addDataSet(lineDataSet);
            //为图表设置LineData
            chart.setData(lineData);
        } else {
            //为LineData设置LineDataSet
            chart.getLineData().addDataSet(lineDataSet);
        }
        //图表刷新
        chart.invalidate();
    }

    /**
     * 设置坐标轴
     *
     * @param chart          图表对象
     * @param xAxis          X轴实例对象
     * @param leftYAxis      左Y轴实例对象
     * @param rightYAxis     右Y轴实例对象
     */
    void setXYAxis(LineChart chart, XAxis xAxis,
                   YAxis leftYAxis, YAxis rightYAxis) {
        //X轴设置显示位置在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Starting at 0 with granularity 1 keeps the axis on whole point indexes, matching the
        // consecutive x values refresh assigns.
        xAxis.setAxisMinimum(0F);
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);
        //X轴设置
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(true);//绘制轴线
        xAxis.setDrawGridLines(true);//显示格网线
        xAxis.setDrawLabels(true);//显示标签
        xAxis.setLabelCount(8, true);

        rightYAxis.setEnabled(false);//隐藏右Y轴
        //右Y轴
        rightYAxis.setTextColor(Color.parseColor("#999999"));
        rightYAxis.setAxisLineColor(Color.parseColor("#999999"));
        rightYAxis.setZeroLineColor(Color.parseColor("#00000000"));
        rightYAxis.setGridColor(Color.parseColor("#999999"));
        rightYAxis.setLabelCount(3);


        //左Y轴
        leftYAxis.setEnabled(true);//显示左Y轴
        leftYAxis.setTextColor(Color.parseColor("#999999"));
        leftYAxis.setAxisLineColor(Color.parseColor("#999999"));
        leftYAxis.setZeroLineColor(Color.parseColor("#00000000"));
        leftYAxis.setGridColor(Color.parseColor("#999999"));

        leftYAxis.setDrawGridLines(true);//显示格网线
        leftYAxis.setDrawLabels(true);//显示数据
        leftYAxis.setDrawAxisLine(false);//不显示坐标线
        leftYAxis.setDrawZeroLine(false);//不显示零线
        leftYAxis.setLabelCount(3);

        // These 0 to 100 bounds are only the starting range; every refresh overwrites both axes
        // with its maxY and minY.
        leftYAxis.setAxisMinimum(0f);
        rightYAxis.setAxisMinimum(0f);
        leftYAxis.setAxisMaximum(100f);
        rightYAxis.setAxisMaximum(100f);

        leftYAxis.setGranularity(1f);
        rightYAxis.setGranularity(1f);

        // Red lines at 3.9 and 10 mark the same bounds addEntryIob uses to colour a point red.
        LimitLine ll = new LimitLine(3.9f, "");
        ll.setLineWidth(0.3f);
        ll.setTextSize(0f);
        ll.setLineColor(Color.parseColor("#ff0000"));
        leftYAxis.addLimitLine(ll);


        LimitLine ll2 = new LimitLine(10f, "");
        ll2.setLineWidth(0.3f);
        ll2.setTextSize(0f);
        ll2.setLineColor(Color.parseColor("#ff0000"));
        leftYAxis.addLimitLine(ll2);

    }

    /**
     * 设置图例属性
     *
     * @param legend
     */
    private void createLegend(Legend legend) {
        //不显示图例形状
        legend.setForm(Legend.LegendForm.NONE);
        //字体颜色
        legend.setTextColor(Color.WHITE);
    }


    /**
     * 创建PopYdsView并且设置为图表标记
     *
     * @param chart
     */

    public void setMarkerView(LineChart chart) {
        // Replaces whatever marker the given chart has, including the one initView installed, with
        // a PopYdsView bound to that chart.
        PopYdsView mv = new PopYdsView(this.mContext);
        mv.setChartView(chart);
        chart.setMarker(mv);
    }

    /**
     * 设置图表基本属性
     *
     * @param chart
     */
    public void setChartBasicAttr(LineChart chart) {
        //设置没有表格背景
        chart.setDrawGridBackground(false);
        //设置无边框
        chart.setDrawBorders(false);


        // Dragging stays on while scaling is off, so the user can pan the chart but not pinch or
        // double-tap to change its scale.
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setTouchEnabled (true);
        //设置动画效果
        chart.animateX(1500);
        //设置不显示描述文字
        Description description = new Description();
        description.setEnabled(false);
        chart.setDescription(description);
    }


    /**
     * @param height 单位像素
     */
    public void setHeight(int height) {
        // The cast requires the chart's parent in line_chart_view to be a RelativeLayout,
        // otherwise it throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLineChart.getLayoutParams();
        layoutParams.height = height;
        mLineChart.setLayoutParams(layoutParams);
    }


    /**
     * COB
     * @param glucoseResultBody
     * @param index 数据集下标
     * @param maxY
     * @param minY
     */
    public void addEntryCob(ChartBean glucoseResultBody, int index, List<String> timeStrings,
                            int maxY, int minY, int count) {
        Logger.e("血糖数据", "index==" + index);
        List<Entry> entryList;
        // The bean's entries are changed in place, each getting its time string as data and its
        // list position as x; timeStrings must be at least as long as the entry list or get
        // throws.
        entryList = glucoseResultBody.getEntryListFst();
        List<Integer> colors = new ArrayList<>();
        for (int i=0; i<entryList.size(); i++){
            Entry entry = entryList.get(i);
            entry.setData(timeStrings.get(i));
            entry.setX(i);
            // A zero reading gets a transparent circle, so it takes an x slot but shows nothing;
            // every other reading is blue.
            if (entry.getY() != 0f){
                colors.add(Color.parseColor("#0000FF"));//蓝色
            }else {
                colors.add(Color.parseColor("#00000000"));//透明
            }
        }

        Logger.e("血糖数据", "index==" + index);
        refresh(entryList, index, maxY, minY, timeStrings, colors);
    }

    /**
     * @param glucoseResultBody
     * @param index 数据集下标
     * @param maxY
     * @param minY
     */
    public void addEntryFillBit(ChartBean glucoseResultBody, int index,  List<String> timeStrings,
                            int maxY, int minY, int count) {
        Logger.e("血糖数据", "index==" + index);
        List<Entry> entryList;
        entryList = glucoseResultBody.getEntryListFst();
        List<Integer> colors = new ArrayList<>();

        // Every circle in this batch is transparent, so its points take x slots in their set but
        // draw nothing visible.
        myMarkerView.setTimes(timeStrings);

        for (int i=0; i<entryList.size(); i++){
            Entry entry = entryList.get(i);
            entry.setX(i);
            entry.setData(timeStrings.get(i));
            colors.add(Color.parseColor("#00000000"));//透明
        }

        Logger.e("血糖数据", "index==" + index);
        refresh(entryList, index, maxY, minY, timeStrings, colors);
    }

    /**
     * iob
     * @param glucoseResultBody
     * @param index 数据集下标
     * @param maxY
     * @param minY
     * @param count 超过该数量的点使用单独的颜色
     */
    public void addEntryIob(ChartBean glucoseResultBody, int index,   List<String> timeStrings,
                            int maxY, int minY, int count) {
        Logger.e("血糖数据", "index==" + index);
        List<Entry> entryList;
        entryList = glucoseResultBody.getEntryListFst();

        // The marker receives the bean's own entries, which carry the time strings written below;
        // the copies that refresh adds to the chart carry only x and y.
        myMarkerView.setData(entryList);
        myMarkerView.setTimes(timeStrings);//设置时间
        List<Integer> colors = new ArrayList<>();
        for (int i=0; i<entryList.size(); i++){
            Entry entry = entryList.get(i);
            entry.setData(timeStrings.get(i));
            entry.setX(i);
            if (entry.getY() != 0f){
                // Points past the first count are orange whatever their value; i is zero-based, so
                // with count 5 the sixth point (i = 5) is the first orange one. Otherwise y at or
                // below 3.9, or at or above 10, is red and anything between is green, so 4.0 is
                // green and 10.0 red.
                if (i + 1 > count){
                    colors.add(Color.parseColor("#eda200"));//橙色
                }else if(entry.getY() <= 3.9 || entry.getY() >= 10f){
                    colors.add(Color.parseColor("#ff0000"));//红色
                }else {
                    colors.add(Color.parseColor("#68BE83"));//绿色
                }
            }else {
                colors.add(Color.parseColor("#00000000"));//透明
            }
        }

        Logger.e("血糖数据", "index==" + index);
        refresh(entryList, index, maxY, minY, timeStrings, colors);
    }

    /**
     * 指血
     * @param glucoseResultBody
     * @param index 数据集下标
     * @param maxY
     * @param minY
     */
    public void addEntryFingertipBlood(ChartBean glucoseResultBody, int index,   List<String> timeStrings,
                                       int maxY, int minY) {
        Logger.e("指血血糖数据", "index==" + index);
        List<Entry> entryList;
        entryList = glucoseResultBody.getEntryListFst();

        myMarkerView.setTimes(timeStrings);//设置时间

        List<Integer> colors = new ArrayList<>();
        for (int i=0; i<entryList.size(); i++){
            Entry entry = entryList.get(i);
            entry.setData(timeStrings.get(i));
            entry.setX(i);
            // Same rule as addEntryCob: non-zero readings are blue and zero readings transparent.
            if (entry.getY() != 0f){
                colors.add(Color.parseColor("#0000ff"));//蓝色
            }else {
                colors.add(Color.parseColor("#00000000"));//透明
            }
        }

        refresh(entryList, index, maxY, minY, timeStrings, colors);
    }




    //将点追加到指定数据集并刷新图表
    private void refresh(List<Entry> entryList, int index,
                         int maxY, int minY, final List<String> timeStrings, List<Integer> colors) {
        try {
            // The cast needs the set at this index to be a LineDataSet, which holds for the four
            // sets initLine adds.
            LineDataSet lineDataSet =(LineDataSet) mLineData.getDataSetByIndex(index);
            // The points already in the set keep their colours ahead of the new batch.
            for (int i = 0; i < lineDataSet.getEntryCount(); i++) {
                // Inserting at i pushes the batch's colours to the end: with 3 existing points and
                // batch colours [a, b] the list becomes [c0, c1, c2, a, b], one colour per point
                // once the batch is appended.
                colors.add(i, lineDataSet.getCircleColor(i));
            }
            lineDataSet.setCircleColors(colors);
        } catch (Exception e) {
            Logger.e("血糖数据", "血糖数据刷新报错");
        }


        //设置Y轴范围
        mRightYAxis.setAxisMaximum((float) maxY);
        mRightYAxis.setAxisMinimum((float) minY);
        mLeftYAxis.setAxisMaximum((float) maxY);
        mLeftYAxis.setAxisMinimum((float) minY);
        //用于判断X轴坐标
        int mXCoordinate = mLineData.getDataSetByIndex(index).getEntryCount();
        //添加点
        for (int i = 0; i < entryList.size(); i++) {
            // Only the y value is copied; the time string written into the source entry's data
            // does not travel to the entry added to the chart.
            Entry lineEntry = new Entry(mXCoordinate, entryList.get(i).getY());
            mLineData.addEntry(lineEntry, index);
            mXCoordinate++;
        }
        // Replaces the previous formatter on every refresh, so the last caller's timeStrings label
        // the axis for all sets. Each value snaps to the end of its 60-point block: 30 gives 30 +
        // (60 - 30) - 1 = 59, 61 gives 119, and 60 stays 60. Index 0 and indexes from the last
        // string onward show nothing.
        mLineChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                //四舍五入取整
                int position = Math.round(value);
                int remain =position%60;
                int hh = position;
                if (remain != 0){
                    hh = position +(60-remain)-1;
                }
                if (hh > 0 && hh < (timeStrings.size()-1)) {
                    return timeStrings.get(hh);
                }
                return "";
            }
        });
        // The data recomputes its bounds from the appended entries, and the chart then
        // recalculates its axes and offsets from that data.
        mLineData.notifyDataChanged();
        mLineChart.notifyDataSetChanged();
        // mXCoordinate now equals the set's total point count, so the view moves toward the end of
        // the set, where the new points are.
        mLineChart.moveViewToX(mXCoordinate);
        mLineChart.invalidate();
    }


    /**
     * Rebuilds from scratch. timeDate is emptied first, so the put in initView leaves exactly one
     * key. The old layout is removed, and initView then inflates a fresh one, creates a new
     * LineData, adds the four new sets in the same order and installs a new marker.
     */
    public void clear() {
        timeDate.clear();
        // Fresh lists and sets are required because initLine adds whatever the four set fields
        // refer to; keeping the old sets would bring their points and colours back.
        mEntries1 = new ArrayList<>();
        mEntries2 = new ArrayList<>();
        mEntries3 = new ArrayList<>();
        mEntries4 = new ArrayList<>();

        //设置四条线 四种渲染

        mLineDataSet1 = new LineDataSet(mEntries1, "曲线1");
        mLineDataSet2 = new LineDataSet(mEntries2, "曲线2");
        mLineDataSet3 = new LineDataSet(mEntries3, "曲线3");
        mLineDataSet4 = new LineDataSet(mEntries4, "曲线4");
        mLineData = null;
        // The old chart is cleared and its layout removed before initView inflates a replacement,
        // so only one chart stays attached to this view.
        mLineChart.clear();
        removeAllViews();
        initView(this.mContext);
    }


}
