package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.Host;
import standin.cgm.TransmitterStandIn;
import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.util.BubbleUtil;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.SPUtils;

/** H7: the transmitter test screen connects to its fixed address and talks to the transmitter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTestActivityTest {
    private final Host host = new Host();
    private TransmitterStandIn transmitter;

    @After
    public void tearDown() {
        host.close();
        transmitter.stop();
    }

    @Test
    public void connectResetThenAtomResponse() {
        TransmitterStandIn.newAppProcess();
        transmitter = new TransmitterStandIn();
        MMKUtils.userdata_key = "13800000023";
        UserDataBean user = new UserDataBean();
        user.setPhone("13800000023");
        MMKUtils.setUserData(user);
        DeviceTestActivity screen = host.launch(DeviceTestActivity.class, null);

        screen.findViewById(R.id.connectTxt).performClick();
        // the reset is answered with the info packet; its battery event gets the atom response after 2 s
        assertTrue(host.until(() -> transmitter.getSerial().equals(BubbleUtil.Sensor_Sn), 5000));
        assertEquals(transmitter.getAge(), BubbleUtil.Sensor_Time);
        assertTrue(host.until(() -> SPUtils.getBloodData("13800000023").size() == 1, 5000));
        assertEquals("6.0", SPUtils.getBloodData("13800000023").get(0).getBgValueStr());

        // the next reading's info packet; 2 s later its reading arrives together with another info packet
        transmitter.measureNow();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(2020, TimeUnit.MILLISECONDS);
        transmitter.measureNow();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2, SPUtils.getBloodData("13800000023").size());
    }
}
