/*
 * Shows one day's glucose on a 1440-point line chart. getData first draws an all-zero day, then
 * asks InterfaceMode for that date's readings. It writes each reading into the Entry at its minute
 * of the day and redraws the chart. The date text is the shared state: the step buttons compute
 * from it, and stale answers are dropped by comparing against it. A ReshDataEvent from the
 * EventBus reloads the date currently shown.
 */
package xin.yue.ailslet.fragment.data;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.BloodsugerRequestBean;
import xin.yue.ailslet.bean.ChartBean;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.event.ReshDataEvent;
import xin.yue.ailslet.fragment.BaseFragment;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.TimeUtils;
import xin.yue.ailslet.widget.chart.LineChartView;

/**
 * "每日数据" tab: one day's glucose readings on a 24 h chart of one point per minute (0 = no
 * reading). The day is stepped with the previous/next buttons or picked by tapping the date.
 */
public class EverydayDataFragment extends BaseFragment {
    /**
     * There are 1440 minutes in a day, one chart entry each, so index i is minute i after
     * midnight.
     */
    private static final int MINUTES = 24 * 60;
    private TextView dateTxt;
    private LineChartView lineChart;
    private InterfaceMode interfaceMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the layout's root layout parameters are not
        // applied.
        return LayoutInflater.from(mActivity).inflate(R.layout.fragment_everyday_data, null);
    }

    @Override
    protected void onNewCreate() {
        // initData must run first so interfaceMode exists before initView triggers the first
        // getData call.
        initData();
        initView();
    }

    @Override
    protected void initData() {
        interfaceMode = new InterfaceMode(null);
        // Registering is what lets getReshData receive ReshDataEvent.
        registerEventBus();
    }

    @Override
    protected void initView() {
        dateTxt = findViewById(R.id.dateTxt);
        lineChart = findViewById(R.id.lineChart);
        dateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked date string is loaded as is, so the picker must return it in
                // "yyyy-MM-dd" form, or stepDay cannot parse it later.
                DialogUtils.showDialogPickerDate(mActivity, "选择日期", 3, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String string) {
                        getData(string);
                    }
                });
            }
        });
        findViewById(R.id.lastDayTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepDay(-1);
            }
        });
        findViewById(R.id.nextDayTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepDay(1);
            }
        });
        // Opens on today's date, formatted with the same pattern that stepDay parses.
        getData(TimeUtils.getNowTimeString("yyyy-MM-dd"));
    }

    private void stepDay(int days) {
        // The current date text is parsed back to milliseconds and moved by days × 86,400,000 ms;
        // the L suffix keeps the product in long arithmetic. For example, -1 gives the previous
        // day.
        long day = TimeUtils.string2Millis(dateTxt.getText().toString(), "yyyy-MM-dd") + days * 86400000L;
        getData(TimeUtils.millis2String(day, "yyyy-MM-dd"));
    }

    /**
     * Labels: "H:00" at the last minute of each hour, where LineChartView puts its axis labels;
     * "HH:mm" elsewhere, which the chart's popup shows.
     */
    private void getData(final String date) {
        dateTxt.setText(date);
        final List<String> timeList = new ArrayList<>();
        final List<Entry> valueList = new ArrayList<>();
        for (int i = 0; i < MINUTES; i++) {
            // For example, i = 59 gives "1:00", i = 60 gives "01:00", and i = 1439 gives "24:00".
            timeList.add(i % 60 == 59 ? (i + 1) / 60 + ":00" : String.format("%02d:%02d", i / 60, i % 60));
            // Every minute starts at 0, so minutes without a reading stay at the chart's floor.
            valueList.add(new Entry(i, 0));
        }
        // The chart is drawn with zeros first, so the previous day's curve is gone while the
        // request runs. The lists are kept and filled in place later.
        lineChart.refreshData(new ChartBean(20, 0, timeList, valueList), false);
        interfaceMode.getBloodsugarDay(date, new StringCallback() {
            @Override
            protected void onSuccess(String data) {
                // The answer may come after the day was changed again.
                if (!date.equals(dateTxt.getText().toString()) || data.equals("")) {
                    // An empty answer also leaves the all-zero chart as drawn.
                    return;
                }
                try {
                    // Only the first array element's "items" string is read; an empty array throws
                    // and is caught below.
                    String items = new JSONArray(data).getJSONObject(0).getString("items");
                    List<BloodsugerRequestBean> list = GsonUtil.jsonToArrayList(items, new TypeToken<List<BloodsugerRequestBean>>() {
                    }.getType());
                    for (BloodsugerRequestBean item : list) {
                        // "yyyy-MM-dd HH:mm:ss" → minute of the day
                        String[] hm = item.getTime().substring(11, 16).split(":");
                        // For example, characters 11–16 of "08:30" give index 8 × 60 + 30 = 510,
                        // so entry 510 gets the value. A later reading in the same minute
                        // overwrites an earlier one.
                        valueList.get(Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])).setY(Float.parseFloat(item.getValue()));
                    }
                } catch (Exception e) {
                    // On any parse error, the method returns before the second refresh.
                    return;
                }
                // Redraws with the same label and entry lists, which now carry the fetched values.
                lineChart.refreshData(new ChartBean(20, 0, timeList, valueList), true);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getReshData(ReshDataEvent reshDataEvent) {
        // An event can arrive before initView has found the views, so the reload runs only once
        // dateTxt exists.
        if (dateTxt != null) {
            getData(dateTxt.getText().toString());
        }
    }
}
