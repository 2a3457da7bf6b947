package xin.yue.ailslet.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.basicconfig.BasicConfigActivity;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringErrorCallback;
import xin.yue.ailslet.util.MMKUtils;

/** Test support for the start jobs: taps on the top screen, pickers, toasts, the server stand-in's record. */
public final class StartSteps {

    /** A fresh process: the server stand-in up, no account key in memory. */
    public static void fresh() {
        Host.startServer();
        MMKUtils.userdata_key = "";
    }

    public static void tap(Host host, int id) {
        View v = host.top().findViewById(id);
        assertNotNull("no view " + id + " on " + host.top(), v);
        v.performClick();
        host.run(200);
    }

    public static void type(Host host, int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    /** Confirms the picker or tip dialog on top with what it shows first. */
    public static void confirm(Host host) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirmTxt).performClick();
        host.run(200);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static <T extends Activity> T await(Host host, Class<T> cls) {
        assertTrue(cls.getSimpleName() + " not shown; top: " + host.top(), host.until(() -> cls.isInstance(host.top()), 8000));
        return cls.cast(host.top());
    }

    /** Signs in through the login screen with the code the stand-in sent; leaves the wizard open. */
    public static void login(Host host, String phone) {
        fresh();
        MMKUtils.putBoolean(MMKUtils.ISKNOW, true);
        host.launch(LoginActivity.class, null);
        type(host, R.id.phoneEdit, phone);
        tap(host, R.id.getCodeTxt);
        assertTrue("no SMS code", host.until(() -> Host.smsCode(phone) != null, 5000));
        type(host, R.id.smscodeEdit, Host.smsCode(phone));
        tap(host, R.id.loginTxt);
        await(host, BasicConfigActivity.class);
    }

    /** The user record as the server stand-in keeps it, fetched with the app's session. */
    public static JSONObject serverUser(Host host) throws Exception {
        String[] body = new String[1];
        new InterfaceMode(host.app()).getInfo(new StringErrorCallback() {
            @Override
            protected void onSuccess(String s) {
                body[0] = s;
            }

            @Override
            protected void onFailed(String err) {
                body[0] = "[{\"error\":\"" + err + "\"}]";
            }
        });
        assertTrue(host.until(() -> body[0] != null, 5000));
        return new JSONArray(body[0]).getJSONObject(0);
    }

    private StartSteps() {
    }
}
