/*
 * Shows one glucose report handed over in the launching intent as three views: a per-day glucose
 * curve that the user steps through by date, summary figures with a pie chart of shares across
 * five glucose ranges, and a five-series percentile chart. initView reads the report's start and
 * expiry dates into startDate and expireDate, wires the date controls and loads the first day.
 * initData uses the same report's id to request the summary and the percentile data. getData draws
 * a flat placeholder curve at once and replaces it when the day's readings arrive. The picker and
 * both step buttons all route through getData, which compares the requested date with the shared
 * bounds to enable or disable stepping.
 */
package xin.yue.ailslet.activity;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.tools.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.BloodsPercentBean;
import xin.yue.ailslet.bean.BloodsugerRequestBean;
import xin.yue.ailslet.bean.ChartBean;
import xin.yue.ailslet.bean.HealDataBean;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.TimeUtils;
import xin.yue.ailslet.widget.chart.APGChartView;
import xin.yue.ailslet.widget.chart.ReportChartView;

public class HealthDataDetailsActivity extends BaseActivity {
    private TextView byxsTxt, ygthxhdbTxt, pjxtzTxt, pttbzcTxt, dateTxt, afterDayTxt, frontDayTxt;
    private ReportChartView lineChart;
    private View dateView, lastDayTxt, nextDayTxt;
    private PieChart pieChart;
    private APGChartView apgChartView;
    /**
     * Report bounds held as yyyy-MM-dd text, the format every parse below uses; they stay empty
     * when no report was passed, which switches off the range check in the date picker.
     */
    private String startDate = "", expireDate = "";
    /**
     * Report chosen on the list screen; null when the intent has no "data" extra, in which case
     * initData returns without requesting anything.
     */
    private HealDataBean mData=null;

