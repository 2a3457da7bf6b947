package xin.yue.ailslet.activity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

import standin.Host;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.JsonSaveUtil;
import xin.yue.ailslet.util.MMKUtils;

/** Test support: a user signed in on the server stand-in as the login screen leaves it; server calls awaited. */
public final class ServerLogin {

    public static UserDataBean login(Host host, String phone) {
        Host.startServer();
        call(host, cb -> new InterfaceMode(null).getMobileCode(phone, cb));
        String body = call(host, cb -> new InterfaceMode(null).MobileLogin(phone, Host.smsCode(phone), cb));
        UserDataBean user = JsonSaveUtil.saveUserInfoJson(phone, body);
        MMKUtils.setUserData(user);
        return user;
    }

    /** Runs one request through the app's HTTP layer and returns the body its callback got. */
    public static String call(Host host, Consumer<StringCallback> request) {
        String[] body = new String[1];
        request.accept(new StringCallback() {
            @Override
            protected void onSuccess(String s) {
                body[0] = s;
            }
        });
        assertTrue("no answer", host.until(() -> body[0] != null, 5000));
        return body[0];
    }

    /** The data of the first line chart inside view. */
    public static LineData line(View view) {
        if (view instanceof LineChart) {
            return ((LineChart) view).getLineData();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LineData d = line(((ViewGroup) view).getChildAt(i));
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    private ServerLogin() {
    }

    /** The showing dialog whose view id holds text, or null. */
    public static Dialog dialog(int id, String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView view = d.findViewById(id);
            if (d.isShowing() && view != null && text.contentEquals(view.getText())) {
                return d;
            }
        }
        return null;
    }
}
