/*
 * Checks the real-time page, the child fragment tagged fragment1 inside DataFragment, against
 * records seeded on the server and in ApsCore. The first test seeds carbs, a fingertip reading, a
 * bolus and a basal rate, then checks labels and chart points. It then stores a sensor reading in
 * the core and waits for forecast text, and drives the pump-status dialog, a bolus started and
 * cancelled through InfusionPumpEvent, and the AlarmEvent banner. The second test shifts the
 * default time zone so local time is 00:20 and checks the carbs left from two meals.
 */
package xin.yue.ailslet.fragment.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.pelnevio.core.ApsCore;
import com.pelnevio.core.CoreTestSupport;
import com.pelnevio.core.db.BgReading;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.MainActivity;
import xin.yue.ailslet.activity.ServerLogin;
import xin.yue.ailslet.bean.BaseRateBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.event.AlarmEvent;
import xin.yue.ailslet.event.InfusionPumpEvent;
import xin.yue.ailslet.fragment.DataFragment;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.TimeUtils;
import xin.yue.ailslet.widget.chart.CwaterChartView;

/** D3–D9: the real-time charts from the server and the core, pump status, a running bolus, the alarm banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealTimeDataFragmentTest {
    private final Host host = new Host();
    private View root;

    /**
     * Compares within 1e-3 because chart values are floats: 1.5f matches a stored 1.5004 but not
     * 1.502.
     */
    private static boolean has(LineData data, float y) {
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                if (Math.abs(set.getEntryForIndex(i).getY() - y) < 1e-3) return true;
            }
        }
        return false;
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void chartsPumpPanelAndAlarm() {
        UserDataBean user = ServerLogin.login(host, "13900000021");
        // Mode kind and both device strings are on the stored user before the shell starts.
        user.setModekind(1);
        user.setDevice1("旺旺_Bubble-1_2026-12-17_Bubble-1_AA:BB:CC:DD:EE:01");
        user.setDevice2("微泰_MTM-1_2026-12-17_MTM_C0:11:22:33:44:66");
        MMKUtils.setUserData(user);
        String now = TimeUtils.millis2String(System.currentTimeMillis());
        InterfaceMode mode = new InterfaceMode(null);
        ServerLogin.call(host, cb -> mode.saveModeKind("1", cb));
        ServerLogin.call(host, cb -> mode.addCarbonwater(now, "3", "60.0", "", "1", "", cb));
        ServerLogin.call(host, cb -> mode.addBloodsugar(now, "6.5", "", "0", cb));
        ServerLogin.call(host, cb -> mode.infusionSave("1.5", cb));
        ServerLogin.call(host, cb -> mode.foundationrateSave(Collections.singletonList(new BaseRateBean(
                TimeUtils.millis2String(System.currentTimeMillis() - 1800000), "1.8", "30")), cb));

        org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true); // pump delivery set up at start
        MainActivity main = host.launch(MainActivity.class, null);
        DataFragment data = null;
        // Keeps the last DataFragment found; if there is none, data stays null and the lookup
        // below fails.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DataFragment) data = (DataFragment) f;
        }
        root = data.getChildFragmentManager().findFragmentByTag("fragment1").getView();
        host.until(() -> text(R.id.cwaterTxt).startsWith("碳水剩余量：6") && text(R.id.yds2Txt).startsWith("输注总量"), 8000);
        assertTrue(text(R.id.cwaterTxt), text(R.id.cwaterTxt).startsWith("碳水剩余量：6")); // total stored as "60.0"
        assertTrue(text(R.id.yds2Txt), text(R.id.yds2Txt).startsWith("输注总量：1.5"));
        assertTrue(has(ServerLogin.line(root.findViewById(R.id.yds2ChartView)), 1.5f)); // this hour's bolus
        assertTrue(has(ServerLogin.line(root.findViewById(R.id.yds2ChartView)), 1.8f)); // rate over a zero profile

        // a sensor reading stored in the core: the loop's forecasts and active insulin reach the charts
        CoreTestSupport.setUp();
        // The core is set up just before this reading is written to its database.
        BgReading bg = new BgReading();
        bg.date = System.currentTimeMillis();
        bg.value = 144;
        bg.raw = 144;
        bg.direction = "Flat";
        ApsCore.getDbHelper().createIfNotExists(bg, "Libre");
        assertTrue(host.until(() -> text(R.id.blood2Txt).startsWith("最终"), 8000));
        assertTrue(text(R.id.blood2Txt).endsWith("毫摩尔/升"));
        // A leading dash is the empty placeholder, as the units label shows after the cancel, so
        // here active insulin has a value.
        assertFalse(text(R.id.yds1Txt).startsWith("-"));
        assertTrue(host.until(() -> has(ServerLogin.line(root.findViewById(R.id.lineChart2View)), 6.5f), 5000)); // fingertip, redrawn with the forecasts
        host.screenshot("realtime_data");

        // D7 pump status
        root.findViewById(R.id.bengView).performClick();
        // The status dialog's title must mention the hourly-rate unit.
        Dialog status = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) status.findViewById(R.id.titleTxt)).getText().toString().contains("U/小时"));
        status.findViewById(R.id.confirmTxt).performClick();

        // D8 a running bolus, then cancelled: the part delivered is reported
        EventBus.getDefault().post(new InfusionPumpEvent("0", "", ""));
        // State 0 sets the units label to zero; the following state 2 shows the infusing panel.
        assertEquals("0单位", text(R.id.bengTxt));
        EventBus.getDefault().post(new InfusionPumpEvent("2", "", ""));
        assertEquals(View.VISIBLE, root.findViewById(R.id.infusioningView).getVisibility());
        host.run(2000);
        assertTrue(text(R.id.infusionTxt).startsWith("正在输注，剩余"));
        root.findViewById(R.id.stopTxt).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定取消当前输注？", ((TextView) ask.findViewById(R.id.titleTxt)).getText().toString());
        ask.findViewById(R.id.confirmTxt).performClick();
        // After the cancel is confirmed, the panel hides and the units label falls back to its
        // dash placeholder.
        host.run(1500);
        assertEquals(View.GONE, root.findViewById(R.id.infusioningView).getVisibility());
        assertEquals("-单位", text(R.id.bengTxt));
        // Splitting the list's JSON on "value" gives 3 pieces only when the key appears twice: the
        // seeded 1.5 bolus and the reported partial one.
        assertTrue(host.until(() -> ServerLogin.call(host, cb -> mode.infusionList(cb)).split("\"value\"").length == 3, 5000));

        // D9 alarm banner and its clear
        EventBus.getDefault().post(new AlarmEvent("血糖过低"));
        assertEquals("血糖过低", text(R.id.alarmTxt));
        root.findViewById(R.id.alarmClearImg).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.alarmView).getVisibility());
        host.close();
    }

    @Test
    public void carbsOfTwoMealsLeftJustAfterMidnight() {
        TimeZone zone = TimeZone.getDefault();
        long day = 86400000L;
        // Raw offset = (20 min - now mod day + day) mod day, which puts local time at 00:20. At
        // 10:00 UTC that is (1,200,000 - 36,000,000 + 86,400,000) mod 86,400,000 = 51,600,000 ms,
        // or 14 h 20 min, and 10:00 plus 14:20 is 00:20. Adding a day keeps the value
        // non-negative, and staying under a day fits an int.
        TimeZone.setDefault(new SimpleTimeZone((int) ((20 * 60000L - System.currentTimeMillis() % day + day) % day), "0:20"));
        try {
            ServerLogin.login(host, "13900000022");
            String now = TimeUtils.millis2String(System.currentTimeMillis());
            InterfaceMode mode = new InterfaceMode(null);
            ServerLogin.call(host, cb -> mode.addCarbonwater(now, "3", "60.0", "", "1", "", cb));
            // A second meal, with its own type, at the same moment.
            ServerLogin.call(host, cb -> mode.addCarbonwater(now, "3", "5.0", "", "4", "", cb));
            MainActivity main = host.launch(MainActivity.class, null);
            DataFragment data = null;
            for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof DataFragment) data = (DataFragment) f;
            }
            root = data.getChildFragmentManager().findFragmentByTag("fragment1").getView();
            // the window runs from 23:00 of the day before, one label a point
            host.until(() -> text(R.id.cwaterTxt).startsWith("碳水剩余量：6"), 8000);
            assertTrue(text(R.id.cwaterTxt), text(R.id.cwaterTxt).startsWith("碳水剩余量：6"));
            assertEquals(421, ((CwaterChartView) root.findViewById(R.id.cwaterChart)).getData().size());
        } finally {
            // Restoring the zone and closing the host in finally keep a failure from leaking the
            // shifted zone into later tests.
            TimeZone.setDefault(zone);
            host.close();
        }
    }
}
