/*
 * Drives a live dashboard of glucose, insulin and carbohydrate data. It has four charts that share
 * a 421-point, one-minute axis. The axis starts an hour before the current whole hour and runs
 * seven hours, alongside status text and device panels. Data comes in two ways: main-thread
 * EventBus handlers (sensor readings, IOB/COB glucose predictions, insulin-on-board trends, pump
 * infusions, alarms, refresh requests) and InterfaceMode requests for today's infusions,
 * basal-rate records, carb meals and fingertip readings. Every chart builder first calls
 * getZhengTimeLsit, which refills the shared hour labels and the window start fistTime; most then
 * put records into minute slots keyed by HH:mm text. The latest readings, predictions and insulin
 * trend stay in fields so refresh events can redraw, and onResume reloads user data, the basal
 * profile and the mode-dependent layout.
 */
package xin.yue.ailslet.fragment.data;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.core.MA.BgReadingTrendDataEvent;
import com.pelnevio.core.MA.InsulinTrendDataEvent;
import com.pelnevio.core.data.InsulinTrendData;
import com.pelnevio.core.db.BgReading;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.activity.CwaterListActivity;
import xin.yue.ailslet.activity.InfusionListActivity;
import xin.yue.ailslet.activity.IntelligentHardwareActivity;
import xin.yue.ailslet.activity.addrecord.AddFingertipBloodSugarActivity;
import xin.yue.ailslet.bean.BaseRateBean;
import xin.yue.ailslet.bean.BehaviorBean;
import xin.yue.ailslet.bean.BloodRecordBean;
import xin.yue.ailslet.bean.BloodsugerRequestBean;
import xin.yue.ailslet.bean.CWaterBean;
import xin.yue.ailslet.bean.ChartBean;
import xin.yue.ailslet.bean.InfusionBean;
import xin.yue.ailslet.bean.IntInsBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.bean.bubble.GlucoseData;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.event.AlarmEvent;
import xin.yue.ailslet.event.BloodAdjustEvent;
import xin.yue.ailslet.event.InfusionOkEvent;
import xin.yue.ailslet.event.InfusionPumpEvent;
import xin.yue.ailslet.event.NoticeEvent;
import xin.yue.ailslet.event.Per5MinuteDataEvent;
import xin.yue.ailslet.event.RefreshCarbViewEvent;
import xin.yue.ailslet.event.RefreshFingertipBloodEvent;
import xin.yue.ailslet.event.ReshDataEvent;
import xin.yue.ailslet.event.TabSwitchEvent;
import xin.yue.ailslet.fragment.BaseFragment;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.okhttp.callback.StringErrorCallback;
import xin.yue.ailslet.util.AppUtils;
import xin.yue.ailslet.util.BubbleUtil;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.GuiJiUtil;
import xin.yue.ailslet.util.InfusionUtil;
import com.zenlator.library.Logger;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.PumpCountDownTimer;
import xin.yue.ailslet.util.PumpUtil;
import xin.yue.ailslet.util.SPUtils;
import com.zenlator.library.ThreadUtil;
import xin.yue.ailslet.util.TimeUtils;
import xin.yue.ailslet.util.UMstatisticsUtil;
import xin.yue.ailslet.widget.chart.BloodSugarChartView;
import xin.yue.ailslet.widget.chart.CwaterChartView;
import xin.yue.ailslet.widget.chart.InsulinChartView;
import xin.yue.ailslet.widget.chart.InsulinTrendChartView;

public class RealTimeDataFragment extends BaseFragment {

    private View bloodView, ydsbengView, xuetangView, bhView, yds1View, yds2View, bengView, ydsView, xtyView, alarmView;
    private TextView bloodTxt, yds1Txt, yds2Txt, cwaterTxt, blood2Txt;
    private TextView infusionTxt, stopTxt;
    private TextView toSz1Txt, toSz2Txt, alarmTxt, addCwaterTxt, addxuetangTxt, bengTxt;

    private ImageView alarmClearImg;
    //环形
    private View huanView;
    private View infusioningView;
    private InterfaceMode interfaceMode;
    private UserDataBean userDataBean;
    /**
     * Time of the last full reload in onResume, compared against the current time to throttle
     * reloads.
     */
    private long lastLoadTime;
    //图表
    private BloodSugarChartView bloodSugarChartView;
    private InsulinTrendChartView yds1Chart;
    private InsulinChartView yds2Chart;
    private CwaterChartView cwaterChart;
    /**
     * Holds the 8 labels for one chart: a blank, the current hour and the next five hours, then
     * another blank. Each label loop removes entries from the front as it places them, so
     * getZhengTimeLsit must refill the list before every loop.
     */
    private List<String> xtimeZhengList = new ArrayList<>(); //整点时间列表
    /**
     * Latest sensor readings, replaced whole by getBubble or getBloodAdjust; the last element is
     * treated as the current value.
     */
    private List<GlucoseData> bloodListData = new ArrayList<>();
    /**
     * IOB-based and COB-based glucose predictions from getBloodSugarTrend; both lists are cleared
     * and rebuilt on every trend event.
     */
    private List<GlucoseData> bloodListData_trend_IOB = new ArrayList<>();
    private List<GlucoseData> bloodListData_trend_COB = new ArrayList<>();

