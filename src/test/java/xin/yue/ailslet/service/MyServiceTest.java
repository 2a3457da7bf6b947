/*
 * Drives MyService's temp-basal path in Robolectric. Each test builds an InfusionRig for its own
 * phone number, starts it, and waits with rig.until until the pump's temporary rate and the
 * server's foundation-rate list show what the loop asked for. The first test feeds a high reading
 * from a TransmitterStandIn. The second posts EventOpenAPSUpdateGui itself and then adds carbs,
 * and the third checks the refusals that leave the pump alone. tearDown stops the transmitter only
 * when a test built one, and closes the rig each time.
 */
package xin.yue.ailslet.service;

import static org.junit.Assert.assertEquals;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.MA.EventOpenAPSUpdateGui;
import com.pelnevio.core.db.BgReading;
import com.pelnevio.core.treatments.CarbsGenerator;
import com.pelnevio.core.utils.LocalProfile;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cgm.TransmitterStandIn;

import xin.yue.ailslet.activity.ServerLogin;
import xin.yue.ailslet.fragment.InfusionRig;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.PumpUtil;

/** G14/G15 the loop's temp basal through MyService to the stand-in pump and the server. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private InfusionRig rig;
    private TransmitterStandIn transmitter;

    @After
    public void tearDown() {
        if (transmitter != null) transmitter.stop();
        rig.close();
    }

    private String rates() {
        // Makes a logged-in call on the rig's host and returns the foundation-rate list as raw
        // text, in which the tests match JSON fragments.
        return ServerLogin.call(rig.host, cb -> new InterfaceMode(null).getFoundationrateList(cb));
    }

    @Test
    public void highReadingSetsTempBasalOnPumpAndServer() {
        TransmitterStandIn.newAppProcess();
        rig = new InfusionRig("13900000141", 1);
        transmitter = new TransmitterStandIn("C4:7C:8D:6A:1B:2C", "BB2A19C7", 600, 12.0);
        rig.user.setDevice1("旺旺_" + transmitter.getName() + "_2026-12-17_" + transmitter.getName() + "_" + transmitter.getMac());
        MMKUtils.setUserData(rig.user);
        rig.start();

        // 12 mmol/l from the transmitter against 5–7: the rate goes up to the 2.0 U/h maximum basal
        rig.until(() -> rig.pump.getTemporaryRate() == 2000, 20000);
        // The pump counts in thousandths of a unit per hour, so 2000 there is the string 2.0 on
        // the server, set for 30 minutes.
        rig.until(() -> rates().contains("\"value\":\"2.0\",\"duration\":\"30\""), 5000);
    }

    @Test
    public void zeroDurationCancelsAndCarbsRunTheLoop() {
        rig = new InfusionRig("13900000142", 1);
        rig.start();
        rig.until(() -> "2.0".equals(LocalProfile.max_basal), 11000); // the 10 s task built the profile
        BgReading bg = new BgReading();
        bg.date = System.currentTimeMillis() - 60000;
        bg.value = 110;
        ApsCore.getDbHelper().createIfNotExists(bg, "Libre");
        EventBus.getDefault().post(new EventOpenAPSUpdateGui(1.5, 30));
        rig.until(() -> rig.pump.getTemporaryRate() == 1500, 20000);

        // A duration of 0 cancels: the pump's temporary rate reads -1 when none is running, and
        // the server then lists the 0.8 U/h profile basal.
        EventBus.getDefault().post(new EventOpenAPSUpdateGui(0, 0));
        rig.until(() -> rig.pump.getTemporaryRate() == -1, 20000);
        rig.until(() -> rates().contains("\"value\":\"0.8\",\"duration\":\"30\""), 5000);

        // 40 g at 10 g/U push the forecast up: the loop raises the rate above the 0.8 U/h basal
        CarbsGenerator.generateCarbs(40, System.currentTimeMillis() - 60000, 0, "");
        rig.until(() -> rig.pump.getTemporaryRate() > 800, 20000);
    }

    @Test
    public void tempBasalRefusedWithoutLoopPumpOrRunMode() {
        rig = new InfusionRig("13900000143", 0);
        rig.start();
        EventBus.getDefault().post(new EventOpenAPSUpdateGui(1.5, 30));
        assertEquals("闭环未开启", ShadowToast.getTextOfLatestToast());

        String device2 = rig.user.getDevice2();
        rig.user.setModestate(1);
        rig.user.setDevice2("");
        MMKUtils.setUserData(rig.user);
        EventBus.getDefault().post(new EventOpenAPSUpdateGui(1.5, 30));
        assertEquals("胰岛素泵未绑定", ShadowToast.getTextOfLatestToast());

        rig.user.setDevice2(device2);
        MMKUtils.setUserData(rig.user);
        // Mode 2 is the stop mode that the third refusal names; waiting until both the pump and
        // PumpUtil report it keeps the post from running before the change has landed.
        PumpUtil.getInstance(null).setMode(2);
        rig.until(() -> rig.pump.getMode() == 2 && PumpUtil.getInstance(null).getMode() == 2, 10000);
        EventBus.getDefault().post(new EventOpenAPSUpdateGui(1.5, 30));
        assertEquals("当前泵为停止模式，请完成换药操作", ShadowToast.getTextOfLatestToast());
        // After three more seconds of host time the rate is still -1, so no refused request
        // reached the pump.
        rig.host.run(3000);
        assertEquals(-1, rig.pump.getTemporaryRate());
    }
}
