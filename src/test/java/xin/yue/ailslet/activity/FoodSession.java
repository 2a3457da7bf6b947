package xin.yue.ailslet.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import standin.Host;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.JsonSaveUtil;
import xin.yue.ailslet.util.MMKUtils;

/** Test support for the food and record screens: a user logged in on the server stand-in, taps and waits. */
public final class FoodSession {
    /** Flat setup as the wizard would save it: carb factor 10 g/U, ISF 2, basal 1 U/h, target 5–7. */
    public static final String MODECONF = "{\"algorithm\":\"baserate\",\"infusion\":{\"infusionRestriction\":"
            + "{\"maximumBaseRate\":\"5\",\"maximumInfusionVolume\":\"10\"},\"basicInsulinRate\":[{\"time\":\"00:00\",\"rate\":\"1\"}],"
            + "\"insulinSensitivityCoefficient\":[{\"time\":\"00:00\",\"coefficient\":\"2\"}]},\"sugarControl\":{"
            + "\"targetBloodGlucoseRange\":[{\"time\":\"00:00\",\"lower\":\"5\",\"upper\":\"7\"}],"
            + "\"preprandialBloodGlucose\":{\"lower\":\"5\",\"upper\":\"7\"},\"carbFactor\":[{\"time\":\"00:00\",\"factor\":\"10\"}]}}";

    /** A new user logged in as LoginActivity leaves it; with a password, also the setup saved and fetched as the wizard leaves it. */
    public static Host login(String pwd) {
        Host host = new Host();
        String phone = "139" + (10000000 + new java.util.Random().nextInt(90000000)); // a new user each time
        ServerLogin.login(host, phone);
        if (pwd != null) {
            call(host, cb -> new InterfaceMode(null).injectpwdSave(null, pwd, cb));
            call(host, cb -> new InterfaceMode(null).setInfusionAll(MODECONF, "1", "1", cb));
            MMKUtils.setUserData(JsonSaveUtil.saveUserInfoJson(null, call(host, cb -> new InterfaceMode(null).getInfo(cb))));
        }
        return host;
    }

    /** As the pump binding leaves it: the pump's address kept as device2. */
    public static void bindPump(String mac) {
        UserDataBean user = MMKUtils.getUserdata();
        user.setDevice2(mac);
        MMKUtils.setUserData(user);
    }

    public static MainActivity main(Host host, int tab) {
        MainActivity main = host.launch(MainActivity.class, new Intent());
        ViewGroup bar = main.findViewById(xin.yue.ailslet.R.id.tabbar);
        bar.getChildAt(tab).performClick();
        host.run(300);
        return main;
    }

    /** The system picker's answer to the photo request (188) of the record forms. */
    public static void picked(MainActivity main, java.io.File photo) {
        main.onActivityResult(188, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
    }

    /** Row i of a list, laid out as on a screen tall enough for it (the default test screen is 470 px high). */
    public static View row(androidx.recyclerview.widget.RecyclerView rows, int i) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1200);
        return rows.getChildAt(i);
    }

    public static <T extends androidx.fragment.app.Fragment> T fragment(androidx.fragment.app.FragmentActivity a, Class<T> cls) {
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            for (androidx.fragment.app.Fragment c : f.getChildFragmentManager().getFragments()) if (cls.isInstance(c)) return cls.cast(c);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    public static String call(Host host, Consumer<StringCallback> request) {
        return ServerLogin.call(host, request);
    }

    public static void click(Host host, View v) {
        v.performClick();
        host.run(200);
    }

    /** Waits for the server's answer until the condition holds. */
    public static void await(Host host, java.util.function.BooleanSupplier done) {
        if (!host.until(done, 5000)) throw new AssertionError("timed out");
    }

    /** Starts the server stand-in without a login. */
    public static Host host() {
        Host.startServer();
        return new Host();
    }

    /** The dialog on top: fills its valueEdit (if given) and taps its confirm. */
    public static android.app.Dialog confirm(Host host, String value) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (value != null) ((TextView) d.findViewById(xin.yue.ailslet.R.id.valueEdit)).setText(value);
        click(host, d.findViewById(xin.yue.ailslet.R.id.confirmTxt));
        return d;
    }

    /** root: a View or an Activity. */
    public static void type(Object root, int id, String s) {
        find(root, id).setText(s);
    }

    private static TextView find(Object root, int id) {
        return root instanceof View ? ((View) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(Object root, int id) {
        return find(root, id).getText().toString();
    }

    private FoodSession() {
    }
}
