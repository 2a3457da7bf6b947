/*
 * Each test starts with PumpStandIn.newAppProcess and Host.startServer, then builds a new host and
 * pump, stores a user with infusion settings, and launches IntelligentHardwareActivity. The user
 * has a basal limit of "2.0", a bolus limit of "8" and two basal rates. One test only binds the
 * pump through InfusionRig; the other three go on to bindAndInit, which gives the bound address to
 * the delivery and monitor presenters and runs PumpUtil.initDelivery. Tests then check what the
 * pump holds, how often it was asked, which toasts were shown and which AlarmEvent messages
 * reached EventBus.
 */
package xin.yue.ailslet.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlator.library.entity.EntityDevice;
import com.zenlator.library.presenter.PresenterDelivery;
import com.zenlator.library.presenter.PresenterMonitor;
import com.zenlator.library.presenter.PresenterSystem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Host;
import standin.pump.PumpStandIn;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.activity.IntelligentHardwareActivity;
import xin.yue.ailslet.bean.ModeConfBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.event.AlarmEvent;
import xin.yue.ailslet.fragment.InfusionRig;

/** PumpUtil and the pump presenters as the app joins them, against the pump stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PumpUtilTest {
    private Host host;
    private PumpStandIn pump;
    private BaseActivity activity;
    private UserDataBean user;

    @Before
    public void setUp() {
        PumpStandIn.newAppProcess();
        Host.startServer(); // alarms report to the server: Urls must point at the stand-in
        host = new Host();
        pump = new PumpStandIn();
        // The same number as the phone set on the user below.
        MMKUtils.userdata_key = "13800000001";
        user = new UserDataBean();
        user.setPhone("13800000001");
        user.setPumpstate("1");
        ModeConfBean.InfusionBean infusion = new ModeConfBean.InfusionBean();
        // The test expects the pump to hold these limits as thousandths: "2.0" as 2000 and "8" as
        // 8000.
        infusion.setInfusionRestriction(new ModeConfBean.InfusionBean.InfusionRestrictionBean("2.0", "8"));
        infusion.setBasicInsulinRate(new ArrayList<>(Arrays.asList(
                new ModeConfBean.InfusionBean.BasicInsulinRateBean("00:00", "0.8"),
                new ModeConfBean.InfusionBean.BasicInsulinRateBean("06:00", "1.2"))));
        ModeConfBean modeconf = new ModeConfBean();
        modeconf.setInfusion(infusion);
        user.setModeconf(modeconf);
        MMKUtils.setUserData(user);
        activity = host.launch(IntelligentHardwareActivity.class, null);
    }

    @After
    public void tearDown() {
        pump.stop();
    }

    /**
     * Turns a false result from host.until, meaning done still failed after ms milliseconds, into
     * a "timed out" assertion failure.
     */
    private void runUntil(BooleanSupplier done, long ms) {
        assertTrue("timed out", host.until(done, ms));
    }

    /**
     * Stores user again after binding, so the stored copy matches the object that bind was given.
     */
    private EntityDevice bind() {
        EntityDevice device = InfusionRig.bind(host, pump, user);
        MMKUtils.setUserData(user);
        return device;
    }

    @Test
    public void bindSetsModelAndSavesDevice() throws Exception {
        EntityDevice device = bind();

        assertEquals(1, pump.getModel());
        PresenterSystem system = PresenterSystem.getInstance(activity.getPresenterCallback());
        system.reload();
        EntityDevice saved = system.getDevice(device.getAddress());
        assertEquals(EntityDevice.TYPE_PUMP, saved.getType());
        assertEquals(pump.getMac(), saved.getMAC());
        assertEquals(12, saved.getID().length());
    }

    /** Bound and pushed as the binding screen leaves it: addresses set, settings sent. */
    private PumpUtil bindAndInit() {
        EntityDevice device = bind();
        PresenterDelivery delivery = PresenterDelivery.getInstance(activity.getPresenterCallback());
        delivery.setAddress(device.getAddress());
        PresenterMonitor.getInstance(activity.getPresenterCallback()).setAddress(device.getAddress());
        PumpUtil pumpUtil = PumpUtil.getInstance(activity);
        pumpUtil.initDelivery();
        // Waits up to 15 s for the delivery presenter to report mode 1, the mode the init test
        // also expects the pump to hold.
        runUntil(() -> delivery.getMode() == 1, 15000);
        return pumpUtil;
    }

    @Test
    public void initDeliveryLeavesPumpHoldingProfileAndLimits() throws Exception {
        // Taken before binding, so the pump clock can be checked to lie within one minute of it.
        long now = System.currentTimeMillis();
        bindAndInit();

        // The two rates give 48 half-hour slots: slots 0 to 11 (00:00 to 06:00) at 800 for rate
        // 0.8, and slots 12 to 47 at 1200 for rate 1.2.
        int[] slots = new int[48];
        Arrays.fill(slots, 0, 12, 800);
        Arrays.fill(slots, 12, 48, 1200);
        assertArrayEquals(slots, pump.getBasalProfile());
        assertEquals(2000, pump.getBasalLimit());
        assertEquals(8000, pump.getBolusLimit());
        assertEquals(1, pump.getMode());
        assertTrue(Math.abs(pump.getClock() - now) < 60000);
    }

    @Test
    public void emptyMaximumBaseRateIsToastedAndBolusLimitStillSet() throws Exception {
        // An empty basal limit with the bolus limit still "8". The test expects a "数据异常" toast and
        // also expects the bolus limit of 8000 to reach the pump.
        user.getModeconf().getInfusion().setInfusionRestriction(new ModeConfBean.InfusionBean.InfusionRestrictionBean("", "8"));
        bindAndInit();
        // Gives the host 1.5 s to run before the toast is checked.
        host.run(1500);
        assertTrue(ShadowToast.showedToast("数据异常"));
        assertEquals(8000, pump.getBolusLimit());
    }

    @Test
    public void refusedRequestIsRetriedFiveTimesThenToasted() throws Exception {
        PumpUtil pumpUtil = bindAndInit();
        // The count pump.requests(4, 0) gives after init, so only requests caused by setMode are
        // compared.
        int before = pump.requests(4, 0);
        // Six refusals cover the first try plus five retries. Every one is refused, so the test
        // expects before + 6 requests and then the "泵模式设置失败" toast.
        pump.refuseNext(6);

        pumpUtil.setMode(0);
        runUntil(() -> "泵模式设置失败".equals(ShadowToast.getTextOfLatestToast()), 90000);

        assertEquals(before + 6, pump.requests(4, 0));
        // Ten more seconds with no further request show that the retries stop after the fifth. The
        // mode stays 1 on both the pump and PumpUtil.
        host.run(10000);
        assertEquals(before + 6, pump.requests(4, 0));
        assertEquals(1, pump.getMode());
        assertEquals(1, pumpUtil.getMode());
    }

    @Test
    public void statusRecordUpdatesBatteryReservoirAndAlarm() throws Exception {
        PumpUtil pumpUtil = bindAndInit();
        Alarms alarms = new Alarms();
        EventBus.getDefault().register(alarms);
        // The test expects power 55, insulin surplus 8 for the 8.5 reservoir, and a low-reservoir
        // alarm message.
        pump.setBattery(55);
        pump.setReservoir(8.5);

        runUntil(() -> pumpUtil.getPower() == 55 && !alarms.got.isEmpty(), 30000);
        // Unregistered before the asserts, so the subscriber is gone even when an assert fails.
        EventBus.getDefault().unregister(alarms);

        assertEquals(8, pumpUtil.getInsulinSurplus());
        assertTrue(alarms.got.get(0), alarms.got.get(0).startsWith("报警提示：泵异常：储药器剩余药量低"));
    }

    /**
     * Collects, in order, the message of each AlarmEvent posted on the default EventBus while it
     * is registered.
     */
    public static class Alarms {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void on(AlarmEvent event) {
            got.add(event.getMsg());
        }
    }
}
