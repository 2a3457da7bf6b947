/*
 * Runs a long-lived foreground service that ties Bubble readings, pump commands and loop runs
 * together through EventBus. onCreate registers for events, holds a partial wake lock, enters the
 * foreground, creates the shared ApsCore if absent, loads the pump helper and infusion data, and
 * five seconds later connects the Bubble device named in the stored user record. Readings are
 * alarmed on and uploaded, while autosens-finished and carb events start a loop invoke on a worker
 * thread, gated by the shared lastBgTriggeredRun date. Loop output arrives as
 * EventOpenAPSUpdateGui and becomes a pump temporary basal plus a saved basal record. A binding to
 * MyService2 is renewed on each start and after it disconnects, and onDestroy tears down, then
 * sends a KeepAliveReceiver broadcast and calls ExtensionsKt.startForegroundService.
 */
package xin.yue.ailslet.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.MA.EventOpenAPSUpdateGui;
import com.pelnevio.core.data.NSSgv;
import com.pelnevio.core.db.BgReading;
import com.pelnevio.core.db.DatabaseHelper;
import com.pelnevio.core.event.AddCobEvent;
import com.pelnevio.core.events.EventNewBG;
import com.pelnevio.core.iob.event.EventAutosensCalculationFinished;
import com.pelnevio.core.iob.event.EventAutosensCalculationFinishedAMA;
import com.pelnevio.core.loop.LoopPlugin;
import com.pelnevio.core.utils.DateUtil;
import com.pelnevio.core.utils.LocalProfile;
import com.pelnevio.core.utils.Loggs;
import com.pelnevio.core.utils.RoundOther;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import xin.yue.ailslet.IMyAidlInterface;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.activity.MainActivity;
import xin.yue.ailslet.application.AILsletApp;
import xin.yue.ailslet.bean.BaseRateBean;
import xin.yue.ailslet.bean.BloodsugerRequestBean;
import xin.yue.ailslet.bean.TestBloodData;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.bean.bubble.GlucoseData;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.event.BubbleConnectEvent;
import xin.yue.ailslet.event.BubbleOkEvent;
import xin.yue.ailslet.event.Per5MinuteDataEvent;
import xin.yue.ailslet.event.PumpCommandEvent;
import xin.yue.ailslet.event.PumpConnectEvent;
import xin.yue.ailslet.event.ReBubbleConnectEvent;
import xin.yue.ailslet.event.RefreshCarbViewEvent;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.AlarmUtil;
import xin.yue.ailslet.util.AppUtils;
import xin.yue.ailslet.util.ApsUtil;
import xin.yue.ailslet.util.BubbleUtil;
import xin.yue.ailslet.util.GsonUtil;
import com.zenlator.library.Logger;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.PumpUtil;
import xin.yue.ailslet.util.SPUtils;
import com.zenlator.library.ThreadUtil;
import xin.yue.ailslet.util.TimeUtils;

public class MyService extends Service {

    /**
     * The binding currently in use; bindService swaps it, and a Connection acts on a disconnect
     * only while it is still the one stored here.
     */
    private Connection connection;
    private MyBinder myBinder;
    private Timer timer;
    private int logInt;
    /**
     * Static so other classes can read it: "-1" after a duration-0 command, otherwise the rounded
     * rate string of the last temporary basal sent with a positive duration.
     */
    public static String basetemporary = "-1";
    private PumpUtil pumpUtil;   //泵控制指令

