/*
 * Drives the device-binding wizard step under Robolectric, end to end. Each test starts one
 * `PumpStandIn` or `TransmitterStandIn`, signs a user in and launches `BindingDeviceBasicActivity`
 * with a `DeviceBean` of type 2 (paired with the pump) or type 1 (paired with the transmitter). It
 * then searches, taps bind on the single listed row, and checks which wizard step opens next and
 * what was stored for the user. `bindOnly` does the sign-in setup and then calls `bind`, which
 * alone is reused for a second attempt by an already signed-in user. `end` stops whichever device
 * object the test created and then closes the shared `Host`.
 */
package xin.yue.ailslet.activity.basicconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlator.library.presenter.PresenterSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.cgm.TransmitterStandIn;
import standin.pump.PumpStandIn;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.ServerLogin;
import xin.yue.ailslet.activity.StartSteps;
import xin.yue.ailslet.bean.DeviceBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.util.MMKUtils;

/** B8 the wizard's binding step: a scanned pump or transmitter bound, then the next step opens. */
@RunWith(RobolectricTestRunner.class)
public class BindingDeviceBasicActivityTest {
    /**
     * JUnit builds a fresh test instance per test, so each test gets its own `Host` and `end`
     * closes exactly that one.
     */
    private final Host host = new Host();
    /**
     * Stays null unless the test creates a pump; `end` relies on this to know what to stop.
     */
    private PumpStandIn pump;
    private TransmitterStandIn transmitter;

    @After
    public void end() {
        // Only one of the two device objects exists in any test, so both are null-checked before
        // stopping.
        if (pump != null) {
            pump.stop();
        }
        if (transmitter != null) {
            transmitter.stop();
        }
        // Closed after the devices are stopped, so their shutdown still runs while the host is
        // alive.
        host.close();
    }

    /** Signs in with modekind 1 (closed loop), then binds as bind does. */
    private BindingDeviceBasicActivity bindOnly(String phone, int type, String mac) {
        UserDataBean user = ServerLogin.login(host, phone);
        // Set on the returned bean and written back with `setUserData` before `bind` launches the
        // step, so the step reads the changed mode.
        user.setModekind(1);
        MMKUtils.setUserData(user);
        // Granted before the step is launched, so they are already in place when the search runs.
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return bind(type, mac);
    }

    /** Opens the step for the type, searches and taps bind on the one device. */
    private BindingDeviceBasicActivity bind(int type, String mac) {
        BindingDeviceBasicActivity step = host.launch(BindingDeviceBasicActivity.class,
                new Intent(host.app(), BindingDeviceBasicActivity.class).putExtra("data", new DeviceBean(type)));
        step.findViewById(R.id.searchTxt).performClick();
        RecyclerView list = step.findViewById(R.id.recyclerView);
        // Waits up to 5000 ms for exactly one listed device; a count other than 1 fails with
        // "nothing listed".
        assertTrue("nothing listed", host.until(() -> list.getAdapter().getItemCount() == 1, 5000));
        // A `RecyclerView` only creates child views after measure and layout, so `getChildAt(0)`
        // would be null without these two calls.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Confirms the single row is the expected device by its MAC before tapping bind on it.
        assertEquals(mac, ((TextView) list.getChildAt(0).findViewById(R.id.macTxt)).getText().toString());
        list.getChildAt(0).findViewById(R.id.bindTxt).performClick();
        return step;
    }

    @Test
    public void pumpBoundThenFingerstickStep() {
        // `newAppProcess` is called before the pump is constructed, in every test that uses one.
        PumpStandIn.newAppProcess();
        pump = new PumpStandIn();
        BindingDeviceBasicActivity step = bindOnly("13800000311", 2, pump.getMac());
        StartSteps.await(host, DynamicFingerBloodSugarConfigActivity.class);
        assertEquals("操作成功", StartSteps.toast());
        assertEquals(1, pump.getModel());
        // The presenter's device slot 0 now holds type 2, the type the step was opened with.
        assertEquals(2, PresenterSystem.getInstance(step.getPresenterCallback()).getDevice(0).getType());
        // The stored pump string must begin with the fixed prefix and end with an underscore plus
        // the pump's MAC.
        assertTrue(MMKUtils.getUserdata().getDevice2().startsWith("微泰_MTM-1_"));
        assertTrue(MMKUtils.getUserdata().getDevice2().endsWith("_" + pump.getMac()));
    }

    @Test
    public void pumpPairedElsewhereEndsTheAttempt() {
        PumpStandIn.newAppProcess();
        pump = new PumpStandIn();
        BindingDeviceBasicActivity first = bindOnly("13800000313", 2, pump.getMac());
        StartSteps.await(host, DynamicFingerBloodSugarConfigActivity.class);
        // the phone forgets the pump, which stays paired
        PresenterSystem.getInstance(first.getPresenterCallback()).saveDevice(0, null);
        // Lets 3000 ms pass before the second attempt.
        host.run(3000); // the first scan's window closes
        // Calls `bind` rather than `bindOnly`, because the user is already signed in from the
        // first attempt.
        bind(2, pump.getMac());
        // Polls up to 20000 ms for the toast, then requires that the latest dialog is no longer
        // showing.
        assertTrue(host.until(() -> "已配对其他设备".equals(StartSteps.toast()), 20000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void transmitterBoundThenPumpStep() {
        TransmitterStandIn.newAppProcess();
        transmitter = new TransmitterStandIn();
        bindOnly("13800000312", 1, transmitter.getMac());
        StartSteps.await(host, DynamicPumpConfigActivity.class);
        assertEquals("操作成功", StartSteps.toast());
        // The stored transmitter string is split on underscores: field 1 must equal the
        // transmitter name and field 4 its MAC, so the string has at least five fields.
        String[] device1 = MMKUtils.getUserdata().getDevice1().split("_");
        assertEquals(transmitter.getName(), device1[1]);
        assertEquals(transmitter.getMac(), device1[4]);
    }
}