    /**
     * Copy of the last insulin trend, kept so getReshData and refreshDataWithUI can redraw the IOB
     * chart without a new event.
     */
    private List<InsulinTrendData> insulinTrendList = new ArrayList<>();
    /**
     * perMinute and periodCW are both one minute in milliseconds; the carb decay in
     * initDataChartCwater uses one as its sampling step and the other to turn elapsed time into
     * whole minutes.
     */
    private static long perMinute = 1000 * 60;
    private static long periodCW = 1000 * 60;
    /**
     * Last pump event; the stop button reads its in_id after cancelling an infusion.
     */
    private InfusionPumpEvent pumpEvent;
    /**
     * Countdown for the infusion in progress; getPumpInfusion cancels and replaces it, so at most
     * one runs at a time.
     */
    private PumpCountDownTimer timerPump = null;
    /**
     * Start of the chart window in epoch ms: the current whole hour minus one hour, set by
     * getZhengTimeLsit.
     */
    private long fistTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent; the fragment machinery attaches the returned
        // view.
        return LayoutInflater.from(mActivity).inflate(R.layout.fragment_data1, null);
    }

    @Override
    protected void onNewCreate() {
        // initData runs first so interfaceMode exists and EventBus is registered before initView
        // draws the empty charts.
        initData();
        initView();
    }


    @Override
    protected void initData() {
        interfaceMode = new InterfaceMode(null);
        registerEventBus();
    }

    @Override
    protected void initView() {
        alarmView = findViewById(R.id.alarmView);
        alarmView.setVisibility(View.GONE);
        alarmTxt = findViewById(R.id.alarmTxt);
        alarmClearImg = findViewById(R.id.alarmClearImg);
        bloodView = findViewById(R.id.bloodView);
        ydsbengView = findViewById(R.id.ydsbengView);
        bhView = findViewById(R.id.bhView);
        yds1View = findViewById(R.id.yds1View);
        yds2View = findViewById(R.id.yds2View);
        infusionTxt = findViewById(R.id.infusionTxt);
        stopTxt = findViewById(R.id.stopTxt);
        infusioningView = findViewById(R.id.infusioningView);
        xuetangView = findViewById(R.id.xuetangView);
        bengView = findViewById(R.id.bengView);
        huanView = findViewById(R.id.huanView);
        addCwaterTxt = findViewById(R.id.addCwaterTxt);
        toSz1Txt = findViewById(R.id.toSz1Txt);
        toSz2Txt = findViewById(R.id.toSz2Txt);
        yds1Txt = findViewById(R.id.yds1Txt);
        yds2Txt = findViewById(R.id.yds2Txt);
        bengTxt = findViewById(R.id.bengTxt);
        bloodTxt = findViewById(R.id.bloodTxt);
        blood2Txt = findViewById(R.id.blood2Txt);
        cwaterTxt = findViewById(R.id.cwaterTxt);

        bloodSugarChartView = findViewById(R.id.lineChart2View);
        addxuetangTxt = findViewById(R.id.addxuetangTxt);
        yds1Chart = findViewById(R.id.yds1ChartView);
        yds2Chart = findViewById(R.id.yds2ChartView);
        cwaterChart = findViewById(R.id.cwaterChart);
        xtyView = findViewById(R.id.xtyView);
        ydsView = findViewById(R.id.ydsView);
        // Empty charts are drawn before listeners are attached, so all four charts show their axes
        // before any data arrives.
        paddingChart();
        onclick();
    }

    private void onclick() {
        // The close icon only hides the alarm banner; getAlarmEvent shows it again with the next
        // message.
        alarmClearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alarmView.setVisibility(View.GONE);
            }
        });
        bengView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showDialogBeng(mActivity);
            }
        });
        cwaterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivity(CwaterListActivity.class);
            }
        });
        yds2Txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivity(InfusionListActivity.class);
            }
        });
        // Both settings links post the same TabSwitchEvent index; the addCwaterTxt link posts a
        // different one. The tab switch itself happens in whichever subscriber handles the event.
        toSz1Txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new TabSwitchEvent(2));
            }
        });
        toSz2Txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new TabSwitchEvent(2));
            }
        });
        addCwaterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new TabSwitchEvent(3));
            }
        });

        addxuetangTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivity(AddFingertipBloodSugarActivity.class);
            }
        });
        xtyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivity(IntelligentHardwareActivity.class);
            }
        });
        ydsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivity(IntelligentHardwareActivity.class);
            }
        });
        stopTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the user confirms, the pump is told to stop, then the delivered amount and
                // elapsed duration are read from the countdown before it is cancelled.
                DialogUtils.showDialogTips(mActivity, "确定取消当前输注？", "", "", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        PumpUtil.getInstance((BaseActivity) mActivity).stopInfusion();
                        String dura = "0";
                        int duration = 0;
                        if (null != timerPump) {
                            timerPump.cancel();
                            // getNowDuration returns two fields joined by "-": the first is parsed
                            // as an integer duration, the second is kept as the value string.
                            // Without a running timer, both stay "0"/0.
                            String[] array = timerPump.getNowDuration().split("-");
                            dura = array[1];
                            duration = Integer.parseInt(array[0]);
                        }
                        final String finalValue = dura;
                        final int finalDuration = duration;

                        // The 1 s delay runs the UI reset and the InfusionUtil call after the stop
                        // request; the Handler is created on the click (main) thread, so run
                        // executes there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                infusioningView.setVisibility(View.GONE);
                                bengTxt.setText("-单位");
                                // Relies on pumpEvent having been set by getPumpInfusion, which
                                // happens before any infusion view becomes visible.
                                InfusionUtil.startInfusion(finalValue, finalDuration + "", pumpEvent.getIn_id());
                            }
                        }, 1000);
                    }
                });

            }
        });
    }


    private void paddingChart() {
        // Each of the four charts gets a zero baseline with hour labels so the axes render before
        // data loads. Every loop places labels at i = 0, 60, …, 420, which is exactly the 8
        // entries getZhengTimeLsit provides.
        getZhengTimeLsit();
        List<String> xString = new ArrayList<>();
        List<Entry> yData2 = new ArrayList<>();
        //血糖图表
        for (int i = 0; i < 60 * 7 + 1; i++) {
            if (i == 0 || i % 60 == 0) {
                xString.add(xtimeZhengList.get(0));
                xtimeZhengList.remove(0);
            } else {
                xString.add("");
            }
            yData2.add(new Entry(i, 0));
        }
        // Glucose axis starts at 0..15; initDataChartBubble raises the top when readings exceed
        // 15.
        ChartBean chartBean = new ChartBean(15, 0, xString, yData2);
        bloodSugarChartView.addEntryFillBit(chartBean, 0, xString, 15, 0, 0);

        //活性胰岛素
        List<String> xString2 = new ArrayList<>();
        List<Entry> yData22 = new ArrayList<>();
        // Refilled because the loop above emptied xtimeZhengList; without this, get(0) would find
        // no element.
        getZhengTimeLsit();
        xString2.clear();
        yData22.clear();
        for (int i = 0; i < 60 * 7 + 1; i++) {
            if (i == 0 || i % 60 == 0) {
                xString2.add(xtimeZhengList.get(0));
                xtimeZhengList.remove(0);
            } else {
                xString2.add("");
            }
            yData22.add(new Entry(i, 0));
        }
        // IOB axis starts at -2..4, matching the minimum that initInsulinTrendChart uses later.
        ChartBean chartBean1 = new ChartBean(4, -2, xString2, yData22);
        yds1Chart.refreshData(chartBean1, false);

        //已输注胰岛素
        getZhengTimeLsit();
        List<String> xString3 = new ArrayList<>();
        List<Entry> yData3 = new ArrayList<>();
        xString3.clear();
        yData3.clear();
        for (int i = 0; i < 60 * 7 + 1; i++) {
            if (i == 0 || i % 60 == 0) {
                xString3.add(xtimeZhengList.get(0));
                xtimeZhengList.remove(0);
            } else {
                xString3.add("");
            }
            yData3.add(new Entry(i, 0));
        }
        ChartBean chartBean2 = new ChartBean(xString3, yData3);
        // Infusion axis: top 7, bottom -(max basal in whole units + 1), so negative basal
        // differences from getRate stay visible.
        yds2Chart.addEntry(chartBean2, 0, xString3, 7, -(int) (getMaxYIns() + 1));
        initCwater();
    }

    private void initCwater() {
        getZhengTimeLsit();
        List<String> xString = new ArrayList<>();
        xString.clear();
        List<Entry> yData = new ArrayList<>();
        //碳水图表
        for (int i = 0; i < 60 * 7 + 1; i++) {
            if ((i == 0 || i % 60 == 0)) {
                xString.add(xtimeZhengList.get(0));
                xtimeZhengList.remove(0);
            } else {
                xString.add("");
            }
            yData.add(new Entry(i, 0));
        }
        // Carb axis starts at 0..100 and the text shows a dash until initDataChartCwater computes
        // a peak.
        ChartBean chartBean = new ChartBean(100, 0, xString, yData);
        cwaterTxt.setText("碳水剩余量：-g >>");
        cwaterChart.refreshData(chartBean, false);
    }


    /**
     * Rebuilds the infusion chart in three series: 0 is a zero baseline drawn at once, 1 is bolus
     * records from the last hour onward, and 2 is the recorded basal rate minus the profile basal
     * for each past minute. Series 1 and 2 are filled by two independent requests, so either can
     * arrive first.
     */
    public void getInfusionList() {
        yds2Chart.clear();
        List<String> xString3 = new ArrayList<>();
        List<Entry> yData3 = new ArrayList<>();
        getZhengTimeLsit();
        xString3.clear();
        yData3.clear();
        for (int i = 0; i < 60 * 7 + 1; i++) {
            if (i == 0 || i % 60 == 0) {
                xString3.add(xtimeZhengList.get(0));
                xtimeZhengList.remove(0);
            } else {
                xString3.add("");
            }
            yData3.add(new Entry(i, 0));
        }
        ChartBean chartBean2 = new ChartBean(xString3, yData3);
        yds2Chart.addEntry(chartBean2, 0, xString3, 7, -(int) (getMaxYIns() + 1));

        UMstatisticsUtil.onEventData("data_chart_yds2", "加载了已输注胰岛素趋势图");
        interfaceMode.infusionList(new StringErrorCallback() {
            @Override
            protected void onSuccess(final String resultMsg) {

                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Empty bodies and empty-object JSON leave the baseline and total text
                        // unchanged.
                        if (resultMsg.equals("") || resultMsg.equals("[{}]") || resultMsg.equals("{}")) {
                            return;
                        }
                        List<InfusionBean> insulinBeanList = GsonUtil.jsonToArrayList(resultMsg, new TypeToken<List<InfusionBean>>() {
                        }.getType());
                        // The list order is reversed before use; the total and slot placement
                        // below do not depend on order, but a later record in the same minute
                        // overwrites an earlier one.
                        Collections.reverse(insulinBeanList);
                        List<String> xString = new ArrayList<>();
                        List<Entry> yData = new ArrayList<>();
                        getZhengTimeLsit();
                        // Label for xtimeZhengList.get(1) (the current whole hour) minus one hour,
                        // so labelStart + i minutes gives the HH:mm of slot i; unlike the
                        // baseline, this series labels every minute.
                        long labelStart = TimeUtils.string2Millis(xtimeZhengList.get(1), "HH:mm") - 60 * 60 * 1000;
                        //已输注胰岛素图表
                        for (int i = 0; i < 60 * 7 + 1; i++) {
                            if (i == 0 || i % 60 == 0) {
                                xString.add(xtimeZhengList.get(0));
                                xtimeZhengList.remove(0);
                            } else {
                                xString.add(TimeUtils.millis2String(labelStart + i * 1000 * 60, "HH:mm"));
                            }
                            yData.add(new Entry(i, 0));
                        }

                        // start is the whole hour before the current one, the same instant as
                        // fistTime, so minute offsets from it line up with chart indices.
                        int hour = Integer.parseInt(TimeUtils.getNowTimeString("HH:mm:ss").split(":")[0]);
                        //一小时内，值累加
                        Long start = TimeUtils.string2Millis(TimeUtils.getNowTimeString("yyyy-MM-dd") + " " + (hour) + ":00:00") - 60 * 60 * 1000;

                        List<InfusionBean> oneHourList = new ArrayList<>();
                        float yinzhi = 0f;
                        // yinzhi adds up every returned record, while only records at or after
                        // start go to the chart.
                        for (InfusionBean b : insulinBeanList) {
                            yinzhi += Float.parseFloat(b.getValue());

                            if (TimeUtils.string2Millis(b.getTime()) >= start) {
                                oneHourList.add(b);
                            }
                        }
                        // With a total of 0 the previous total text is left as it is.
                        if (yinzhi > 0) {
                            yds2Txt.setText("输注总量：" + CommonUtils.format2(yinzhi) + "U  >>");
                        }

                        //转成时间整点后的值
                        List<IntInsBean> tList = new ArrayList<>();
                        for (InfusionBean e : oneHourList) {
                            // Replaces the last two characters (the seconds) with "00", putting
                            // each record on its minute: at 10:xx, with start 09:00, a record at
                            // 09:37:42 becomes 09:37:00 → offset 37, and one at 10:12:05 → 72.
                            String dataString = e.getTime().substring(0, e.getTime().length() - 2) + "00";
                            long t = (TimeUtils.string2Millis(dataString) - start) / 1000 / 60;
                            tList.add(new IntInsBean(Integer.parseInt(t + ""), e.getValue()));
                        }

                        for (IntInsBean e : tList) {
                            float v = Float.parseFloat(e.getValue());
                            // The offset is used directly as the index into the 421 points; the
                            // point's value is set, not added.
                            yData.get(e.getT() + 0 * 60).setY(v);
                        }

                        ChartBean chartBean = new ChartBean(xString, yData);
                        // Series 1 on the same axis bounds as the baseline.
                        yds2Chart.addEntry(chartBean, 1, xString, 7, -(int) (getMaxYIns() + 1));

                    }
                });
            }

            @Override
            protected void onFailed(String resultMsg) {

            }
        });


        //已输注胰岛素
        interfaceMode.getFoundationrateList(new StringCallback() {
            @Override
            protected void onSuccess(String s) {
                // Basal records parsed here are passed to getRate for every minute; getRate trims
                // the list to its last 20 entries on the first call.
                List<BaseRateBean> baseRateBeans = new ArrayList<>();
                if (s.equals("") || s.equals("[{}]") || s.equals("{}")) {
                } else {
                    ArrayList<BaseRateBean> list = GsonUtil.jsonToArrayList(s, new TypeToken<List<BaseRateBean>>() {
                    }.getType());
                    Collections.reverse(list);
                    baseRateBeans.clear();
                    baseRateBeans.addAll(list);
                }
                int hour = Integer.parseInt(TimeUtils.getNowTimeString("HH:mm:ss").split(":")[0]);
                // Uses hour - 1 from the current time to start the window at the previous whole
                // hour, like fistTime.
                long start = TimeUtils.string2Millis(TimeUtils.getNowTimeString("yyyy-MM-dd") + " " + (hour - 1) + ":00:00");

                List<String> xString3 = new ArrayList<>();
                List<Entry> yData3 = new ArrayList<>();
                getZhengTimeLsit();
                xString3.clear();
                yData3.clear();
                double yMax = 0.0;
                for (int i = 0; i < 60 * 7 + 1; i++) {
                    long time = start + i * 1000 * 60;
                    // Profile basal for this minute's half-hour slot, in units (array value /
                    // 1000).
                    double yi = getBasalIndex(time);
                    if (yi >= yMax) {
                        yMax = yi;
                    }
                    if (i == 0 || i % 60 == 0) {
                        xString3.add(xtimeZhengList.get(0));
                        xtimeZhengList.remove(0);
                    } else {
                        xString3.add("");
                    }
                    // Each point is the recorded rate in effect minus the profile basal, and 0 for
                    // minutes after now; the double goes through a string to become a float.
                    yData3.add(new Entry(i, Float.parseFloat(getRate(time, yi, baseRateBeans) + "")));
                }
                ChartBean chartBean2 = new ChartBean(xString3, yData3);
                // Series 2 shares the axis bounds computed from the profile's maximum basal.
                yds2Chart.addEntry(chartBean2, 2, xString3, 7, -(int) (getMaxYIns() + 1));
            }
        });
    }

    /**
     * Redraws the glucose chart: 0 is a zero baseline, 1 is sensor readings merged with IOB
     * predictions, 2 is COB predictions, and 3 (added by getBloodsugarList at the end) is
     * fingertip readings. Clearing first ensures no series from an earlier draw remains.
     */
    private void initDataChartBubble() {
        bloodSugarChartView.clear();
        getZhengTimeLsit();
        List<String> xString2 = new ArrayList<>();
        List<Entry> yData2 = new ArrayList<>();
        for (int i = 0; i < 60 * 7 + 1; i++) {
            if (i == 0 || i % 60 == 0) {
                xString2.add(xtimeZhengList.get(0));
                xtimeZhengList.remove(0);
            } else {
                xString2.add("");
            }
            yData2.add(new Entry(i, 0));
        }
        ChartBean chartBean1 = new ChartBean(15, 0, xString2, yData2);
        bloodSugarChartView.addEntryFillBit(chartBean1, 0, xString2, 15, 0, 0);
        // Axis top for series 1 and 2; it only grows from 15, and COB values are not used to raise
        // it.
        int bloodMax = 15;
        if (bloodListData_trend_IOB.size() > 0 || bloodListData.size() > 0) {
            //渲染数据
            Logger.e("initDataChartBubble", "渲染血糖数据：旺旺数据和IOB预测数据");
            List<GlucoseData> datbaList = new ArrayList<>();
            datbaList.addAll(bloodListData);
            datbaList.addAll(bloodListData_trend_IOB);
            UMstatisticsUtil.onEventData("data_chart_boold", "加载了葡萄糖趋势图");
            getZhengTimeLsit();
            List<String> xString = new ArrayList<>();
            List<Entry> yData = new ArrayList<>();
            // Keys are HH:mm only, so each minute of the day holds one value; when a reading and a
            // prediction share a minute, the one added later (the prediction) wins.
            Map<String, Float> tempMap = new HashMap<>();
            for (GlucoseData b : datbaList) {
                float bloodNum = 0;
                try {
                    bloodNum = Float.parseFloat(b.getBgValueStr());
                    // The top grows to the ceiling of the highest value, e.g. a reading of 17.2
                    // gives bloodMax 18 and an axis top of 21.
                    if (bloodNum > bloodMax) {
                        bloodMax = (int) Math.ceil((double) bloodNum);
                    }
                } catch (Exception e) {
                    Logger.e("initDataChartBubble", b.getBgValueStr() + "");
                }

                tempMap.put(TimeUtils.millis2String(b.getRealDate(), "HH:mm"), bloodNum);
            }
            if (bloodMax < 15) {
                bloodMax = 15;
            }
            int nowIndex = 0;
            long now = System.currentTimeMillis();
            for (int i = 0; i < 60 * 7 + 1; i++) {
                String key = TimeUtils.millis2String(fistTime + i * 1000 * 60, "HH:mm");
                // nowIndex becomes the index of the first minute later than now. It stays 0 if the
                // whole window is already past, and is passed on to addEntryIob.
                if (fistTime + i * 1000 * 60 > now && nowIndex == 0) {
                    nowIndex = i;
                }
                if (i == 0 || i == 60 * 7) {
                    xString.add("");
                } else {
                    xString.add(key);
                }
                if (tempMap.containsKey(key)) {
                    // x runs from 1 to 421 (list size + 1), one more than the slot index i used
                    // for the labels and for nowIndex.
                    yData.add(new Entry(yData.size() + 1, tempMap.get(key)));
                } else {
                    yData.add(new Entry(yData.size() + 1, 0));
                }
            }
            ChartBean chartBean = new ChartBean(bloodMax, 0, xString, yData);
            // Axis top is bloodMax + 3 so the highest point has headroom; nowIndex tells the chart
            // where past data ends and prediction begins.
            bloodSugarChartView.addEntryIob(chartBean, 1, xString, bloodMax + 3, 0, nowIndex);

            if (bloodListData.size() > 0) {
                // The last element of bloodListData is taken as the current reading.
                bloodTxt.setText(bloodListData.get(bloodListData.size() - 1).getBgValueStr() + "");
                // The glucose panel replaces the add-device panel only while the sensor connection
                // flag is set and the panel is not already shown.
                if (GuiJiUtil.isGuiJiConnect && xuetangView.getVisibility() != View.VISIBLE) {
                    xtyView.setVisibility(View.GONE);
                    xuetangView.setVisibility(View.VISIBLE);
                }
            }
        }


        // COB predictions are drawn on their own series with the same axis top; their window and
        // key logic repeat the block above.
        if (bloodListData_trend_COB.size() > 0) {
            Logger.e("initDataChartBubble", "渲染血糖数据：COB预测数据");
            List<GlucoseData> datbaList = new ArrayList<>();
            datbaList.addAll(bloodListData_trend_COB);
            UMstatisticsUtil.onEventData("data_chart_boold", "加载了葡萄糖趋势图");
            getZhengTimeLsit();
            List<String> xString = new ArrayList<>();
            List<Entry> yData = new ArrayList<>();
            Map<String, Float> tempMap = new HashMap<>();
            for (GlucoseData b : datbaList) {
                float bloodNum = 0;
                try {
                    bloodNum = Float.parseFloat(b.getBgValueStr());
                } catch (Exception e) {
                    Logger.e("initDataChartBubble", b.getBgValueStr() + "");
                }
                tempMap.put(TimeUtils.millis2String(b.getRealDate(), "HH:mm"), bloodNum);
            }
            int nowIndex = 0;
            long now = System.currentTimeMillis();
            for (int i = 0; i < 60 * 7 + 1; i++) {
                String key = TimeUtils.millis2String(fistTime + i * 1000 * 60, "HH:mm");
                if (fistTime + i * 1000 * 60 > now && nowIndex == 0) {
                    nowIndex = i;
                }
                if (i == 0 || i == 60 * 7) {
                    xString.add("");
                } else {
                    xString.add(key);
                }
                if (tempMap.containsKey(key)) {
                    yData.add(new Entry(yData.size() + 1, tempMap.get(key)));
                } else {
                    yData.add(new Entry(yData.size() + 1, 0));
                }
            }
            ChartBean chartBean = new ChartBean(bloodMax, 0, xString, yData);
            bloodSugarChartView.addEntryCob(chartBean, 2, xString, bloodMax + 3, 0, 0);
        }
        if (bloodListData_trend_IOB.size() > 0) {
            // The text shows the last IOB prediction, i.e. the end of the predicted curve.
            blood2Txt.setText("最终" + bloodListData_trend_IOB.get(bloodListData_trend_IOB.size() - 1).getBgValueStr() + "毫摩尔/升");
        }


        // The fingertip series is requested on every redraw, so it is drawn again after the clear
        // above.
        getBloodsugarList();

    }


    /**
     * Draws insulin on board: values are keyed by HH:mm and placed into the 421 minute slots from
     * fistTime. The text shows the first value found in the window, scanning from the earliest
     * minute.
     */
    private void initInsulinTrendChart(List<InsulinTrendData> datbaList) {
        UMstatisticsUtil.onEventData("data_chart_yds1", "加载了活性胰岛素趋势图");
        getZhengTimeLsit();
        List<String> xString2 = new ArrayList<>();
        List<Entry> yData2 = new ArrayList<>();
        Map<String, Object> tempMap = new HashMap<>();
        for (InsulinTrendData b : datbaList) {
            tempMap.put(TimeUtils.millis2String(b.getTime(), "HH:mm"), b.getIob());
        }
        String insulinX = "-";
        String key = "";
        float yMax = 0;
        for (int i = 0; i < 60 * 7 + 1; i++) {
            key = TimeUtils.millis2String(fistTime + i * 1000 * 60, "HH:mm");
            if (i == 0 || i == 60 * 7) {
                xString2.add("");
            } else {
                xString2.add(key);
            }

            if (tempMap.containsKey(key)) {
                float yi = Float.parseFloat(tempMap.get(key) + "");
                yData2.add(new Entry(yData2.size() + 1, yi));
                // insulinX is only set once, so the text holds the earliest in-window value, not
                // the latest.
                if (insulinX.equals("-")) {
                    insulinX = tempMap.get(key) + "";
                }
                if (yi > yMax) {
                    yMax = yi;
                }

            } else {
                yData2.add(new Entry(yData2.size() + 1, 0));
            }
        }
        // The axis top is at least 4, and otherwise the peak plus 4: a peak of 2.3 gives 4, a peak
        // of 5.2 gives 9.2 and then ceil gives 10.
        if (yMax < 4) {
            yMax = 4;
        } else {
            yMax = yMax + 4;
        }
        // The bottom stays at -2, the same as the empty chart from paddingChart.
        ChartBean chartBean1 = new ChartBean((int) Math.ceil(yMax), -2, xString2, yData2);
        yds1Chart.refreshData(chartBean1, true);
        yds1Txt.setText(insulinX + "U");
    }


    /**
     * Turns each meal record into a remaining-carbs curve and adds the curves up per minute. A
     * meal contributes only to minutes that are both after the meal and not before now; past
     * minutes stay 0, so the curve starts at the present.
     */
    private void initDataChartCwater(List<BehaviorBean> behaviorBeanList) {
        UMstatisticsUtil.onEventData("data_chart_cwater", "加载了活性碳水化合物趋势图");
        List<Entry> cwaterList = new ArrayList<>();
        getZhengTimeLsit();
        List<String> xString = new ArrayList<>();
        // One label per point, however many meals there are.
        for (int i = 0; i < 60 * 7 + 1; i++) {
            cwaterList.add(new Entry(i, 0));
            xString.add(TimeUtils.millis2String(fistTime + i * 1000 * 60, "HH:mm"));
        }
        float yMax = 0;
        // The window starts where the labels do, an hour before the current whole hour (at 0:xx,
        // 23:00 of the day before).
        long start = fistTime;

        for (BehaviorBean be : behaviorBeanList) {
            // Meal time in epoch ms; getTotal and getDuration are parsed again for every minute.
            long utime = CommonUtils.getTimeTemp(be.getTime());
            CWaterBean cWaterBean = GsonUtil.getModel(be.getData(), CWaterBean.class);
            for (int i = 0; i < 60 * 7 + 1; i++) {
                long time = start + i * periodCW;
                float yStar = Float.parseFloat(cWaterBean.getTotal());
                float yRate = Float.parseFloat(cWaterBean.getDuration());
                // speed is minutes per gram derived from the meal's duration and total: total 60,
                // duration 30 gives 30 * 1.5 * 60 / 60 = 45.
                double speed = yRate * 1.5 * 60 / yStar;
                if (time >= utime && time >= System.currentTimeMillis()) {
                    // For the first two minutes after the meal the full total remains; after that
                    // one gram is taken off per speed minutes, counting from one minute after the
                    // meal.
                    if (utime + 2 * periodCW - time <= 0) {
                        // Elapsed time is divided as longs, so it counts whole minutes before the
                        // division by speed: 91 minutes after a 60 g meal with speed 45 gives (91
                        // − 1) / 45 = 2 g eaten, so 58 g.
                        yStar = (float) (yStar - ((time - utime - periodCW) / (perMinute) / speed));
                    }
                } else {
                    // Minutes before the meal or before now contribute nothing; negative
                    // remainders are clipped to 0 just below.
                    yStar = 0;
                }
                if (yStar < 0) {
                    yStar = 0;
                }
                Entry entry = cwaterList.get(i);
                // Meals add up minute by minute. yMax keeps the peak, which is shown in the text
                // and sets the axis top to ceil(yMax) + 50.
                float yi = entry.getY() + yStar;
                if (yi >= yMax) {
                    yMax = yi;
                }
                entry.setY(yi);
            }
        }


        cwaterTxt.setText("碳水剩余量：" + CommonUtils.format2(yMax) + "g >>");
        // Axis top is the peak sum rounded up plus 50, e.g. a 58 g peak gives 108.
        ChartBean chartBean1 = new ChartBean((int) (Math.ceil(yMax) + 50), 0, xString, cwaterList);
        cwaterChart.refreshData(chartBean1, true);

    }


    /**
     * 获取碳水历史
     */
    private void getCwater() {
        // Loads today's meal records only; an empty body resets the chart to the zero baseline and
        // a dash in the text.
        String today = TimeUtils.getNowTimeString("yyyy-MM-dd");
        interfaceMode.getBehaviorCwaterList(today, today, new StringCallback() {
            @Override
            protected void onSuccess(String s) {
                if (s.equals("")) {
                    initCwater();
                    return;
                }
                List<BehaviorBean> behaviorBeanList = GsonUtil.jsonToArrayList(s, new TypeToken<List<BehaviorBean>>() {
                }.getType());
                initDataChartCwater(behaviorBeanList);
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCwater(NoticeEvent event) {
        // Only type 1 notices reload carbs; other types are ignored here.
        if (event.getType() == 1) {
            getCwater();
        }
    }


    //血糖
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBubble(Per5MinuteDataEvent event) {
        // Only type 2 events with data replace the readings; the list is replaced whole, not
        // merged.
        if (event.getType() == 2 && event.getmData() != null) {
            bloodListData.clear();
            bloodListData.addAll(event.getmData());
            initDataChartBubble();
        }
    }

    //iob 血糖预测
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBloodSugarTrend(BgReadingTrendDataEvent event) {
        // Rebuilds both prediction lists from the event, uploads them, and redraws. An exception
        // is logged and stops the rebuild, so the lists can be left partly filled with no redraw.
        try {
            bloodListData_trend_IOB.clear();
            bloodListData_trend_COB.clear();
            GlucoseData b;
            List<BloodsugerRequestBean> bloodsugerRequestBeans = new ArrayList<>();
            for (BgReading bg : event.getBgReadingArrayList()) {
                b = new GlucoseData();
                // The raw value is clamped to 40..500 before BubbleUtil formats it, so extreme
                // predictions are drawn at the clamp bounds.
                if (bg.value < 40) bg.value = 40;
                if (bg.value > 500) bg.value = 500;
                b.setBgValueStr(BubbleUtil.unitized_string(bg.value, false));
                b.setRealDate(bg.date);//时间
                // A reading flagged as both IOB and COB goes into both lists (as the same object)
                // and produces two upload entries, one with each field filled.
                if (bg.isIOBPrediction) {
                    bloodListData_trend_IOB.add(b);
                    bloodsugerRequestBeans.add(new BloodsugerRequestBean(TimeUtils.millis2String(b.getRealDate()), b.getBgValueStr(), ""));
                }
                if (bg.isCOBPrediction) {
                    bloodListData_trend_COB.add(b);
                    bloodsugerRequestBeans.add(new BloodsugerRequestBean(TimeUtils.millis2String(b.getRealDate()), "", b.getBgValueStr()));
                }
            }
            // The upload is sent with a null callback, so its result is not handled here.
            interfaceMode.predbloodsugarSave(bloodsugerRequestBeans, null);
            Log.e("akuy_getBloodSugarTrend", "返回预测数据");
            initDataChartBubble();
        } catch (Exception e) {
            Log.e("akuy_getBloodSugarTrend", e.getMessage());
        }


    }

    //胰岛素trance
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getInsulinTrend(InsulinTrendDataEvent event) {
        try {
            // The trend is cached before drawing so later refresh events can redraw it, then
            // uploaded with each IOB value as an InfusionBean.
            ArrayList<InsulinTrendData> insulinTrendData = event.getInsulinTrendData();
            insulinTrendList.clear();
            insulinTrendList.addAll(insulinTrendData);
            initInsulinTrendChart(insulinTrendData);
            List<InfusionBean> infusionBeans = new ArrayList<>();
            for (InsulinTrendData e : insulinTrendData) {
                infusionBeans.add(new InfusionBean(TimeUtils.millis2String(e.getTime()), e.getIob() + ""));
            }
            interfaceMode.activeInfusionSave(infusionBeans, null);
        } catch (Exception e) {
            Log.e("akuy_getInsulinTrend", e.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBloodAdjust(BloodAdjustEvent event) {
        // Applies an adjusted value to the latest reading. Requires a non-empty bloodListData and
        // a userDataBean loaded by onResume, since both are read without checks.
        bloodTxt.setText(event.getValue() + "");
        if (GuiJiUtil.isGuiJiConnect && xuetangView.getVisibility() != View.VISIBLE) {
            xtyView.setVisibility(View.GONE);
            xuetangView.setVisibility(View.VISIBLE);
        }

        // The upload uses the timestamp of the current last reading with the adjusted value.
        GlucoseData g = bloodListData.get(bloodListData.size() - 1);
        List<BloodsugerRequestBean> list = new ArrayList<>();
        list.add(new BloodsugerRequestBean(TimeUtils.millis2String(g.getRealDate()), event.getValue() + "", ""));
        new InterfaceMode(null).saveBloodsugar(list, null);

        // The adjustment is written to the last entry of the list stored per phone number, which
        // then replaces bloodListData so the chart shows it.
        List<GlucoseData> blood = SPUtils.getBloodData(userDataBean.getPhone());
        blood.get(blood.size() - 1).setBgValueStr(event.getValue() + "");
        SPUtils.setBloodData(userDataBean.getPhone(), GsonUtil.getJson(blood));
        bloodListData.clear();
        bloodListData.addAll(blood);
        initDataChartBubble();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getInsulinOk(InfusionOkEvent event) {
        try {
            if (!(event instanceof InfusionOkEvent)) return;
            // Any exception while reloading is caught and dropped.
            getInfusionList();
        } catch (Exception e) {

        }

    }

    //重新渲染图表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getReshData(ReshDataEvent reshDataEvent) {
        // Redraws glucose at once; IOB is redrawn only if a trend has been received, and infusions
        // are fetched again.
        initDataChartBubble();
        if (insulinTrendList.size() > 0) {
            initInsulinTrendChart(insulinTrendList);
        }
        getInfusionList();
    }

    private void getBloodsugarList() {
        // Fetches today's fingertip readings and draws them as series 3 with a fixed 0..15 axis;
        // an empty body or an exception leaves the series undrawn.
        interfaceMode.getBloodsugarList(TimeUtils.getNowTimeString("yyyy-MM-dd"),
                TimeUtils.getNowTimeString("yyyy-MM-dd"), new StringCallback() {
                    @Override
                    protected void onSuccess(String s) {
                        if (s.equals("")) {
                            return;
                        }

                        List<BloodRecordBean> recordBeanList = GsonUtil.jsonToArrayList(s, new TypeToken<List<BloodRecordBean>>() {
                        }.getType());

                        try {
                            getZhengTimeLsit();
                            List<String> xString = new ArrayList<>();
                            List<Entry> yData = new ArrayList<>();

                            Map<String, Float> tempMap = new HashMap<>();
                            for (BloodRecordBean b : recordBeanList) {
                                float meter = 0;
                                try {
                                    // An unparseable reading becomes 0, which draws as an empty
                                    // slot.
                                    meter = Float.parseFloat(b.getMeter());
                                } catch (Exception e) {

                                }
                                // Record times must match yyyy-MM-dd HH:mm:ss; only HH:mm is kept
                                // as the key, so readings in the same minute overwrite each other.
                                long time = TimeUtils.string2Millis(b.getTime(), "yyyy-MM-dd HH:mm:ss");
                                tempMap.put(TimeUtils.millis2String(time, "HH:mm"), meter);
                            }

                            String key = "";
                            for (int i = 0; i < 60 * 7 + 1; i++) {
                                key = TimeUtils.millis2String(fistTime + i * 1000 * 60, "HH:mm");
                                if (tempMap.containsKey(key)) {
                                    yData.add(new Entry(yData.size() + 1, tempMap.get(key)));
                                } else {
                                    yData.add(new Entry(yData.size() + 1, 0));
                                }
                                if (i == 0 || i == 60 * 7) {
                                    xString.add("");
                                } else {
                                    xString.add(key);
                                }

                            }

                            if (yData.size() <= 0) {
                                return;
                            }
                            ChartBean chartBean = new ChartBean(15, 0, xString, yData);
                            bloodSugarChartView.addEntryFingertipBlood(chartBean, 3, xString, 15, 0);
                        } catch (Exception e) {
                            Log.e("akuy_e", e.getMessage());
                        }
                    }
                });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPumpInfusion(InfusionPumpEvent event) {
        // Stored even when nothing is delivered, so the stop button always refers to the latest
        // pump event.
        pumpEvent = event;
        // A non-positive amount only updates the text; no countdown starts and the infusing view
        // is left as it is.
        if (Float.parseFloat(event.getValue()) <= 0) {
            bengTxt.setText("0单位");
            return;
        }

        int sTime = 0;
        float vOne = 0;
        //如果输注时长为空，则默认为180U/h的速度
        if (CommonUtils.isEmpty(event.getDuration()) || event.getDuration().equals("0")) {
            // Without a duration, the rate is 180 U/h: 9 U gives 9 / 180 * 3600 = 180 s at 3 / 60
            // = 0.05 U per second. The int cast truncates, so 0.4 U gives 8 s.
            sTime = (int) (Float.parseFloat(event.getValue()) / 180 * 60 * 60);
            vOne = 3f / 60;
        } else {
            // With a duration in minutes, the rate is spread evenly: 6 U over 10 gives 600 s at
            // 0.01 U per second.
            sTime = Integer.parseInt(event.getDuration()) * 60;
            vOne = Float.parseFloat(event.getValue()) / sTime;
        }
        infusioningView.setVisibility(View.VISIBLE);
        // Any running countdown is cancelled first so two timers never update the same views.
        if (null != timerPump) {
            timerPump.cancel();
            timerPump = null;
        }
        // Ticks every 1000 ms for sTime seconds, passing the per-second amount and the event to
        // the timer.
        timerPump = new PumpCountDownTimer(infusioningView, infusionTxt, bengTxt, vOne, event, sTime * 1000, 1000);
        timerPump.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips reloading when resumed within 3 s of the last reload. lastLoadTime starts at 0, so
        // the first resume always loads.
        if (System.currentTimeMillis() - lastLoadTime < 3000) {
            return;
        }
        // Marked before loading, so a resume during the reload itself is also skipped.
        lastLoadTime = System.currentTimeMillis();

        userDataBean = MMKUtils.getUserdata();
        // Basal profile is reloaded on each resume; getMaxYIns and getBasalIndex read it.
        baslArray = AppUtils.getBasalArray(userDataBean);
        getCwater();
        // Mode 1 shows the insulin sections and loads infusions. Other modes hide them, and mode 3
        // also hides the glucose sections; carbs are loaded in every mode.
        if (userDataBean.getModekind() == 1) {
            yds1View.setVisibility(View.VISIBLE);
            yds2View.setVisibility(View.VISIBLE);
            ydsbengView.setVisibility(View.VISIBLE);
            bloodView.setVisibility(View.VISIBLE);
            bhView.setVisibility(View.VISIBLE);
            getInfusionList();
        } else {
            yds1View.setVisibility(View.GONE);
            yds2View.setVisibility(View.GONE);
            ydsbengView.setVisibility(View.INVISIBLE);
            if (userDataBean.getModekind() == 3) {
                bhView.setVisibility(View.GONE);
                bloodView.setVisibility(View.GONE);
            } else {
                bhView.setVisibility(View.VISIBLE);
                bloodView.setVisibility(View.VISIBLE);
            }
        }
        // The ring uses the first background only when both the mode and the mode state are 1.
        if (userDataBean.getModekind() == 1 && userDataBean.getModestate() == 1) {
            huanView.setBackgroundResource(R.mipmap.home_circle);
        } else {
            huanView.setBackgroundResource(R.mipmap.home_circle2);
        }
        // Either a stored glucose device or a live sensor connection shows the glucose panel in
        // place of the add-device panel.
        if (!CommonUtils.isEmpty(userDataBean.getDevice1()) || GuiJiUtil.isGuiJiConnect) {
            xtyView.setVisibility(View.GONE);
            xuetangView.setVisibility(View.VISIBLE);
        } else {
            xtyView.setVisibility(View.VISIBLE);
            xuetangView.setVisibility(View.GONE);
        }
        // A stored pump device shows the pump panel in place of the add-device panel.
        if (!CommonUtils.isEmpty(userDataBean.getDevice2())) {
            ydsView.setVisibility(View.GONE);
            bengView.setVisibility(View.VISIBLE);
        } else {
            ydsView.setVisibility(View.VISIBLE);
            bengView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the 8 axis labels and fistTime from the current hour. Labels past 23 wrap, e.g. at
     * 21:xx they read 21:00, 22:00, 23:00, 0:00, 1:00, 2:00.
     */
    private void getZhengTimeLsit() {
        xtimeZhengList.clear();
        int hour = Integer.parseInt(TimeUtils.getNowTimeString("HH:mm:ss").split(":")[0]);
        xtimeZhengList.add("");
        xtimeZhengList.add(hour + ":00");
        xtimeZhengList.add(hour + 1 >= 24 ? hour + 1 - 24 + ":00" : hour + 1 + ":00");
        xtimeZhengList.add(hour + 2 >= 24 ? hour + 2 - 24 + ":00" : hour + 2 + ":00");
        xtimeZhengList.add(hour + 3 >= 24 ? hour + 3 - 24 + ":00" : hour + 3 + ":00");
        xtimeZhengList.add(hour + 4 >= 24 ? hour + 4 - 24 + ":00" : hour + 4 + ":00");
        xtimeZhengList.add(hour + 5 >= 24 ? hour + 5 - 24 + ":00" : hour + 5 + ":00");
        xtimeZhengList.add("");
        String today = TimeUtils.getNowTimeString("yyyy-MM-dd");
        String nowTimeString = today + " " + hour + ":00:00";
        // The timestamp needs a two-digit hour to parse, so hours below 10 get a leading zero; the
        // axis labels keep single digits.
        if (hour < 10) {
            nowTimeString = today + " 0" + hour + ":00:00";
        }
        // One hour before the current whole hour; at 0:xx this is 23:00 of the previous day.
        fistTime = TimeUtils.string2Millis(nowTimeString) - 60 * 60 * 1000;
    }


    /**
     * 基础速率
     */
    int[] baslArray = null;

    /**
     * Maps a time to one of 48 half-hour slots of the basal profile and returns that rate in
     * units; with no profile it returns 0.
     */
    public double getBasalIndex(long time) {
        if (baslArray == null) {
            return 0;
        }
        int index = 0;
        String[] timeString = TimeUtils.millis2String(time, "HH:mm:ss").split(":");
        // The slot is hour * 2 plus 1 from minute 30 onward: 13:45 gives 27, 13:10 gives 26; a
        // stored value of 850 gives 0.85.
        if (Integer.parseInt(timeString[1]) >= 30) {
            index = Integer.parseInt(timeString[0]) * 2 + 1;
        } else {
            index = Integer.parseInt(timeString[0]) * 2;
        }
        return baslArray[index] / 1000.0;
    }


    /**
     * Returns the recorded rate in effect at time minus the profile basal basl. Future times and
     * an empty record list both give 0.
     */
    public double getRate(long time, double basl, List<BaseRateBean> baseRateBeans) {
        if (time > System.currentTimeMillis()) {
            return 0;
        }
        if (baseRateBeans == null || baseRateBeans.size() == 0) {
            return 0;
        }

        // Keeps only the last 20 records by removing from the front of the caller's list, so the
        // list passed in is changed and later calls see the shorter list.
        while (true) {
            if (baseRateBeans.size() > 20) {
                baseRateBeans.remove(0);
            } else {
                break;
            }
        }
        int index = 0;
        // Picks the highest index whose record time is before time; when none is earlier, index 0
        // is used.
        for (int i = 0; i < baseRateBeans.size(); i++) {
            if (time > TimeUtils.string2Millis(baseRateBeans.get(i).getTime())) {
                index = i;
            }
        }
        double rate = Double.parseDouble(baseRateBeans.get(index).getValue());
        return rate - basl;
    }


    /**
     * Largest basal value in whole units, used for the infusion chart's lower bound. It loads the
     * profile if missing and otherwise uses 48 zeros, so it always returns a number.
     */
    private double getMaxYIns() {
        if (baslArray == null) {
            baslArray = AppUtils.getBasalArray(userDataBean);
        }
        if (baslArray == null) {
            baslArray = new int[48];
            for (int i = 0; i < 48; i++) {
                baslArray[i] = 0;
            }
        }
        int max = 0;
        for (int i : baslArray) {
            if (i >= max) {
                max = i;
            }
        }
        // Integer division truncates: a maximum of 1850 gives 1, so the chart's bottom is -(1 + 1)
        // = -2.
        return max / 1000;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshDataWithUI(RefreshCarbViewEvent event) {
        // Redraws IOB from the cached trend and reloads infusions and carbs; glucose is not
        // redrawn here.
        if (insulinTrendList.size() > 0) {
            initInsulinTrendChart(insulinTrendList);
        }
        getInfusionList();
        getCwater();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshFibgertipBlood(RefreshFingertipBloodEvent event) {
        // A full glucose redraw, which ends by fetching fingertip readings again.
        initDataChartBubble();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getAlarmEvent(AlarmEvent event) {
        // Each alarm replaces the banner text and shows the banner, even if the user closed it
        // earlier.
        alarmTxt.setText(event.getMsg());
        alarmView.setVisibility(View.VISIBLE);
    }


}