    private BubbleUtil bubbleUtil;   //初始化日日蓝牙

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same MyBinder instance created in onCreate.
        return myBinder;
    }

    /**
     * BIND_AUTO_CREATE makes the system create MyService2 if it is not running. Each call unbinds
     * and replaces the stored Connection.
     */
    private void bindService() {
        if (connection != null) {
            // Cleared first, so the old connection's disconnect callback finds itself replaced.
            Connection old = connection;
            connection = null;
            unbindService(old);
        }
        connection = new Connection();
        Intent intent = new Intent(this, MyService2.class);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Nothing happens on connect; the binding is used only for its disconnect callback.
     */
    class Connection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // A live connection puts this service back in the foreground and rebinds, so a
            // MyService2 that went away is brought back.
            if (connection != this) return;
            startMyService();
            bindService();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request rebinds; super returns the platform's sticky default, so the system
        // may recreate this service after killing it.
        bindService();
        return super.onStartCommand(intent, flags, startId);
    }

    private PowerManager pm;
    private PowerManager.WakeLock wl;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("akuy_xx", "oncreate");
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        pm = (PowerManager) AILsletApp.getAppContext().getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running with the screen off; acquire() without a
        // timeout holds it until released.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myservice");
        wl.acquire();

        myBinder = new MyBinder();
        // Called early because a service started through startForegroundService on Android 8+ must
        // call startForeground soon after starting.
        startMyService();

        // ApsCore lives on AILsletApp and survives service restarts; one is built only when none
        // exists.
        if (AILsletApp.apsCore == null) {
            AILsletApp.apsCore = new ApsCore(AILsletApp.getAppContext());
        }


        LoadPump();
        // The Handler uses the looper of the thread running onCreate, the main thread, so
        // LoadBubble runs there after 5000 ms; until then bubbleUtil is null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadBubble();
            }
        }, 5000);
        LoadInfusion();
    }

    private void LoadInfusion() {
        ApsUtil.LoadData();
    }

    private void LoadPump() {
        // AILsletApp.topActivity must be a BaseActivity or null, or the cast throws
        // ClassCastException.
        pumpUtil = PumpUtil.getInstance((BaseActivity) AILsletApp.topActivity);
    }

    public void LoadBubble() {
        // bubbleUtil is assigned before the user check, so later handlers have an instance even
        // when no user is stored.
        bubbleUtil = BubbleUtil.getInstance(getApplicationContext());
        UserDataBean userdataBean = MMKUtils.getUserdata();
        if (userdataBean == null) {
            return;
        }
        String device1 = userdataBean.getDevice1();
        Logger.e("MyService", "" + device1);
        if (device1 != null && !device1.equals("")) {
            // The fifth underscore-separated field is the id passed to Connect, so "a_b_c_d_X"
            // connects "X"; device1 needs at least five fields or split[4] throws.
            String[] split = device1.split("_");
            bubbleUtil.Connect(split[4]);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPumpCommand(PumpCommandEvent event) {
        String value = event.getValue();
        String time = event.getTime();
        String in_id = event.getIn_id();
        // Passes value, time and in_id through unchanged; pumpUtil comes from LoadPump, which
        // onCreate runs first.
        pumpUtil.configurePump(value, time, in_id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getApsPumpCommand(EventOpenAPSUpdateGui event) {
        // Either failed check ends with a toast only: a mode state of 0, or ApsUtil.check
        // returning false.
        if (MMKUtils.getUserdata().getModestate() == 0) {
            ToastUtils.s(AILsletApp.getAppContext(), "闭环未开启");
            return;
        }
        if (!ApsUtil.check()) {
            ToastUtils.s(AILsletApp.getAppContext(), "胰岛素泵未绑定");
            return;
        }
        try {
            Logger.e("AMA算法", "getApsPumpCommand_" + event.toString());
            if (event.getDuration() > 0) {
                // Positive duration: the rate is rounded to a step of 0.001 and kept in
                // basetemporary; the pump gets 60 times the duration, so 30 becomes 1800, while
                // the saved record keeps the plain "30".
                double roundTo = RoundOther.INSTANCE.roundTo(event.getRate(), 0.001);
                basetemporary = "" + roundTo;
                pumpUtil.setTemporaryBasal(basetemporary, 60 * event.getDuration(), true);
                List<BaseRateBean> rateBeans = new ArrayList<>();
                rateBeans.add(new BaseRateBean(TimeUtils.getNowTimeString(), basetemporary, "" + event.getDuration()));
                // RefreshCarbViewEvent is posted only from onSuccess, so the shown basal refreshes
                // after the server replies.
                new InterfaceMode(null).foundationrateSave(rateBeans, new StringCallback() {
                    @Override
                    protected void onSuccess(String req) {
                        Logger.e("AMA算法", "保存基础率接口返回：" + req);
                        //刷新页面上的基础率数据
                        EventBus.getDefault().post(new RefreshCarbViewEvent());
                    }
                });
            } else if (event.getDuration() == 0) {
                // Duration 0 resets basetemporary, sends a zero value with duration 0, and saves
                // the profile basal for the current time with a fixed "30"; duration -1 only
                // refreshes the view, and other negative values do nothing.
                basetemporary = "-1";
                pumpUtil.setTemporaryBasalReal("" + 0, event.getDuration());
                List<BaseRateBean> rateBeans = new ArrayList<>();
                double basalIndex = AppUtils.getBasalIndex(System.currentTimeMillis());
                Logger.e("AMA算法", "保存基础率：" + basalIndex);
                rateBeans.add(new BaseRateBean(TimeUtils.getNowTimeString(), String.valueOf(basalIndex), "30"));
                new InterfaceMode(null).foundationrateSave(rateBeans, new StringCallback() {
                    @Override
                    protected void onSuccess(String req) {
                        Logger.e("AMA算法", "保存基础率接口返回：" + req);
                        //刷新页面上的基础率数据
                        EventBus.getDefault().post(new RefreshCarbViewEvent());
                    }
                });

            } else if (event.getDuration() == -1) {
                //刷新页面上的基础率数据
                EventBus.getDefault().post(new RefreshCarbViewEvent());
            }

        } catch (Exception e) {
            // Any exception from rounding, pump calls or upload setup is logged and swallowed;
            // basetemporary keeps whatever was set before the throw.
            Logger.e("AMA算法", "临时基础率设置异常：" + e.getMessage());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBubbleConnect(BubbleConnectEvent event) {
        // Codes: 1 shows dialog type 1, calls dtaiConnect and stops reconnecting; 3 shows type 2
        // and starts reconnecting; 2 reconnects with no dialog; 4 reloads via LoadBubble; 5
        // disconnects. Other codes are ignored.
        if (event.getConnect() == 1) {
            ShowDialogBubble(1);
            AlarmUtil.dtaiConnect();
            ApsUtil.StopReConnectBubble();
        } else if (event.getConnect() == 3) {
            ShowDialogBubble(2);
            ApsUtil.ReConnectBubble();
        } else if (event.getConnect() == 4) {
            LoadBubble();
        } else if (event.getConnect() == 2) {
            ApsUtil.ReConnectBubble();
        } else if (event.getConnect() == 5) {
            // Depends on LoadBubble having run at least once to assign bubbleUtil.
            bubbleUtil.disconnect();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPumpConnect(PumpConnectEvent event) {
        if (event.getConnect() == 1) {
            // Codes 3 and 5 open the same dialog as each other; each call passes the current time
            // and the fixed "1" and "13" arguments.
            DialogUtils.showDialogDeviceConnect(AILsletApp.topActivity, 2, 1, TimeUtils.getNowTimeString(), "1", "13");
        } else if (event.getConnect() == 3) {
            DialogUtils.showDialogDeviceConnect(AILsletApp.topActivity, 2, 2, TimeUtils.getNowTimeString(), "1", "13");
        } else if (event.getConnect() == 5) {
            DialogUtils.showDialogDeviceConnect(AILsletApp.topActivity, 2, 2, TimeUtils.getNowTimeString(), "1", "13");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBubbleOk(BubbleOkEvent event) {
        // Uploads only when Sensor_Time is non-zero and Sensor_Sn differs from "-".
        if (BubbleUtil.Sensor_Time != 0 && !BubbleUtil.Sensor_Sn.equals("-")) {
            new InterfaceMode(null).glucometerSave();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBubbleData(Per5MinuteDataEvent event) {
        // Only type 1 is handled; the type 2 event posted by sendCustomBroadcast with the full
        // history is ignored here.
        if (event.getType() == 1) {
            if (event.getmData() != null) {
                try {
                    // The alarm checks only the last element, parsed and rounded to a step of 0.1;
                    // an empty list or unparsable value throws, is logged, and the upload below
                    // still runs.
                    GlucoseData glucoseData = event.getmData().get(event.getmData().size() - 1);
                    AlarmUtil.triggerAlarm(RoundOther.INSTANCE.roundTo(Double.parseDouble(glucoseData.bgValueStr), 0.1));
                } catch (Exception e) {
                    Logger.e("AlarmUtil", "数据转换失败：" + e.getMessage());
                }
                // Every reading in the event is uploaded with its date formatted by millis2String
                // and an empty third field; no callback is passed.
                List<BloodsugerRequestBean> bloodsugerBeans = new ArrayList<>();
                for (GlucoseData item : event.getmData()) {
                    bloodsugerBeans.add(new BloodsugerRequestBean(
                            TimeUtils.millis2String(item.getRealDate()),
                            item.getBgValueStr(),
                            ""));
                }
                new InterfaceMode(null).saveBloodsugar(bloodsugerBeans, null);
            }
        }
    }

    private void ShowDialogBubble(int type) {
        // Sensor_Time is turned into whole days by integer division by 1440; below 14 the shown
        // day is that count plus one and endDay is 14 minus it, so 4320 gives day 4 and endDay 10,
        // while 20160 or more gives endDay 0.
        String inDate = TimeUtils.getFrontTime(BubbleUtil.Sensor_Time);
        int day = BubbleUtil.Sensor_Time / 24 / 60;
        int endDay = 0;
        if (day >= 14) {
            endDay = 0;
        } else {
            day++;
            endDay = 14 - day;
        }
        // No dialog is shown when there is no top activity.
        if (AILsletApp.topActivity != null) {
            DialogUtils.showDialogDeviceConnect(AILsletApp.topActivity, 1, type, inDate, "" + day, "" + endDay);
        }
    }

    private void startMyService() {
        //开启前台服务
        startForeground(101, createForegroundNotification());
    }

    /**
     * The stub's only method is empty, so the binders onBind hands out carry no behaviour.
     */
    class MyBinder extends IMyAidlInterface.Stub {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

        }
    }

    private Notification createForegroundNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves a single channel, so repeating
            // this on every start adds none.
            NotificationChannel notificationChannel = new NotificationChannel("notification_channel_id_01", "myservice", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notification_channel_id_01");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText("运行中...");
            builder.setOngoing(true);
            builder.setWhen(System.currentTimeMillis());
            // Tapping the ongoing notification opens MainActivity; FLAG_UPDATE_CURRENT makes later
            // builds update the existing PendingIntent for request code 1.
            builder.setContentIntent(PendingIntent.getActivity(this, 1, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
            return builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //Android 4.3 到 Android 8.0 以下版本
            startService(new Intent(this, CancelNotificationService.class));
            // On API 18 to 25 CancelNotificationService is started before this blank Notification
            // is returned; below 18 a blank one is returned without it.
            return new Notification();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return new Notification();
        }
        return new Notification();
    }

    /**
     * onCreate enters the foreground with a blank Notification under id 10 and stops itself at
     * once; binding returns null.
     */
    public static class CancelNotificationService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
            startForeground(10, new Notification());
            stopSelf();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("akuy_xx", "onDestroy");
        EventBus.getDefault().unregister(this); // a restarted instance registers itself anew
        // onTerminate is called statically and AILsletApp.apsCore stays non-null, so the next
        // onCreate reuses that reference instead of building a new one.
        if (AILsletApp.apsCore != null) {
            ApsCore.onTerminate();
            Log.e("akuy_service", "销毁apsCore");
        }
        if (timer != null) {
            timer.cancel();
        }
        if (ApsUtil.timer != null) {
            // A cancelled java.util.Timer throws IllegalStateException on any new schedule call.
            ApsUtil.timer.cancel();
            ApsUtil.timer = new Timer(); // restarted below in this process: LoadData schedules on it again
        }
        // Leaving the foreground removes the notification before the broadcast and restart call
        // below run.
        stopForeground(true);
        Intent intent = new Intent(this, KeepAliveReceiver.class);
        sendBroadcast(intent);
        ExtensionsKt.startForegroundService(this);
    }

    //test

    private int isOpenCount = 0;
    /**
     * Restored from MMKUtils keys of the same names by initTestCount.
     */
    private int isOpenCountSuccess = 0;
    private int isOpenCountFailed = 0;

    private int foodFrontCount = 0;

    /**
     * Loads the counters, fills bloodList, then starts the synthetic reading timer; the fill must
     * come first because sendCustomBroadcast reads bloodList outside its try.
     */
    private void initTestCount() {
        isOpenCountSuccess = MMKUtils.getInt("isOpenCountSuccess");
        isOpenCount = MMKUtils.getInt("isOpenCount");
        isOpenCountFailed = MMKUtils.getInt("isOpenCountFailed");
        foodFrontCount = MMKUtils.getInt("foodFrontCount");
        initTestBlood();
        foodFrontTest();
    }

    private void foodFrontTest() {

        TimerTask myTask = new TimerTask() {
            public void run() {
                // Each tick moves to a new thread through ThreadUtil, keeping prefs and database
                // work off the Timer thread.
                ThreadUtil.runOnNew(new Runnable() {
                    @Override
                    public void run() {
                        sendCustomBroadcast();
                    }
                });
            }
        };

        // First tick after 20000 ms, then every 300000 ms; this Timer is local, not the timer
        // field.
        Timer timer = new Timer();
        long delay = 20000;
        long interval = 5 * 60 * 1000;
        timer.schedule(myTask, delay, interval);
    }

    /**
     * Each generated single-reading list is appended here and none is removed.
     */
    ArrayList<ArrayList<TestBloodData>> list = new ArrayList<>();

    /**
     * Feeds one synthetic reading through the path real data takes: stored history, UI events, the
     * database and a broadcast.
     */
    private void sendCustomBroadcast() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        ArrayList<TestBloodData> list1 = new ArrayList<>();

        list1.add(new TestBloodData("sgv", bloodList.get(bloodIndex), "Flat", System.currentTimeMillis()));
        list.add(list1);
        bundle.putString("data", GsonUtil.getJson(list1));
        try {
            long time = System.currentTimeMillis();
            // The value passes through calculateConvertGuiJi, is written as the "mgdl" field, and
            // the JSON is parsed via NSSgv into the BgReading whose value and date are used below.
            double convert_to_gui_ji = BubbleUtil.calculateConvertGuiJi(bloodList.get(bloodIndex));
            String beforeData = "{\"mgdl\":" + convert_to_gui_ji + ",\"mills\":" + time + ",\"direction\":\"Flat\"}";
            BgReading parsed = new BgReading(new NSSgv(new JSONObject(beforeData)));
            ArrayList<BgReading> readings = new ArrayList<>();
            readings.add(parsed);
            Loggs.e("计算活性胰岛素", "血糖时间：" + parsed.date);
            ArrayList<GlucoseData> nowGlucoseBeans = new ArrayList<>();

            ArrayList<GlucoseData> glucoseBeans = new ArrayList<>();
            GlucoseData glucoseBean = new GlucoseData();
            glucoseBean.sensorTime = 1000;
            glucoseBean.realDate = time;
            // The display string comes from parsed.value, so the stored and posted GlucoseData
            // hold the converted value.
            glucoseBean.bgValueStr = BubbleUtil.unitized_string(parsed.value, false);
            glucoseBeans.add(glucoseBean);
            UserDataBean userdataBean = MMKUtils.getUserdata();
            // History is kept per phone number; the new reading goes on the end, so the head holds
            // the oldest entries.
            List<GlucoseData> data = SPUtils.getBloodData(userdataBean.getPhone());
            if (glucoseBeans.size() > 0) {
                data.addAll(glucoseBeans);
            }
            // reConnectBubble compares this stored time against its two-minute window.
            SPUtils.setBloodDataLastTime(userdataBean.getPhone(),time);
            //将结果传给UI，更新血糖展示
            EventBus.getDefault().post(new Per5MinuteDataEvent(1, glucoseBeans));
            // With 93 entries count is 3 and the first three, the oldest, are removed; 90 or fewer
            // are left as they are.
            if (data.size() > 90) {   //最多只保存最近90条血糖数据，超出删除
                int count = data.size() - 90;
                Iterator<GlucoseData> iterator = data.iterator();
                while (iterator.hasNext()) {
                    GlucoseData glucoseData = iterator.next();
                    if (count > 0) {
                        iterator.remove();
                        count--;
                    } else {
                        break;
                    }
                }
            }
            // The posted event gets a separate list, while data itself is serialized to prefs.
            nowGlucoseBeans.clear();
            nowGlucoseBeans.addAll(data);
            EventBus.getDefault().post(new Per5MinuteDataEvent(2, nowGlucoseBeans));
            SPUtils.setBloodData(userdataBean.getPhone(), GsonUtil.getJson(data));
            Logger.e("AMA算法", "接收到新的血糖数据");
            // The reading reaches the ApsCore database last, after UI events and prefs are
            // updated.
            ApsCore.getDbHelper().createIfNotExists(parsed, "Libre");
        } catch (Exception e) {
            // A failure is printed and the index below still advances, so that value is skipped
            // next time.
            e.printStackTrace();
        }
        bloodIndex++;
        // With 12 entries, index 11 advances to 12 and resets to 0.
        if (bloodIndex > bloodList.size() - 1) {
            bloodIndex = 0;
        }
        // The broadcast carries the single reading as JSON under "data", with "collection" set to
        // "entries", sent implicitly under the action string below.
        bundle.putString("collection", "entries");
        intent.setAction("com.eveningoutpost.dexdrip.NS_EMULATOR");
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    ArrayList<Double> bloodList = new ArrayList<>();//血糖
    int bloodIndex = 0;

    private void initTestBlood() {
        // Twelve equal values of 144, used in order by sendCustomBroadcast.
        bloodList.add(144d);
        bloodList.add(144d);
        bloodList.add(144d);
        bloodList.add(144d);
        bloodList.add(144d);
        bloodList.add(144d);
        bloodList.add(144d);
        bloodList.add(144d);
        bloodList.add(144d);
        bloodList.add(144d);
        bloodList.add(144d);
        bloodList.add(144d);
    }


    /**
     * Date of the reading that last started a loop invoke; all three trigger handlers read or set
     * it.
     */
    private long lastBgTriggeredRun = 0;    //上次运行的时间

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEvent(EventAutosensCalculationFinishedAMA el) {
        // Runs only for a new-BG cause, a present reading, and a reading not older than the last
        // run; equal dates pass, so a reading dated 1000 after a run at 1000 triggers again.
        if (!(el.cause instanceof EventNewBG)) {
            Loggs.e("AMA算法", "onStatusEvent ===337");
            return; //只有新血糖才可以触发算法运行
        }
        BgReading actualBg = DatabaseHelper.actualBg();
        if (actualBg == null) {
            //这里判断血糖值，为空则返回
            Loggs.e("AMA算法", "onStatusEvent ===血糖值为空");
            return;
        }
        if (actualBg.date < lastBgTriggeredRun) {
            //比较血糖的时间和上次运行的时间，如果血糖时间小于上次计算时间，则不进行计算
            Loggs.e("AMA算法", "onStatusEvent ===血糖时间小于上次计算时间");
            return;
        }
        Loggs.e("AMA算法", "onStatusEvent ===开始执行计算");
        lastBgTriggeredRun = actualBg.date;
        // invoke runs on a new Thread, keeping the main thread free.
        new Thread(() -> LoopPlugin.getPlugin().invoke("OpenAPSAMA button", false)).start();
    }

    @Subscribe
    public void onStatusEvent(EventAutosensCalculationFinished el) {
        if (!(el.cause instanceof EventNewBG)) {
            return; // 只有新血糖才可以触发算法运行
        }
        BgReading actualBg = DatabaseHelper.actualBg();
        if (actualBg == null) {
            // 这里判断血糖值，为空则返回
            return;
        }
        if (actualBg.date < lastBgTriggeredRun) { //比较血糖的时间和上次运行的时间，如果血糖时间小于上次计算时间，则不进行计算
            return;
        }
        lastBgTriggeredRun = actualBg.date;
        Loggs.e("AMA算法", "onStatusEvent ===开始执行计算");
        new Thread(() -> LoopPlugin.getPlugin().invoke("OpenAPSSMB button", false)).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatus(AddCobEvent addCobEvent) {
        Logger.e("AMA算法", "添加碳水，执行算法");
        // Adding carbs skips the cause and date checks; setting lastBgTriggeredRun to this
        // reading's date still lets a later autosens event for the same reading pass, since equal
        // dates are allowed.
        BgReading actualBg = DatabaseHelper.actualBg();
        if (actualBg == null) {
            return;
        }
        lastBgTriggeredRun = actualBg.date;
        // LocalProfile.isSMB picks which invoke string the loop receives.
        if (LocalProfile.isSMB) {
            new Thread(() -> LoopPlugin.getPlugin().invoke("OpenAPSSMB button", false)).start();
        } else {
            new Thread(() -> LoopPlugin.getPlugin().invoke("OpenAPSAMA button", false)).start();
        }
    }

    @Subscribe
    public void reConnectBubble(ReBubbleConnectEvent el) {
        Loggs.e("BubbleUtil", "重连旺旺");
        UserDataBean userdataBean = MMKUtils.getUserdata();
        if (userdataBean == null) {
            Loggs.e("BubbleUtil", "重连旺旺==用户为空");
            return;
        }
        Loggs.e("BubbleUtil", "旺旺断开重连");
        AlarmUtil.dtaiLoss();
        if (SPUtils.getBloodDataLastTime(userdataBean.getPhone()) == -1 || DateUtil.now() - SPUtils.getBloodDataLastTime(userdataBean.getPhone()) > 2 * 60 * 1000) {
            Loggs.e("BubbleUtil", "重连旺旺==开始重连");
            LoadBubble();
        }
    }
}
