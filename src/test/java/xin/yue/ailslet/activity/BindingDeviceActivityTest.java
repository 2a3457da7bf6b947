/*
 * Drives the device-binding screen through a full bind and unbind for two device kinds: a
 * transmitter (DeviceBean(1)) and a pump (DeviceBean(2)), each backed by a device object the test
 * creates. Each test logs in, grants both location permissions, launches the screen with the
 * DeviceBean as its "data" extra, taps search and waits for exactly one list row. It then taps
 * bind, checks what was saved in the user data and the dialog that follows, and unbinds through
 * the confirmation dialog. Each test sets only one of the pump and transmitter fields, so tearDown
 * checks both for null.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlator.library.presenter.PresenterSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.cgm.TransmitterStandIn;
import standin.pump.PumpStandIn;
import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.DeviceBean;
import xin.yue.ailslet.service.MyService;
import xin.yue.ailslet.util.ApsUtil;
import xin.yue.ailslet.util.MMKUtils;

/** H2, H3 and H4: the transmitter and the pump bound and unbound from the device screen, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BindingDeviceActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Host.
     */
    private final Host host = new Host();
    private PumpStandIn pump;
    private TransmitterStandIn transmitter;

    /**
     * Stops the app's reconnect loop first, then closes the host, then stops whichever device
     * object this test created.
     */
    @After
    public void tearDown() {
        ApsUtil.StopReConnectBubble();
        host.close();
        if (pump != null) {
            pump.stop();
        }
        if (transmitter != null) {
            transmitter.stop();
        }
    }

    @Test
    public void bindTransmitterThenUnbind() {
        TransmitterStandIn.newAppProcess();
        transmitter = new TransmitterStandIn();
        ServerLogin.login(host, "13800000022");
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BindingDeviceActivity screen = host.launch(BindingDeviceActivity.class,
                new Intent(host.app(), BindingDeviceActivity.class).putExtra("data", new DeviceBean(1)));
        host.startService(new Intent(host.app(), MyService.class));

        screen.findViewById(R.id.searchTxt).performClick();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // host.until returns false when the time runs out, so this fails after 5 s unless the
        // search has produced exactly one row.
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 1, 5000));
        // Gives the list a size and lays it out, so that its row views exist and getChildAt(0) has
        // something to return.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals(transmitter.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.nameTxt)).getText().toString());
        list.getChildAt(0).findViewById(R.id.bindTxt).performClick();

        // device1 is kept as a string ending in "_" + name + "_" + mac; only that suffix is
        // checked, so whatever comes before it is not pinned down.
        assertTrue(MMKUtils.getUserdata().getDevice1().endsWith("_" + transmitter.getName() + "_" + transmitter.getMac()));
        assertTrue(host.until(() -> ServerLogin.dialog(R.id.numberTxt, "动态编号") != null, 15000));
        Dialog shown = ServerLogin.dialog(R.id.numberTxt, "动态编号");
        // The dialog found by its numberTxt label must show the transmitter's own serial as its
        // number value.
        assertEquals(transmitter.getSerial(), ((TextView) shown.findViewById(R.id.numberValueTxt)).getText().toString());
        // a sensor in its fourth day of fourteen
        assertEquals("已连接", ((TextView) shown.findViewById(R.id.dynamicValueTxt)).getText().toString());
        assertEquals("4天", ((TextView) shown.findViewById(R.id.continuedValueTxt)).getText().toString());
        assertEquals("10天", ((TextView) shown.findViewById(R.id.surplusValueTxt)).getText().toString());
        shown.dismiss();

        // rightView opens the unbind confirmation. device1 is checked right after the confirm tap
        // with no wait, so it must already be cleared by the time the click returns; the
        // disconnect itself is polled for.
        screen.findViewById(R.id.rightView).performClick();
        ServerLogin.dialog(R.id.titleTxt, "确定解除绑定？").findViewById(R.id.confirmTxt).performClick();
        assertEquals("", MMKUtils.getUserdata().getDevice1());
        assertTrue(host.until(() -> !transmitter.isConnected(), 5000));
    }

    @Test
    public void bindPumpThenUnbind() {
        PumpStandIn.newAppProcess();
        pump = new PumpStandIn();
        ServerLogin.login(host, "13800000021");
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BindingDeviceActivity screen = host.launch(BindingDeviceActivity.class,
                new Intent(host.app(), BindingDeviceActivity.class).putExtra("data", new DeviceBean(2)));

        screen.findViewById(R.id.searchTxt).performClick();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 1, 5000));
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // The transmitter row is matched by its name, the pump row by its MAC address.
        assertEquals(pump.getMac(), ((TextView) list.getChildAt(0).findViewById(R.id.macTxt)).getText().toString());
        list.getChildAt(0).findViewById(R.id.bindTxt).performClick();

        // Binding the pump ends in the priming question. Only once that dialog is up are the
        // pump's model 1, device2's "_" + mac suffix and the presenter's device 0 of type 2 (the
        // DeviceBean's type) checked.
        assertTrue(host.until(() -> ServerLogin.dialog(R.id.titleTxt, "是否排气？") != null, 20000));
        assertEquals(1, pump.getModel());
        assertTrue(MMKUtils.getUserdata().getDevice2().endsWith("_" + pump.getMac()));
        assertEquals(2, PresenterSystem.getInstance(screen.getPresenterCallback()).getDevice(0).getType());
        // Declines priming before unbinding.
        ServerLogin.dialog(R.id.titleTxt, "是否排气？").findViewById(R.id.cancelTxt).performClick();

        screen.findViewById(R.id.rightView).performClick();
        ServerLogin.dialog(R.id.titleTxt, "确定解除绑定？").findViewById(R.id.confirmTxt).performClick();
        // Unbinding is done when the pump reports model 0 and the presenter no longer holds a
        // device at index 0; device2 is then the empty string.
        assertTrue(host.until(() -> pump.getModel() == 0 && PresenterSystem.getInstance(screen.getPresenterCallback()).getDevice(0) == null, 20000));
        assertEquals("", MMKUtils.getUserdata().getDevice2());
    }
}
