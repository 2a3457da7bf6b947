/*
 * Sets up an infusion scenario for tests. The constructor logs a user in through the Host and
 * gives the user a one-segment infusion and sugar-control configuration. It saves that on the
 * server with an optional infusion password, binds a PumpStandIn as device2 and stores the user
 * through MMKUtils. start() launches MainActivity on that stored user and blocks until the pump,
 * PumpUtil and PresenterDelivery all report running. close() stops the pump before closing the
 * host.
 */
package xin.yue.ailslet.fragment;

import static org.junit.Assert.assertTrue;

import com.zenlator.library.entity.EntityDevice;
import com.zenlator.library.presenter.PresenterDelivery;
import com.zenlator.library.presenter.PresenterSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.Host;
import standin.pump.PumpStandIn;
import xin.yue.ailslet.activity.MainActivity;
import xin.yue.ailslet.activity.ServerLogin;
import xin.yue.ailslet.application.AILsletApp;
import xin.yue.ailslet.bean.ModeConfBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.PumpUtil;

/** Test support: a signed-in user with infusion settings and a bound stand-in pump, the main shell running. */
public final class InfusionRig {
    public final Host host = new Host();
    public final PumpStandIn pump;
    public final UserDataBean user;
    public MainActivity main;

    /**
     * Defaults to a six-digit password, so the rig is saved with a password on both the server and
     * the user.
     */
    public InfusionRig(String phone, int modestate) {
        this(phone, modestate, "123456");
    }

    /** pwd: the infusion password set on the server and kept on the user, or "" for none. */
    public InfusionRig(String phone, int modestate, String pwd) {
        PumpStandIn.newAppProcess();
        pump = new PumpStandIn();
        user = ServerLogin.login(host, phone);
        ModeConfBean.InfusionBean infusion = new ModeConfBean.InfusionBean();
        infusion.setInfusionRestriction(new ModeConfBean.InfusionBean.InfusionRestrictionBean("2.0", "8"));
        // Copied into an ArrayList, so the setter gets a resizable list and not the fixed-size
        // Arrays.asList view; a single 00:00 entry covers the whole day.
        infusion.setBasicInsulinRate(new ArrayList<>(Arrays.asList(
                new ModeConfBean.InfusionBean.BasicInsulinRateBean("00:00", "0.8"))));
        infusion.setInsulinSensitivityCoefficient(new ArrayList<>(Arrays.asList(
                new ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean("00:00", "2"))));
        ModeConfBean.SugarControlBean sugar = new ModeConfBean.SugarControlBean();
        sugar.setCarbFactor(new ArrayList<>(Arrays.asList(new ModeConfBean.SugarControlBean.CarbFactorBean("00:00", "10"))));
        sugar.setTargetBloodGlucoseRange(new ArrayList<>(Arrays.asList(
                new ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean("00:00", "5", "7"))));
        sugar.setPreprandialBloodGlucose(new ModeConfBean.SugarControlBean.PreprandialBloodGlucoseBean("4", "5"));
        ModeConfBean conf = new ModeConfBean();
        conf.setSugarControl(sugar);
        conf.setAlgorithm("autohighdose");
        conf.setInfusion(infusion);
        // The same conf object goes on the user here and, serialized by GsonUtil, to the server
        // below, so both copies match.
        user.setModeconf(conf);
        user.setModekind(1);
        user.setModestate(modestate);
        user.setPumpstate("1");
        ServerLogin.call(host, cb -> new InterfaceMode(null).setInfusionAll(GsonUtil.getJson(conf), "" + modestate, "1", cb));
        // With an empty pwd the server save is skipped, but setInjectpwd below still runs, leaving
        // the user with an empty password.
        if (!pwd.isEmpty()) {
            ServerLogin.call(host, cb -> new InterfaceMode(null).injectpwdSave(null, pwd, cb));
        }
        user.setInjectpwd(pwd);
        // Bound before the user is stored, because bind writes device2 onto the user and the
        // stored copy must carry it.
        bind(host, pump, user);
        MMKUtils.setUserData(user);
    }

    /** Launches the main shell and waits until the pump runs and its status has come in. */
    public MainActivity start() {
        main = host.launch(MainActivity.class, null);
        // Fails with "timed out" unless, within 30 seconds, the pump is in mode 1, PumpUtil
        // reports power above zero and PresenterDelivery is in mode 1.
        until(() -> pump.getMode() == 1 && PumpUtil.getInstance(null).getPower() > 0
                && PresenterDelivery.getInstance(null).getMode() == 1, 30000);
        return main;
    }

    /** As the binding screen leaves it: the pump queried, paired in a slot and kept, device2 set on the user. */
    public static EntityDevice bind(Host host, PumpStandIn pump, UserDataBean user) {
        PresenterSystem system = PresenterSystem.getInstance(((AILsletApp) host.app()).getPresenterCallback());
        EntityDevice device = new EntityDevice("");
        device.setInterface(EntityDevice.INTERFACE_BLE);
        device.setMAC(pump.getMac());
        device.setName(pump.getName());
        // A one-element array lets the event lambdas below set the flag, since a captured local
        // must be effectively final.
        boolean[] paired = new boolean[1];
        // Both handlers are registered before queryDevice so no event is missed; the chain runs
        // query success, setModel, model changed, then save, set and the flag.
        system.registerEvent(PresenterSystem.EVENT_ON_QUERY_SUCCESS, (event, bundle) -> {
            EntityDevice found = new EntityDevice(bundle.getString(PresenterSystem.DATA_DEVICE));
            device.setID(found.getID());
            device.setType(found.getType());
            system.setModel(device, 1);
        });
        system.registerEvent(PresenterSystem.EVENT_ON_MODEL_CHANGED, (event, bundle) -> {
            system.saveDevice(device.getAddress(), device);
            system.setDevice(device.getAddress(), device);
            paired[0] = true;
        });
        system.queryDevice(device);
        assertTrue("timed out", host.until(() -> paired[0], 15000));
        user.setDevice2("微泰_MTM-1_2026-12-17_" + pump.getName() + "_" + pump.getMac());
        return device;
    }

    public void until(BooleanSupplier done, long ms) {
        assertTrue("timed out", host.until(done, ms));
    }

    public void close() {
        // The pump is stopped before the host that runs the app is closed.
        pump.stop();
        host.close();
    }
}
