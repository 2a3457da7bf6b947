/*
 * Chart view that inflates a layout holding a LineChart and a unit label, and draws one filled,
 * smoothed line of readings against time labels. refreshData copies the entries and labels out of
 * a ChartBean and sets the unit text. When there is at least one label, it hands them to setData
 * with a fixed Y range of 0 to 20. setData tags each entry with its label and index, styles the
 * set and axes, and installs a label formatter. It then adds the set to the chart, zooms, animates
 * and scrolls toward the newest point, while the lineData field records whether chart data has
 * already been created.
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

public class APGChartView extends LinearLayout {

    private LineChart mLineChart;

    private Context mContext;
    private TextView unitTxt;

    public APGChartView(Context context) {
        super(context);
        initView(context);
    }

    public APGChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public APGChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public APGChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
    /**
     * Shared by every constructor; the layout must contain views with ids chart and unitTxt,
     * because setHeight, setData and refreshData use both fields without a null check.
     */
    private void initView(Context context) {
        mContext = context;
        View rootView = inflate(context, R.layout.apg_chart_view, this);
        mLineChart = rootView.findViewById(R.id.chart);
        unitTxt = rootView.findViewById(R.id.unitTxt);
    }

    /**
     *
     * @param height 单位像素
     */
    public void setHeight(int height){
        // The cast requires the chart's parent in apg_chart_view to be a RelativeLayout, otherwise
        // it throws ClassCastException; setting the params back is what applies the new height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLineChart.getLayoutParams();
        layoutParams.height = height;
        mLineChart.setLayoutParams(layoutParams);
    }


    /**
     * 设置数据
     */
    private LineData lineData = null;
    /**
     * Precondition: xTimeLableList has at least as many items as entries, because entry i takes
     * label i and get would otherwise throw; the entries are changed in place, so their x values
     * become 0, 1, 2 and so on whatever they held before.
     */
    private void setData(List<Entry> entries, final List<String> xTimeLableList, int lineColor, int max, int min) {
        for (int i=0; i<entries.size(); i++){
            Entry entry = entries.get(i);
            entry.setData(xTimeLableList.get(i));
            entry.setX(i);
        }

        //设置线条
        mLineChart.setDrawBorders(false);
        final LineDataSet mLineDataSet2 = new LineDataSet(entries,"");
        mLineDataSet2.setColor(lineColor); //设置line的颜色
        mLineDataSet2.setCircleRadius(1.2f);
        mLineDataSet2.setCircleColor(lineColor);
        mLineDataSet2.setCircleHoleRadius(1f);
        mLineDataSet2.setDrawCircles(false);//不用那个小圆点
        mLineDataSet2.setDrawCircleHole(false);
        mLineDataSet2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        mLineDataSet2.setLineWidth(0.8f);//线宽
        mLineDataSet2.setFillDrawable(mContext.getResources().getDrawable(R.drawable.chart_fill_color));//修改下面区域的drawable 渐变色
        mLineDataSet2.setDrawFilled(true);//使用填充
        mLineDataSet2.setDrawValues(true);//绘制点上的值
        mLineDataSet2.setValueTextColor(Color.parseColor("#00000000"));//值透明

        mLineChart.setScaleEnabled(false);//不可缩放
        YAxis rightYAxis = mLineChart.getAxisRight();
        rightYAxis.setEnabled(false); //隐藏右边Y轴
        rightYAxis.setAxisMaximum(max);
        rightYAxis.setAxisMinimum(min);
        rightYAxis.setTextColor(Color.parseColor("#999999"));
        rightYAxis.setAxisLineColor(Color.parseColor("#999999"));
        rightYAxis.setZeroLineColor(Color.parseColor("#999999"));
        rightYAxis.setGridColor(Color.parseColor("#999999"));


        YAxis leftYAxis = mLineChart.getAxisLeft();
        leftYAxis.setEnabled(true); //显示左边Y轴
        leftYAxis.setAxisMaximum(max);
        leftYAxis.setAxisMinimum(min);
        leftYAxis.setTextColor(Color.parseColor("#999999"));
        leftYAxis.setAxisLineColor(Color.parseColor("#999999"));
        leftYAxis.setZeroLineColor(Color.parseColor("#999999"));
        leftYAxis.setGridColor(Color.parseColor("#999999"));

        leftYAxis.setDrawGridLines(true);//格网线
        leftYAxis.setDrawAxisLine(true);//轴线
        leftYAxis.setDrawLabels(true);//标签
        leftYAxis.setLabelCount(5);//格数


        //X轴设置
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(true);//轴线
        xAxis.setAxisMinimum(0f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);//显示x轴标签
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//显示在底部
        xAxis.setGranularity(1f); // 设置最小间隔
        // Each axis value is rounded and, unless it is a multiple of 12, moved to the last index
        // of its 12-point block: 5 gives 5 + (12 - 5) - 1 = 11, 13 gives 23, and 12 stays 12.
        // Index 0 and anything from the last label onward show an empty string.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(xTimeLableList){
            @Override
            public String getFormattedValue(float value) {
                // 标签对齐到每12个点的末尾
                int position = Math.round(value);
                int remain =position%12;
                int hh = position;
                if (remain != 0) {
                    hh = position + (12 - remain) -1;
                }
                if (hh > 0 && hh < xTimeLableList.size() - 1) {
                    return xTimeLableList.get(hh);
                }
                return "";
            }
        });
        // Forcing 8 evenly spaced labels puts them at fractional positions, so the formatter's
        // rounding and snapping decide which time each one shows.
        xAxis.setLabelCount(8, true);


        //绘制限制线
        LimitLine ll1 = new LimitLine(4f, "");
        ll1.setLineWidth(1f);//线宽
        // 虚线的长度，空白区域的长度，相位。
        ll1.enableDashedLine((float)15,8f,0f);
        ll1.setTextSize(0f);
        ll1.setLineColor(Color.parseColor("#68BE83"));

        leftYAxis.addLimitLine(ll1);

        LimitLine ll2 = new LimitLine(10f, "");
        ll2.enableDashedLine((float)15,8,0f);
        ll2.setLineWidth(1f);
        ll2.setTextSize(0f);
        ll2.setLineColor(Color.parseColor("#68BE83"));
        leftYAxis.addLimitLine(ll2);



        //图例
        Legend mLegend = mLineChart.getLegend();
        mLegend.setForm(Legend.LegendForm.NONE);
        mLegend.setTextColor(Color.WHITE);


        //不显示描述
        Description description = new Description();
        description.setEnabled(false);
        mLineChart.setDescription(description);

        //创建LineDataSet集合
        List<ILineDataSet> mLineDataSets = new ArrayList<>();
        mLineDataSets.add(mLineDataSet2);
        //创建lineData

        if (lineData==null){
            lineData = new LineData();
            lineData.addDataSet(mLineDataSet2);
            mLineChart.setData(lineData);
        }else {
            mLineChart.getLineData().addDataSet(mLineDataSet2);
        }

        mLineChart.invalidate();
        // Zoom factor chosen so that about 85 points span the view width: 170 points give 2.0, 85
        // give 1.0, and fewer than 85 give a factor below 1. The zoom is relative, so the earlier
        // one is reset first.
        float scaleX = (float) entries.size() / (float) 85;//设置scalex   宽度为85个点

        mLineChart.fitScreen();
        mLineChart.zoom(scaleX, 1f, 0f, 0f);
        //显示动画效果
        mLineChart.animateX(1500);

        mLineChart.setDragEnabled(true);

        // Moving toward x equal to the label count brings the end of the data, where the newest
        // readings are, into view after the zoom.
        mLineChart.moveViewToX(xTimeLableList.size());
        mLineChart.invalidate();
        this.setVisibility(VISIBLE);

    }

    /**
     * The bean's lists are copied, but the Entry objects inside are shared, so the data and x that
     * setData writes into them are visible through the bean too.
     */
    public void refreshData(ChartBean chartbean,int lineColor){
        List<Entry>    entryList = new ArrayList<>();
        List<String> xtime = new ArrayList<>();
        //设置顶部单位
        unitTxt.setText("mmol/L");
        entryList.clear();
        entryList.addAll(chartbean.getEntryListFst());
        xtime.clear();
        xtime.addAll(chartbean.getxTimeLableList());
        if (xtime.size()>0){
            // An empty label list skips drawing entirely, which also leaves the view's visibility
            // unchanged, since only setData makes it visible.
            setData(entryList,xtime,lineColor,20,0);
        }
    }
}
