/*
 * Logs a new account in on the server, stores one temp basal row and one infusion for the current
 * time through InterfaceMode, then opens InfusionListActivity. It waits until the list holds two
 * rows: the infusion first, then the temp basal, whose whole text is built from the stored time
 * and rate.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.BaseRateBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.TimeUtils;

/** D11 today's infusions, then today's temp basals. */
@RunWith(RobolectricTestRunner.class)
public class InfusionListActivityTest {

    @Test
    public void infusionsThenTempBasals() {
        Host host = new Host();
        ServerLogin.login(host, "13900000041");
        InterfaceMode mode = new InterfaceMode(null);
        // The same formatted string goes into the saved row and into the expected text of the
        // second row, so the check does not depend on how the list formats times.
        String time = TimeUtils.millis2String(System.currentTimeMillis());
        ServerLogin.call(host, cb -> mode.foundationrateSave(Collections.singletonList(new BaseRateBean(time, "0.9", "30")), cb));
        // infusionSave is given no time, so only the amount suffix of the first row is
        // predictable.
        ServerLogin.call(host, cb -> mode.infusionSave("1.2", cb));

        InfusionListActivity list = host.launch(InfusionListActivity.class, null);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // The rows arrive after the server answers. A false result from this bounded wait fails
        // the test rather than letting it read a half-filled list.
        assertTrue(host.until(() -> rv.getChildCount() == 2, 5000));
        assertTrue(((TextView) rv.getChildAt(0).findViewById(R.id.contentTxt)).getText().toString().endsWith("\n输注量：1.2U"));
        assertEquals("临时基础率设置时间：" + time + "\n临时基础率：0.9U/H",
                ((TextView) rv.getChildAt(1).findViewById(R.id.contentTxt)).getText().toString());
        host.close();
    }
}
