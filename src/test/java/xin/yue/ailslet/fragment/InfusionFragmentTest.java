/*
 * Exercises the infusion tab through an `InfusionRig` that holds the host, the main activity, the
 * pump object and the user. Each test builds the rig, calls `start`, then `tab` switches to the
 * infusion tab. `bolus` fills and confirms the bolus dialog, and `cover`, `covers` and `operation`
 * add, list and act on overrides. Results are checked through the pump's last bolus and reservoir,
 * toasts, the server's lists read with `ServerLogin.call`, and `LocalProfile`'s basal rate.
 * `tearDown` closes the rig, so each test must assign `rig` before anything can fail.
 */
package xin.yue.ailslet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.core.utils.LocalProfile;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.ServerLogin;
import xin.yue.ailslet.activity.SetSzPsdActivity;
import xin.yue.ailslet.event.TabSwitchEvent;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.PumpUtil;
import xin.yue.ailslet.util.TimeUtils;

/** The infusion tab: G2/G3 boluses, G4, G5 overrides and the G16 timer through the pump and server stand-ins, with the checks. */
@RunWith(RobolectricTestRunner.class)
public class InfusionFragmentTest {
    /**
     * Assigned at the start of each test and closed by `tearDown`.
     */
    private InfusionRig rig;

    @After
    public void tearDown() {
        rig.close();
    }

    private InfusionFragment tab() {
        // Posting a `TabSwitchEvent` for tab 2 and pumping shows the infusion tab; the fragment is
        // then found among the activity's fragments.
        EventBus.getDefault().post(new TabSwitchEvent(2));
        rig.host.pump();
        for (Fragment f : rig.main.getSupportFragmentManager().getFragments()) {
            if (f instanceof InfusionFragment) {
                return (InfusionFragment) f;
            }
        }
        throw new AssertionError("no infusion tab");
    }

