/*
 * Drives the screen that sets the infusion password, then the screen that changes it with an SMS
 * code. It checks each validation toast, then confirms the saved value in both places: the local
 * MMKUtils user data and the user info the server returns. The single Host field carries the
 * session from ServerLogin.login through both screens. The helpers type into fields, click and
 * drain pending work before reading the latest toast, and pull the password out of the raw info
 * text.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.MMKUtils;

/** G8 set and G9 change (with the SMS code) the infusion password, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SetSzPsdActivityTest {
    private final Host host = new Host();

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * host.pump runs the work the click queued, so a toast that the click's handler posts is shown
     * before it is read; the latest toast is returned, so a click that shows none yields the
     * previous one.
     */
    private String toastAfter(Activity a, int button) {
        a.findViewById(button).performClick();
        host.pump();
        return ShadowToast.getTextOfLatestToast();
    }

    private String serverPwd() {
        String info = ServerLogin.call(host, cb -> new InterfaceMode(null).getInfo(cb));
        // The regex keeps only the quoted value after "injectpwd", e.g.
        // ..."injectpwd":"123456",... gives 123456; if the key is absent, replaceAll returns the
        // whole text, so the equality check fails instead of throwing.
        return info.replaceAll(".*\"injectpwd\":\"([^\"]*)\".*", "$1");
    }

    @Test
    public void setThenChangeWithSmsCode() {
        ServerLogin.login(host, "13900000181");
        SetSzPsdActivity set = host.launch(SetSzPsdActivity.class, null);
        type(set, R.id.psd1Edit, "12345");
        type(set, R.id.psd2Edit, "123456");
        // Five digits against six trips the length check, which comes before the match check.
        assertEquals("请输入6位输注密码", toastAfter(set, R.id.psdBtn));
        type(set, R.id.psd1Edit, "123457");
        assertEquals("两次密码输入不一致", toastAfter(set, R.id.psdBtn));
        type(set, R.id.psd1Edit, "123456");
        set.findViewById(R.id.psdBtn).performClick();
        // The save waits on the server, so the success toast is polled for up to 5000 ms rather
        // than read right after the click.
        assertTrue(host.until(() -> "密码保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("123456", MMKUtils.getUserdata().getInjectpwd());
        assertEquals("123456", serverPwd());

        ChangeSzPsdActivity change = host.launch(ChangeSzPsdActivity.class, null);
        type(change, R.id.psd1Edit, "654321");
        type(change, R.id.psd2Edit, "654321");
        // Both password fields are valid, so the missing code is the only check left to fail.
        assertEquals("请输入验证码", toastAfter(change, R.id.saveBtn));
        String loginCode = Host.smsCode("13900000181");
        change.findViewById(R.id.getCodeTxt).performClick();
        // Host.smsCode still returns the login code at first; waiting until it differs proves the
        // change screen asked for a fresh code, and that fresh code is the one typed next.
        assertTrue(host.until(() -> !loginCode.equals(Host.smsCode("13900000181")), 5000));
        type(change, R.id.codeEdit, Host.smsCode("13900000181"));
        change.findViewById(R.id.saveBtn).performClick();
        assertTrue(host.until(() -> "654321".equals(MMKUtils.getUserdata().getInjectpwd()), 5000));
        assertEquals("654321", serverPwd());
    }
}
