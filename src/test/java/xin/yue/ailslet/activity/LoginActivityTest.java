/*
 * Exercises LoginActivity: the terms dialog, the SMS code and its countdown, a full login, and the
 * form checks that keep the user on the screen. Each test starts from StartSteps.fresh() and ends
 * with the host closed, so stored flags such as ISKNOW and the account begin unset. tap, type and
 * toast come from StartSteps.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static xin.yue.ailslet.activity.StartSteps.tap;
import static xin.yue.ailslet.activity.StartSteps.toast;
import static xin.yue.ailslet.activity.StartSteps.type;

import android.app.Dialog;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.util.MMKUtils;

/** A3 the terms row, A4 the SMS code and its countdown, A5 log in, and the login screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Host host = new Host();

    @Before
    public void fresh() {
        StartSteps.fresh();
    }

    @After
    public void end() {
        host.close();
    }

    @Test
    public void termsAcceptedOnlyAfterScrollingToTheEnd() {
        host.launch(LoginActivity.class, null);
        tap(host, R.id.xieyiView);
        Dialog terms = ShadowDialog.getLatestDialog();
        // A confirm before the text is scrolled is ignored, and the dialog stays showing.
        terms.findViewById(R.id.mConfirm).performClick();
        assertTrue(terms.isShowing());
        ScrollView scroll = terms.findViewById(R.id.scrollView);
        // Scrolling by the content's full height reaches its end. The run(200) lets the scroll be
        // handled before confirm is tried again.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        host.run(200);
        terms.findViewById(R.id.mConfirm).performClick();
        host.run(200);
        assertFalse(terms.isShowing());
        assertTrue(MMKUtils.getBoolean(MMKUtils.ISKNOW));
        tap(host, R.id.xieyiView); // unchecks in memory only
        // Login checks the state on the screen, so the uncheck alone makes it refuse even though
        // the stored flag stays true.
        tap(host, R.id.loginTxt);
        assertEquals("请阅读并同意用户须知", toast());
        assertTrue(MMKUtils.getBoolean(MMKUtils.ISKNOW));
    }

    @Test
    public void smsCodeRequestStartsCountdown() {
        host.launch(LoginActivity.class, null);
        // Ten digits fail the phone check; the eleven-digit number passes.
        type(host, R.id.phoneEdit, "1380000020");
        tap(host, R.id.getCodeTxt);
        assertEquals("请输入正确的手机号", toast());
        type(host, R.id.phoneEdit, "13800000201");
        tap(host, R.id.getCodeTxt);
        TextView button = host.top().findViewById(R.id.getCodeTxt);
        // The label turns into a countdown once the server has accepted the request.
        assertTrue(host.until(() -> button.getText().toString().endsWith("秒后重新获取"), 5000));
        assertEquals("LoginActivity：验证码已发送", toast());
        // Host.smsCode returns the code issued to this number; the check is only on its six-digit
        // length.
        assertEquals(6, Host.smsCode("13800000201").length());
        // The button cannot be clicked while the countdown runs.
        assertFalse(button.isClickable());
        // Advancing the main looper 61 seconds runs the countdown past its end, which restores the
        // original label.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void loginWithTheSentCodeOpensWizardAndKeepsAccount() {
        StartSteps.login(host, "13800000202");
        assertEquals("13800000202", MMKUtils.getString(MMKUtils.account));
        assertEquals("13800000202", MMKUtils.getUserdata().getPhone());
        // A session cookie must have been stored by the login.
        assertNotEquals("", MMKUtils.getString(MMKUtils.COOKIE));
        // A successful login leaves no LoginActivity behind.
        assertTrue(host.find(LoginActivity.class) == null);
    }

    @Test
    public void checksStayOnLogin() {
        host.launch(LoginActivity.class, null);
        type(host, R.id.phoneEdit, "13800000203");
        tap(host, R.id.loginTxt);
        assertEquals("请阅读并同意用户须知", toast());
        // The terms flag is stored and the screen relaunched, so that the later checks get past
        // the terms check.
        MMKUtils.putBoolean(MMKUtils.ISKNOW, true);
        host.close();
        host.launch(LoginActivity.class, null);
        type(host, R.id.phoneEdit, "2380000020");
        tap(host, R.id.loginTxt);
        assertEquals("请输入正确的手机号", toast());
        type(host, R.id.phoneEdit, "13800000203");
        tap(host, R.id.loginTxt);
        // With a valid number and no code, the code check is next.
        assertEquals("请输入验证码", toast());
        type(host, R.id.smscodeEdit, "12345"); // the server refuses a wrong code
        tap(host, R.id.loginTxt);
        // Gives the server time to refuse. The user stays on login and no account is stored.
        host.run(1000);
        assertTrue(host.top() instanceof LoginActivity);
        assertEquals("", MMKUtils.getString(MMKUtils.account));
    }
}
