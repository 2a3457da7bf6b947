/*
 * Drives InfusionSettingActivity through an InfusionRig: switch toggles, a save behind a password
 * dialog, and the range check on the limit rows. save() opens the dialog from rightView, types the
 * password, confirms and pumps the host so the reply is handled before the toast is read. Each
 * test creates its own rig and tearDown closes it, so every test must assign rig first.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xin.yue.ailslet.R;
import xin.yue.ailslet.fragment.InfusionRig;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.MMKUtils;

/** G6 the infusion settings behind the password: saved to the server, pushed to the pump. */
@RunWith(RobolectricTestRunner.class)
public class InfusionSettingActivityTest {
    /**
     * Replaced by every test; tearDown closes the last one assigned.
     */
    private InfusionRig rig;

    @After
    public void tearDown() {
        rig.close();
    }

    private void save(InfusionSettingActivity a, String pwd) {
        a.findViewById(R.id.rightView).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.valueEdit)).setText(pwd);
        d.findViewById(R.id.confirmTxt).performClick();
        // Runs the work posted by the confirm click, so the caller sees its toast.
        rig.host.pump();
    }

    private static void touch(View v) {
        // Sets the pressed state before clicking, as a real touch does, so code that reads
        // isPressed sees the same state.
        v.setPressed(true);
        v.performClick();
    }

    @Test
    public void switchesSavedToServerPushedToPumpLoopStarted() {
        rig = new InfusionRig("13900000161", 0);
        rig.start();
        InfusionSettingActivity a = rig.host.launch(InfusionSettingActivity.class, null);
        touch(a.findViewById(R.id.switch_beng));
        touch(a.findViewById(R.id.switch_bihuan));

        // A five-digit entry fails the format check, a wrong six-digit one is refused, and only
        // the third attempt is accepted.
        save(a, "12345");
        assertEquals("请输入正确密码", ShadowToast.getTextOfLatestToast());
        // Each refused dialog is dismissed, so that getLatestDialog in the next save finds the new
        // one.
        ShadowDialog.getLatestDialog().dismiss();
        save(a, "654321");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        save(a, "123456");

        rig.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(a.isFinishing());
        // The pump's mode can change after the screen has finished, hence the longer wait.
        rig.until(() -> rig.pump.getMode() == 0, 10000);
        assertEquals(1, MMKUtils.getUserdata().getModestate());
        String info = ServerLogin.call(rig.host, cb -> new InterfaceMode(null).getInfo(cb));
        // The server copy is matched as raw JSON text, so the quoting counts: pumpstate must be a
        // string, modestate a number.
        assertTrue(info, info.contains("\"pumpstate\":\"0\"") && info.contains("\"modestate\":1"));
    }

    @Test
    public void closedLoopSavedWithoutStoredModeconf() {
        rig = new InfusionRig("13900000162", 0);
        // Cleared on the rig's user and in stored data alike, so the screen opens with no modeconf
        // and the save must still succeed.
        rig.user.setModeconf(null);
        MMKUtils.setUserData(rig.user);
        InfusionSettingActivity a = rig.host.launch(InfusionSettingActivity.class, null);
        touch(a.findViewById(R.id.switch_bihuan));
        save(a, "123456");
        rig.until(a::isFinishing, 5000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maxBasalBelowABasalRowRefused() {
        rig = new InfusionRig("13900000163", 0);
        InfusionSettingActivity a = rig.host.launch(InfusionSettingActivity.class, null);
        RecyclerView limits = a.findViewById(R.id.recyclerView_szxz);
        // Lets the limits list bind its rows. findViewHolderForAdapterPosition returns null for a
        // position that is not bound yet.
        rig.host.run(100);
        limits.findViewHolderForAdapterPosition(0).itemView.performClick();
        StartSteps.confirm(rig.host); // 0.5, the first choice, is below the 0.8 row
        assertEquals("基础率不能超过最大基础率", ShadowToast.getTextOfLatestToast());
        // After the refusal, the row's second child still shows the earlier maximum.
        TextView max = (TextView) ((ViewGroup) limits.findViewHolderForAdapterPosition(0).itemView).getChildAt(1);
        assertEquals("2.0", max.getText().toString());
    }
}
