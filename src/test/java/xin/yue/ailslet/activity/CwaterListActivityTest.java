/*
 * Checks the carb-entry list screen against server records. The first test adds an entry on the
 * server and a temp target at the same instant in the core. It lists the entry, deletes it by long
 * press and confirm, and then expects the row, the temp target and the server record gone and an
 * AddCobEvent posted. The second test confirms two deletes back to back, with no wait between
 * them, and expects both rows removed. The test instance subscribes itself on the default
 * EventBus, and every AddCobEvent it receives goes into reruns.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.CoreTestSupport;
import com.pelnevio.core.db.TempTarget;
import com.pelnevio.core.event.AddCobEvent;
import com.pelnevio.core.treatments.TreatmentsPlugin;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.TimeUtils;

/** D10 today's carb entries listed; a long-press delete removes the server record and the core's temp target, and re-runs the loop. */
@RunWith(RobolectricTestRunner.class)
public class CwaterListActivityTest {
    /**
     * Each AddCobEvent received while registered; non-empty means the delete asked the loop to run
     * again.
     */
    private final List<Object> reruns = new ArrayList<>();

    @Subscribe
    public void onAddCob(AddCobEvent e) {
        reruns.add(e);
    }

    @Test
    public void listedThenDeleted() {
        Host host = new Host();
        ServerLogin.login(host, "13900000031");
        CoreTestSupport.setUp();
        // Rounded down to a whole second (e.g. 5123 becomes 5000). The same t gives both the
        // entry's time string and the temp target's date, so the later lookup by t looks at the
        // same instant.
        long t = System.currentTimeMillis() / 1000 * 1000;
        String time = TimeUtils.millis2String(t);
        InterfaceMode mode = new InterfaceMode(null);
        ServerLogin.call(host, cb -> mode.addCarbonwater(time, "3", "60.0", "", "1", "", cb));
        // A 45-long "Eating Soon" target with low and high both 80, dated exactly t; the delete is
        // expected to remove it.
        TreatmentsPlugin.getPlugin().addToHistoryTempTarget(new TempTarget().date(t).duration(45).reason("Eating Soon").source(3).low(80).high(80));
        // Registered only after setup, so reruns holds only events posted from the delete on.
        EventBus.getDefault().register(this);

        CwaterListActivity list = host.launch(CwaterListActivity.class, null);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        assertTrue(host.until(() -> rv.getChildCount() == 1, 5000));
        // The row's text is three lines: time, absorption hours from "3" and grams from "60.0".
        assertEquals("时间：" + time + "\n吸收时长：3h\n碳水量：60.0g",
                ((TextView) rv.getChildAt(0).findViewById(R.id.contentTxt)).getText().toString());

        rv.getChildAt(0).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定删除当前项？", ((TextView) ask.findViewById(R.id.titleTxt)).getText().toString());
        ask.findViewById(R.id.confirmTxt).performClick();
        // Waits for both the row's removal and the AddCobEvent, since either may come last.
        assertTrue(host.until(() -> rv.getChildCount() == 0 && !reruns.isEmpty(), 5000));
        assertNull(ApsCore.getDbHelper().getTempTargetDataByTime(t));
        String today = TimeUtils.getNowTimeString("yyyy-MM-dd");
        // After the delete, the server's list for today comes back as an empty string.
        assertEquals("", ServerLogin.call(host, cb -> mode.getBehaviorCwaterList(today, today, cb)));
        EventBus.getDefault().unregister(this);
        host.close();
    }

    @Test
    public void twoDeletesBeforeRepliesDropBoth() {
        Host host = new Host();
        ServerLogin.login(host, "13900000032");
        InterfaceMode mode = new InterfaceMode(null);
        // Two entries one and two seconds in the past, both within today's list.
        for (long ago : new long[]{1000, 2000}) {
            String time = TimeUtils.millis2String(System.currentTimeMillis() - ago);
            ServerLogin.call(host, cb -> mode.addCarbonwater(time, "3", "20.0", "", "1", "", cb));
        }
        CwaterListActivity list = host.launch(CwaterListActivity.class, null);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        assertTrue(host.until(() -> rv.getChildCount() == 2, 5000));
        // Both long presses and confirms happen without running the host between them. The second
        // tap still finds a row at index 1 because rows leave only after the server answers.
        for (int i = 0; i < 2; i++) {
            rv.getChildAt(i).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirmTxt).performClick();
        }
        assertTrue(host.until(() -> rv.getChildCount() == 0, 5000));
        host.close();
    }
}
