/*
 * Runs BubbleUtil inside MyService against a TransmitterStandIn and checks where each reading
 * goes. It covers the per-phone stored list, the server, the core database, the real-time tab, the
 * high-glucose and lost-link alarms, and calibration. setUp resets the transmitter, pump and alarm
 * state, logs in a fresh account and tees System.out into serverLog. It then binds the transmitter
 * as device1, launches IntelligentHardwareActivity, starts MyService and waits for the first
 * stored reading. Connection states and alarm texts posted on EventBus go into events, which count
 * searches; tearDown restores output and stops the reconnect ticks before closing the host and the
 * transmitter.
 */
package xin.yue.ailslet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.db.BgReading;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import standin.Host;
import standin.cgm.TransmitterStandIn;
import standin.pump.PumpStandIn;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BloodSugarAdjustActivity;
import xin.yue.ailslet.activity.IntelligentHardwareActivity;
import xin.yue.ailslet.activity.MainActivity;
import xin.yue.ailslet.activity.ServerLogin;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.bean.bubble.GlucoseData;
import xin.yue.ailslet.event.AlarmEvent;
import xin.yue.ailslet.fragment.DataFragment;
import xin.yue.ailslet.event.BubbleConnectEvent;
import xin.yue.ailslet.event.ReBubbleConnectEvent;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.service.MyService;

