/*
 * Follows a fresh app process, with a PumpStandIn, from the device list through binding the pump
 * and back. The list starts with three unbound rows. Tapping the pump row opens
 * BindingDeviceActivity, where a search finds one device. Binding it raises a prime question, and
 * confirming that opens DressingChangeActivity and raises pump.requests(4, 6) to 1. Reopening the
 * list shows the pump bound, and its change entry raises the count to 2.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.pump.PumpStandIn;
import xin.yue.ailslet.R;

/** H1 the device list and its cartridge-change entry; H3 "是否排气？" confirmed after a bind from the list. */
@RunWith(RobolectricTestRunner.class)
public class IntelligentHardwareActivityTest {
    private final Host host = new Host();
    /**
     * Assigned inside the test and stopped in end(), so the test must create it before anything
     * can fail.
     */
    private PumpStandIn pump;

    @After
    public void end() {
        pump.stop();
        host.close();
    }

    @Test
    public void bindFromListPrimeThenChangeCartridgeFromList() {
        PumpStandIn.newAppProcess();
        pump = new PumpStandIn();
        ServerLogin.login(host, "13800000321");
        // Both location permissions are granted before any screen opens, ahead of the device
        // search.
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        RecyclerView rows = list(host.launch(IntelligentHardwareActivity.class, null));
        assertEquals(3, rows.getAdapter().getItemCount());
        // Nothing is bound yet, so every row shows the unbound label and hides its change entry.
        for (int i = 0; i < 3; i++) {
            assertEquals("未绑定", text(rows, i, R.id.bindTypeTxt));
            assertEquals(View.GONE, rows.getChildAt(i).findViewById(R.id.changeTxt).getVisibility());
        }

        rows.getChildAt(1).performClick(); // the pump row → H3
        BindingDeviceActivity bind = StartSteps.await(host, BindingDeviceActivity.class);
        bind.findViewById(R.id.searchTxt).performClick();
        RecyclerView found = bind.findViewById(R.id.recyclerView);
        assertTrue(host.until(() -> found.getAdapter().getItemCount() == 1, 5000));
        // Without measure and layout the RecyclerView has no child views, and getChildAt(0) would
        // return null.
        found.measure(1080, 1920);
        found.layout(0, 0, 1080, 1920);
        found.getChildAt(0).findViewById(R.id.bindTxt).performClick();
        // The prime question appears only after the bind completes, which is given up to 20000.
        assertTrue(host.until(() -> ServerLogin.dialog(R.id.titleTxt, "是否排气？") != null, 20000));
        ServerLogin.dialog(R.id.titleTxt, "是否排气？").findViewById(R.id.confirmTxt).performClick();
        DressingChangeActivity change = StartSteps.await(host, DressingChangeActivity.class);
        // The binding screen has been destroyed by the time the change screen is on top.
        assertTrue(bind.isDestroyed());
        assertTrue(host.until(() -> pump.requests(4, 6) == 1, 10000)); // rewound
        change.finish();

        // A new list screen is opened and laid out, so its rows show the state after binding.
        rows = list(host.launch(IntelligentHardwareActivity.class, null)); // back on the list
        assertEquals("已绑定", text(rows, 1, R.id.bindTypeTxt));
        assertEquals("微泰", text(rows, 1, R.id.brandNameTxt));
        assertEquals("MTM-1", text(rows, 1, R.id.modelNameTxt));
        assertEquals("未绑定", text(rows, 0, R.id.bindTypeTxt));
        rows.getChildAt(1).findViewById(R.id.changeTxt).performClick();
        ServerLogin.dialog(R.id.titleTxt, "是否确定换药？").findViewById(R.id.confirmTxt).performClick();
        StartSteps.await(host, DressingChangeActivity.class);
        assertTrue(host.until(() -> pump.requests(4, 6) == 2, 10000));
    }

    /**
     * Lays the list out at a fixed size so that all three rows exist as children. Rows are then
     * read by child index, which matches adapter position while every row fits from the top.
     */
    private RecyclerView list(IntelligentHardwareActivity screen) {
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    private static String text(RecyclerView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }
}