    /** Opens a bolus dialog, types password and dose (and minutes), confirms. */
    private Dialog bolus(InfusionFragment tab, int button, String pwd, String dose, String minutes) {
        // The button decides the dialog: `cgdjlzsView` for a normal bolus, `fbdjlzsView` for the
        // extended one that also takes minutes.
        tab.getView().findViewById(button).performClick();
        rig.host.pump();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.psdEdit)).setText(pwd);
        ((EditText) d.findViewById(R.id.valueEdit)).setText(dose);
        // Only the extended dialog gets minutes; null leaves that field untouched.
        if (minutes != null) {
            ((EditText) d.findViewById(R.id.minEdit)).setText(minutes);
        }
        d.findViewById(R.id.confirmTxt).performClick();
        rig.host.pump();
        // Returns the dialog so a caller can dismiss it before opening the next one.
        return d;
    }

    @Test
    public void normalBolusDeliveredCountedDownAndReported() {
        rig = new InfusionRig("13900000131", 0);
        rig.start();
        bolus(tab(), R.id.cgdjlzsView, "123456", "1.5", null);

        // A 1.5 U dose shows up as 1500 in `getLastBolus`, so the pump counts in thousandths of a
        // unit.
        rig.until(() -> rig.pump.getLastBolus() == 1500, 20000);
        // while it runs, the pump's status refuses another
        PumpUtil pumpUtil = PumpUtil.getInstance(null);
        // Waits until `PumpUtil` reports a nonzero bolus rate, so the second request meets the
        // running-bolus check rather than slipping in before the status arrives.
        rig.until(() -> Float.parseFloat(pumpUtil.getBolusRate()) != 0, 5000);
        bolus(tab(), R.id.cgdjlzsView, "123456", "0.5", null);
        assertEquals("上次输注还未执行完", ShadowToast.getTextOfLatestToast());
        // Still 1500: the refused 0.5 U dose never reached the pump.
        assertEquals(1500, rig.pump.getLastBolus());
        // 1.5 U at the panel's 180 U/h: 30 s, then the infusion is reported
        rig.until(() -> ServerLogin.call(rig.host, cb -> new InterfaceMode(null).infusionList(cb)).contains("1.5"), 45000);
    }

    @Test
    public void passwordSetFromTheTabServesItsNextBolus() {
        // This rig has no usable bolus password, so the first tap leads to the set-password
        // screen.
        rig = new InfusionRig("13900000138", 0, "");
        rig.start();
        InfusionFragment tab = tab();
        tab.getView().findViewById(R.id.cgdjlzsView).performClick();
        rig.host.pump();
        assertEquals("请先设置输注密码", ShadowToast.getTextOfLatestToast());
        SetSzPsdActivity set = rig.host.top(SetSzPsdActivity.class);
        ((EditText) set.findViewById(R.id.psd1Edit)).setText("123456");
        ((EditText) set.findViewById(R.id.psd2Edit)).setText("123456");
        set.findViewById(R.id.psdBtn).performClick();
        // Waits until the main activity is back on top, where the tab re-reads the user.
        rig.until(() -> rig.host.top() == rig.main, 5000);
        // the tab re-reads the user when it is back on top
        bolus(tab, R.id.cgdjlzsView, "123456", "1.5", null);
        rig.until(() -> rig.pump.getLastBolus() == 1500, 20000);
    }

    @Test
    public void extendedBolusSpreadOverItsMinutes() {
        rig = new InfusionRig("13900000132", 0);
        rig.start();
        bolus(tab(), R.id.fbdjlzsView, "123456", "2", "30");

        // 2 U arrives as 2000, the same thousandths as the normal bolus.
        rig.until(() -> rig.pump.getLastBolus() == 2000, 20000);
        double before = rig.pump.getReservoir();
        rig.host.run(3000);
        // 2 U over 1800 s: about 0.0011 U/s, far below a normal bolus
        assertTrue(before - rig.pump.getReservoir() < 0.05);
    }

    @Test
    public void dialogChecks() {
        rig = new InfusionRig("13900000133", 0);
        rig.start();
        InfusionFragment tab = tab();
        // Each row holds a password, a dose and the toast it must produce: a non-number, a dose
        // under 0.05, a dose that is not a multiple of 0.05 (0.12), one over the maximum (8.5),
        // and a wrong password with a valid dose.
        String[][] cases = {{"123456", "abc", "请输入正确数值"}, {"123456", "0.01", "不能少于0.05U"},
                {"123456", "0.12", "输注量必须为0.05倍数"}, {"123456", "8.5", "不能超过最大剂量"},
                {"654321", "1", "密码错误"}};
        for (String[] c : cases) {
            // Each dialog is dismissed, so the next pass opens a new one and `getLatestDialog`
            // returns it.
            bolus(tab, R.id.cgdjlzsView, c[0], c[1], null).dismiss();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        rig.host.run(1000);
        // After a further 1000 ms, none of the five attempts has reached the pump.
        assertEquals(0, rig.pump.getLastBolus());
    }

    @Test
    public void pumpPreChecksRefuseTheBolus() {
        rig = new InfusionRig("13900000137", 0);
        rig.start();
        PumpUtil pumpUtil = PumpUtil.getInstance(null);
        rig.pump.setBattery(0);
        // Waits until `PumpUtil` has read the new battery level, so the bolus meets the
        // low-battery check and not stale status.
        rig.until(() -> pumpUtil.getPower() == 0, 5000);
        bolus(tab(), R.id.cgdjlzsView, "123456", "1", null);
        assertEquals("胰岛素泵电量过低或设备正在初始化请稍后重试", ShadowToast.getTextOfLatestToast());

        rig.pump.setBattery(80);
        rig.pump.setReservoir(0.5);
        // Both values are awaited before requesting 1 U, so the refusal comes from the
        // low-reservoir check alone.
        rig.until(() -> pumpUtil.getPower() == 80 && pumpUtil.getInsulinSurplus() == 0, 5000);
        bolus(tab(), R.id.cgdjlzsView, "123456", "1", null);
        assertEquals("药液不足或推杆已回退，请到我的-硬件设备进行换药操作", ShadowToast.getTextOfLatestToast());

        rig.pump.setReservoir(100);
        // Mode 2 is set on `PumpUtil` directly, and the toast below shows that it is taken as the
        // stopped mode.
        pumpUtil.setMode(2);
        rig.until(() -> pumpUtil.getMode() == 2 && pumpUtil.getInsulinSurplus() > 1, 5000);
        bolus(tab(), R.id.cgdjlzsView, "123456", "1", null);
        assertEquals("当前泵为停止模式，请完成换药操作", ShadowToast.getTextOfLatestToast());
        // None of the three refused requests reached the pump.
        assertEquals(0, rig.pump.getLastBolus());
    }

    /**
     * Fills the add-override dialog: a fixed type, the given name, 50 %, a start time and a length
     * of 60. The percent, glucose and start fields are set as text directly, then confirmed.
     */
    private void cover(InfusionFragment tab, String name, String start) {
        tab.getView().findViewById(R.id.addCoverImg).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.typeEdit)).setText("运动");
        ((EditText) d.findViewById(R.id.nameEdit)).setText(name);
        ((TextView) d.findViewById(R.id.percentTxt)).setText("50%");
        ((TextView) d.findViewById(R.id.xuetangTxt)).setText("6.0"); // what the pickers leave
        ((TextView) d.findViewById(R.id.startTimeTxt)).setText(start);
        ((EditText) d.findViewById(R.id.loadTimeEdit)).setText("60");
        d.findViewById(R.id.confirmTxt).performClick();
        rig.host.pump();
    }

    private String covers() {
        // Returns the server's override list as raw text; callers search it for names and for the
        // field written when an override is stopped.
        return ServerLogin.call(rig.host, cb -> new InterfaceMode(null).getInfusionCoverList(cb));
    }

    private TextView operation(InfusionFragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // Measure and layout create the first row. If there is no row, a detached `TextView` with
        // empty text is returned, so waits keep polling instead of throwing.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        return row == null ? new TextView(rig.main) : row.findViewById(R.id.operationTxt);
    }

    @Test
    public void overrideAddedAppliedConflictingStoppedDeleted() {
        // Override tests build the rig with 1 as the second argument where the bolus tests use 0.
        rig = new InfusionRig("13900000134", 1);
        rig.start();
        InfusionFragment tab = tab();
        // A start one minute in the past makes the override active as soon as it is saved.
        String start = TimeUtils.millis2String(System.currentTimeMillis() - 60000);
        cover(tab, "跑步", start);
        // Waits until the server has the override and its row shows the stop action, meaning it is
        // running.
        rig.until(() -> covers().contains("跑步") && "停止".contentEquals(operation(tab).getText()), 5000);
        // basal 0.8 U/h × 50 % while it runs
        assertEquals(0.4, LocalProfile.getDefaultProfile().getBasal(System.currentTimeMillis()), 1e-6);

        // A second override with the same start overlaps the first and is refused with the
        // conflict toast; its dialog stays open and is dismissed.
        cover(tab, "游泳", start);
        assertEquals("执行时间存在冲突", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();

        operation(tab).performClick();
        // Stopping sends a duration of 0 to the server and turns the row's action into delete; the
        // basal rate returns to 0.8.
        rig.until(() -> covers().contains("\"duration\":\"0\"") && "删除".contentEquals(operation(tab).getText()), 5000);
        assertEquals(0.8, LocalProfile.getDefaultProfile().getBasal(System.currentTimeMillis()), 1e-6);

        // a row not running opens for editing, and is saved under its id
        ((View) operation(tab).getParent()).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.nameEdit)).setText("游泳");
        edit.findViewById(R.id.confirmTxt).performClick();
        // The server then holds the new name and not the old one, so the edit updated the record
        // rather than adding a second.
        rig.until(() -> covers().contains("游泳") && !covers().contains("跑步"), 5000);

        operation(tab).performClick();
        // The delete action asks for confirmation first, and that dialog is confirmed here.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTxt).performClick();
        rig.until(() -> !covers().contains("游泳"), 5000);
        // the last one gone: no longer kept for the timer to apply
        rig.until(() -> MMKUtils.getUserdata().getInfusionCoverList().isEmpty(), 5000);
    }

    @Test
    public void preMealNeedsTheLoopAndOtherModesShowTheChangeCard() {
        rig = new InfusionRig("13900000135", 0);
        // The mode is changed and saved before `start`, so the tab reads mode 2 when it first
        // appears.
        rig.user.setModekind(2);
        MMKUtils.setUserData(rig.user);
        rig.start();
        InfusionFragment tab = tab();
        // In this mode the change card is shown and the infusion layout is gone, and the pre-meal
        // action refuses with a toast.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.changeLayout).getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.infusionLayout).getVisibility());
        tab.getView().findViewById(R.id.eatfrontTxt).performClick();
        assertEquals("请先开启闭环模式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timerAppliesAnOverrideOnceItStarts() {
        rig = new InfusionRig("13900000136", 1);
        rig.start();
        InfusionFragment tab = tab();
        // The start is 8 s ahead, so the override is saved but not yet running and its row first
        // shows the delete action.
        cover(tab, "跑步", TimeUtils.millis2String(System.currentTimeMillis() + 8000));
        rig.until(() -> covers().contains("跑步") && "删除".contentEquals(operation(tab).getText()), 10000);
        // the 10 s task finds it running: highlighted, and the profile rebuilt from it
        rig.until(() -> "停止".contentEquals(operation(tab).getText()), 40000);
        assertEquals(0.4, LocalProfile.getDefaultProfile().getBasal(System.currentTimeMillis()), 1e-6);
    }
}