/** BubbleUtil and MyService as the app joins them, against the transmitter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BubbleUtilTest {
    /**
     * Holds Integer connection states and String alarm texts together.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private PrintStream out;
    private String phone;
    private Host host;
    private TransmitterStandIn transmitter;

    @Before
    public void setUp() {
        TransmitterStandIn.newAppProcess();
        PumpStandIn.newAppProcess();
        AlarmUtil.clear();
        ApsUtil.timer = new Timer();
        host = new Host();
        // The phone is 139 followed by the last eight digits of nanoTime, zero-padded: a nanoTime
        // ending in 00001234 gives 13900001234, so readings stored by phone do not mix between
        // runs.
        phone = String.format("139%08d", System.nanoTime() % 100000000L);
        UserDataBean user = ServerLogin.login(host, phone);
        out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (serverLog) {
                    serverLog.write(b);
                }
            }
        }, true));
        transmitter = new TransmitterStandIn();
        user.setDevice1("旺旺_" + transmitter.getName() + "_2026-12-17_" + transmitter.getName() + "_" + transmitter.getMac());
        MMKUtils.setUserData(user);
        EventBus.getDefault().register(this);
        // The activity is launched before MyService starts; the wait below covers the connection
        // and the first reading.
        host.launch(IntelligentHardwareActivity.class, null);
        host.startService(new Intent(host.app(), MyService.class));
        until(() -> !SPUtils.getBloodData(phone).isEmpty(), 10000);
    }

    @After
    public void tearDown() {
        System.setOut(out);
        EventBus.getDefault().unregister(this);
        // Stops ApsUtil's reconnect ticks so they do not run on into the next test.
        ApsUtil.StopReConnectBubble();
        host.close();
        transmitter.stop();
    }

    @Subscribe
    public void onAlarm(AlarmEvent event) {
        events.add(event.getMsg());
    }

    @Subscribe
    public void onConnect(BubbleConnectEvent event) {
        // The state is 1 after a connection and 3 after a dropped link, as the tests count them.
        events.add(event.getConnect());
    }

    private void until(BooleanSupplier done, long ms) {
        // host.until returns false when the time runs out, which fails the test here.
        assertTrue(host.until(done, ms));
    }

    /** An alarm of this kind reported to the server stand-in (it logs each one). */
    private boolean alarmed(String kind) {
        synchronized (serverLog) {
            return new String(serverLog.toByteArray(), StandardCharsets.UTF_8).contains("\"kind\":\"" + kind + "\"");
        }
    }

    private void nextTick() {
        // Moves host time on by 1.5 s, then posts the reconnect event by hand as the next tick.
        host.run(1500);
        EventBus.getDefault().post(new ReBubbleConnectEvent());
    }

    private long count(Object event) {
        synchronized (events) {
            // Integers match by equality; a string matches any message containing it, so
            // count("高血糖") counts every high-glucose alarm text.
            return events.stream().filter(e -> e.equals(event)
                    || event instanceof String && e instanceof String && ((String) e).contains((String) event)).count();
        }
    }

    @Test
    public void readingIsKeptUploadedAndGivenToTheCore() {
        assertTrue(events.contains(1));
        GlucoseData g = SPUtils.getBloodData(phone).get(0);
        // 6.0 mmol/l is 108 mg/dl raw (6.0 × 18), the unit the core stores, as the next check
        // shows.
        assertEquals("6.0", g.getBgValueStr());
        assertEquals(108, g.getGlucoseLevelRaw());
        until(() -> ServerLogin.call(host, cb -> new InterfaceMode(null).getBloodsugarDataList(cb)).contains("6.0"), 5000);
        until(() -> ServerLogin.call(host, cb -> new InterfaceMode(null).glucometerList(cb)).contains(transmitter.getSerial()), 5000);
        // The core holds exactly one reading, stored as 108.
        List<BgReading> core = ApsCore.getDbHelper().getBgReadingsDataFromTime(0, false);
        assertEquals(1, core.size());
        assertEquals(108, core.get(0).value, 0.01);

        transmitter.measureNow();
        until(() -> SPUtils.getBloodData(phone).size() == 2, 2000);
        assertEquals("6.3", SPUtils.getBloodData(phone).get(1).getBgValueStr());
    }

    @Test
    public void readingsFeedTheRealTimeTab() {
        // The real-time tab is DataFragment's child tagged fragment1.
        MainActivity main = host.launch(MainActivity.class, null);
        View tab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DataFragment)
                .findFirst().get().getChildFragmentManager().findFragmentByTag("fragment1").getView();
        transmitter.setNext(8.2);
        transmitter.measureNow();
        until(() -> "8.2".equals(((TextView) tab.findViewById(R.id.bloodTxt)).getText().toString()), 5000);
    }

    @Test
    public void highReadingAlarmsOncePerHalfHour() {
        transmitter.setNext(15.0, 15.5);
        transmitter.measureNow();
        until(() -> count("高血糖") == 1, 2000);
        until(() -> alarmed("highsugar"), 5000);
        transmitter.measureNow();
        until(() -> SPUtils.getBloodData(phone).size() == 3, 2000);
        assertEquals("15.5", SPUtils.getBloodData(phone).get(2).getBgValueStr());
        // The 15.5 reading is stored but raises no second high alarm inside the half hour.
        assertEquals(1, count("高血糖"));
    }

    @Test
    public void lostLinkAlarmsAndReconnectClearsIt() {
        transmitter.dropLink();
        until(() -> count(3) == 1, 2000);
        // ApsUtil.ReConnectBubble's first tick starts the loss clock; the next minute's tick (posted here) sounds it
        nextTick();
        until(() -> count("动态失联") == 1, 5000);
        until(() -> alarmed("glucometerdown"), 5000);

        transmitter.restoreLink();
        // Backdates the last stored reading by three minutes before posting the reconnect event;
        // count(1) reaching 2 shows a second connection.
        SPUtils.setBloodDataLastTime(phone, System.currentTimeMillis() - 3 * 60 * 1000);
        EventBus.getDefault().post(new ReBubbleConnectEvent());
        until(() -> count(1) == 2, 5000);
        until(transmitter::isConnected, 1000);

        // cleared: the next loss alarms again at once, not an hour later
        transmitter.dropLink();
        // The second drop gives a second 3, after which the next tick can sound the loss again.
        until(() -> count(3) == 2, 2000);
        nextTick();
        until(() -> count("动态失联") == 2, 5000);
    }

    @Test
    public void calibrationShiftsTheNextReading() {
        BloodSugarAdjustActivity adjust = host.launch(BloodSugarAdjustActivity.class, null);
        ((TextView) adjust.findViewById(R.id.valueTxt)).setText("7.0");
        ((TextView) adjust.findViewById(R.id.stateTxt)).setText("空腹(早餐前)");
        ((TextView) adjust.findViewById(R.id.brandTxt)).setText("罗氏");
        View save = adjust.findViewById(R.id.rightView);
        save.performClick();
        until(adjust::isFinishing, 5000);
        // A meter value of 7.0 against the current 6.0 reading stores a difference of 1.0.
        assertEquals("1.0", MMKUtils.getUserdata().getAdjustBean().getAdjustdiff());

        transmitter.measureNow();
        until(() -> SPUtils.getBloodData(phone).size() == 2, 2000);
        // The next measured value, 6.3, is shifted by 1.0 to 7.3.
        assertEquals("7.3", SPUtils.getBloodData(phone).get(1).getBgValueStr());
    }
}