    @Override
    protected void initView() {
        // getSerializableExtra returns null when the key is absent, hence the null check that
        // follows.
        mData = (HealDataBean) getIntent().getSerializableExtra("data");
        if (mData!=null){
            startDate=mData.getStarttime();
            expireDate=mData.getExpiretime();
        }
        setTitleStr("健康数据");
        setTitleVisible(View.VISIBLE);
        byxsTxt = findViewById(R.id.byxsTxt);
        ygthxhdbTxt = findViewById(R.id.ygthxhdbTxt);
        pjxtzTxt = findViewById(R.id.pjxtzTxt);
        pttbzcTxt = findViewById(R.id.pttbzcTxt);
        initChart();
    }
    private void initChart(){
        //时间选择
        dateView = findViewById(R.id.dateView);
        //减一天
        lastDayTxt = findViewById(R.id.lastDayTxt);
        //增加一天
        nextDayTxt = findViewById(R.id.nextDayTxt);
        dateTxt = findViewById(R.id.dateTxt);
        //增加一天
        afterDayTxt = findViewById(R.id.afterDayTxt);
        //减一天
        frontDayTxt = findViewById(R.id.frontDayTxt);
        //血糖曲线图
        lineChart = findViewById(R.id.lineChart);
        //选择日期
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogPickerDate(HealthDataDetailsActivity.this,"选择日期", 3, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(final String string) {
                        // The range check runs only when both bounds are known, so with no report
                        // any picked date is loaded; the bounds are inclusive, so picking exactly
                        // startDate or expireDate passes.
                        if (!startDate.equals("") && !expireDate.equals("")) {
                            long scelectTime = TimeUtils.string2Millis(string, "yyyy-MM-dd");
                            long startTime = TimeUtils.string2Millis(startDate, "yyyy-MM-dd");
                            long endTime = TimeUtils.string2Millis(expireDate, "yyyy-MM-dd");
                            if (scelectTime < startTime || scelectTime > endTime) {
                                ToastUtils.s(mContext, "已超出当前报告时间范围");
                                return;
                            }
                        }
                        getData(string);
                    }
                });
            }
        });
        lastDayTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastDay();
            }
        });
        nextDayTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextDay();
            }
        });
        // Initial view is the report's first day, which also leaves lastDayTxt disabled because
        // the date equals startDate.
        getData(startDate);
    }

    /**
     * Steps back 86400000 ms (24 hours) from the date currently shown in dateTxt; no range check
     * happens here, because getData has already disabled lastDayTxt when the shown date equals
     * startDate.
     */
    private void lastDay() {
        long lastDay = TimeUtils.string2Millis(dateTxt.getText().toString(), "yyyy-MM-dd") - 86400000;
        getData(TimeUtils.millis2String(lastDay, "yyyy-MM-dd"));
    }

    /**
     * Mirror of lastDay: adds 24 hours to the shown date and relies on nextDayTxt being disabled
     * once the shown date equals expireDate.
     */
    private void nextDay() {
        long nextDay = TimeUtils.string2Millis(dateTxt.getText().toString(), "yyyy-MM-dd") + 86400000;
        getData(TimeUtils.millis2String(nextDay, "yyyy-MM-dd"));
    }

    private void getData(final String time) {
        // Both bounds are compared as exact strings, so a date only disables a step button when
        // its text matches startDate or expireDate character for character. With no report (both empty),
        // getData("") disables both buttons.
        if (time.equals(expireDate)) {
            afterDayTxt.setTextColor(mContext.getResources().getColor(R.color.charIndexColor));
            nextDayTxt.setEnabled(false);
        } else {
            afterDayTxt.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            nextDayTxt.setEnabled(true);
        }
        if (time.equals(startDate)) {
            frontDayTxt.setTextColor(mContext.getResources().getColor(R.color.charIndexColor));
            lastDayTxt.setEnabled(false);
        } else {
            frontDayTxt.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            lastDayTxt.setEnabled(true);
        }
        // dateTxt is what lastDay and nextDay read back, so it is set to the requested date before
        // the request is sent, whatever the response turns out to be.
        dateTxt.setText(time);
        List<String> timeList = new ArrayList<>();
        List<Entry> valueList = new ArrayList<>();
        // Axis labels taken one at every 12th point: the loop below takes a label at i = 0, 12,
        // 24, 36, 48, 60, 72 and 84, which is 8 takes for these 8 entries, so the list is empty
        // after the last one and fewer entries would make get(0) throw.
        List<String> allTimeList = new ArrayList<>();
        allTimeList.add("");
        allTimeList.add("1:00");
        allTimeList.add("2:00");
        allTimeList.add("3:00");
        allTimeList.add("4:00");
        allTimeList.add("5:00");
        allTimeList.add("6:00");
        allTimeList.add("");
        // Builds 85 zero-valued points as an empty placeholder axis; point 12 gets "1:00", point
        // 72 gets "6:00", and points 0 and 84 get blank labels.
        for (int i = 0; i < 85; i++) {
            if (i % 12 == 0) {
                timeList.add(allTimeList.get(0));
                allTimeList.remove(0);
            } else {
                timeList.add("");
            }
            valueList.add(new Entry(i, 0));
        }
        ChartBean chartBean = new ChartBean(20,0, timeList, valueList);
        // Placeholder is drawn straight away; it stays on screen when the response has no items or
        // fails to parse.
        lineChart.refreshData(chartBean, false);
        new InterfaceMode(mContext).getBloodsugarDay(time, new StringCallback() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    // Only the first element of the response array is read; its "items" field
                    // holds the day's readings, and a string form of "[]" means the day has none,
                    // leaving the placeholder in place.
                    JSONObject itemObj = jsonArray.getJSONObject(0);
                    if (itemObj.getString("items").equals("[]"))
                        return;
                    List<BloodsugerRequestBean> sugerList = GsonUtil.jsonToArrayList(itemObj.getString("items"), new TypeToken<List<BloodsugerRequestBean>>() {
                    }.getType());
                    // Readings are drawn in the reverse of the order the server sent them, with x
                    // positions counting up from 0 along the reversed list.
                    Collections.reverse(sugerList);
                    List<String> timeList = new ArrayList<>();
                    List<Entry> valueList = new ArrayList<>();
                    int index = 0;
                    for (BloodsugerRequestBean item : sugerList) {
                        // Keeps the five characters that end three before the end of the time
                        // text, so a value ending in "HH:mm:ss" becomes "HH:mm"; the time must be
                        // at least 8 characters long and the value must parse as a float.
                        timeList.add(item.getTime().substring(item.getTime().length() - 8, item.getTime().length() - 3));
                        valueList.add(new Entry(index, Float.parseFloat(item.getValue())));
                        index++;
                    }
                    ChartBean chartBean = new ChartBean(20,0, timeList, valueList);
                    lineChart.refreshData(chartBean, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the range pie from five raw values ordered from highest range to lowest; labels and
     * colors are matched by position, so the entries and colors lists must keep the same order and
     * length.
     */
    private void initPie(float serious, float high, float standard, float low, float lowest) {
        pieChart = findViewById(R.id.pieChart);
        // add pie entries
        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(serious, "严重高血糖(≥13.9)"));
        entries.add(new PieEntry(high, "高血糖(10-13.9)"));
        entries.add(new PieEntry(standard, "标准范围(3.9-10)"));
        entries.add(new PieEntry(low, "低血糖(3-3.9)"));
        entries.add(new PieEntry(lowest, "严重低血糖(<3)"));

        // chart setup
        PieDataSet dataSet = new PieDataSet(entries, null);
        // one color per range
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#D74C6D"));
        colors.add(Color.parseColor("#656AC8"));
        colors.add(Color.parseColor("#E0E0E0"));
        colors.add(Color.parseColor("#65BBC8"));
        colors.add(Color.parseColor("#C8BB65"));
        dataSet.setColors(colors);
        dataSet.setSliceSpace(4f);
        // With percent values on, the formatter receives each slice's share of the total, not the
        // raw range values.
        pieChart.setUsePercentValues(true);
        pieChart.setDrawHoleEnabled(false);
        pieChart.animateXY(1400, 1400);
        pieChart.setExtraLeftOffset(-80f);
        pieChart.setRotationEnabled(true);
        pieChart.setDrawEntryLabels(false);

        // set data
        PieData pieData = new PieData(dataSet);
        pieData.setDrawValues(true);
        pieData.setValueTextSize(10f);
        pieData.setValueTextColor(Color.WHITE);
        pieData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Empty ranges get no label, so a zero slice draws no text.
                if (value == 0)
                    return "";
                // Building the BigDecimal from String.valueOf rounds the printed decimal rather
                // than the float's binary value: a share of 12.345 rounds half-up to 12.35 and
                // shows as "12.35%".
                BigDecimal b = new BigDecimal(String.valueOf(value));
                float v = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                return v + "%";
            }
        });
        pieChart.setData(pieData);

        // Description label
        Description description = new Description();
        // An empty text stops the chart from drawing a description label.
        description.setText("");
        pieChart.setDescription(description);
        Legend mLegend = pieChart.getLegend();  //设置比例图
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        mLegend.setOrientation(Legend.LegendOrientation.VERTICAL);
        mLegend.setEnabled(true);
        mLegend.setYEntrySpace(5f);
        mLegend.setXOffset(4f);
        mLegend.setTextSize(12f);
        mLegend.setFormSize(13f);
    }

    @Override
    protected void initData() {
        if (mData==null){
            return;
        }
        // Fills the four summary figures in turn and then the pie; a missing key throws
        // JSONException, which is logged, so figures set before that key keep their new text and
        // the rest are left unchanged.
        new InterfaceMode(mContext).glucometerSummary(mData.getId(), new StringCallback() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject summary = jsonArray.getJSONObject(0);
                    pjxtzTxt.setText(summary.getString("bloodsugaravg"));
                    pttbzcTxt.setText(summary.getString("glucosestd"));
                    ygthxhdbTxt.setText(summary.getString("hemoglobin") + "%");
                    byxsTxt.setText(summary.getString("csv") + "%");
                    String serious = summary.getString("serious");
                    String high = summary.getString("high");
                    String standard = summary.getString("standard");
                    String low = summary.getString("low");
                    String lowest = summary.getString("lowest");
                    // Range values are passed in the order serious, high, standard, low, lowest,
                    // matching initPie's parameters and its label order.
                    initPie(Float.parseFloat(serious), Float.parseFloat(high), Float.parseFloat(standard), Float.parseFloat(low), Float.parseFloat(lowest));
                    initPie(Float.parseFloat(serious), Float.parseFloat(high), Float.parseFloat(standard), Float.parseFloat(low), Float.parseFloat(lowest));
                } catch (JSONException e) {
                    Log.e("akuy_e",e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        new InterfaceMode(mContext).glucometerPercent(mData.getId(), new StringCallback() {
            @Override
            protected void onSuccess(String data) {
                // These three bodies are treated as no data and leave the percentile chart without
                // any series.
                if (data.equals("") || data.equals("{}") || data.equals("[{}]"))
                    return;
                List<BloodsPercentBean> dataList = GsonUtil.jsonToArrayList(data, new TypeToken<List<BloodsPercentBean>>() {
                }.getType());
                initApgChart(dataList);
            }
        });
    }

    /**
     * Draws five percentile series over shared time labels with one refreshData call each; the 5th
     * and 95th series use the same color, as do the 25th and 75th, with the 50th distinct. The
     * parameter shadows the report field mData, and the chart view is looked up even when the list
     * is null.
     */
    private void initApgChart(List<BloodsPercentBean> mData) {
        apgChartView = findViewById(R.id.apgChartView);
        if(mData==null){
            return;
        }
        List<String> timeList = new ArrayList<>();
        List<Entry> valueList5 = new ArrayList<>();
        List<Entry> valueList25 = new ArrayList<>();
        List<Entry> valueList50 = new ArrayList<>();
        List<Entry> valueList75 = new ArrayList<>();
        List<Entry> valueList95 = new ArrayList<>();
        int index = 0;
        // All five lists use the same running index, so a given x position refers to the same time
        // slot in every series.
        for (BloodsPercentBean item : mData) {
            timeList.add(item.getTime());
            valueList5.add(new Entry(index, Float.parseFloat(item.getBloodsugar5())));
            valueList25.add(new Entry(index, Float.parseFloat(item.getBloodsugar25())));
            valueList50.add(new Entry(index, Float.parseFloat(item.getBloodsugar50())));
            valueList75.add(new Entry(index, Float.parseFloat(item.getBloodsugar75())));
            valueList95.add(new Entry(index, Float.parseFloat(item.getBloodsugar95())));
            index++;
        }
        ChartBean chartBean_5 = new ChartBean(timeList, valueList5);
        apgChartView.refreshData(chartBean_5, Color.parseColor("#D3E9FA"));
        ChartBean chartBean_25 = new ChartBean(timeList, valueList25);
        apgChartView.refreshData(chartBean_25, Color.parseColor("#A6D3F6"));
        ChartBean chartBean_50 = new ChartBean(timeList, valueList50);
        apgChartView.refreshData(chartBean_50, Color.parseColor("#3F8BC5"));
        ChartBean chartBean_75 = new ChartBean(timeList, valueList75);
        apgChartView.refreshData(chartBean_75, Color.parseColor("#A6D3F6"));
        ChartBean chartBean_95 = new ChartBean(timeList, valueList95);
        apgChartView.refreshData(chartBean_95, Color.parseColor("#D3E9FA"));

    }

    @Override
    public int getContentView() {
        return R.layout.activity_healthdata_details;
    }
}
