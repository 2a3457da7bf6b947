/*
 * Static helpers for an Android app: logout, clipboard, browser and settings intents, package
 * version lookup, soft keyboard, marquee text, service checks, reading a bundled channel asset,
 * status bar flags, a stack trace toast, and expanding the stored basal schedule into 48 half-hour
 * slots. Most helpers are independent and act only on the Context or view passed in. getBasalIndex
 * reads the cached user data through MMKUtils and calls getBasalArray, which turns the schedule
 * into rate-times-1000 integers; getBasalIndex turns these back into units rounded to 0.001.
 */
package xin.yue.ailslet.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.core.utils.RoundOther;
import com.luck.picture.lib.tools.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xin.yue.ailslet.activity.LoginActivity;
import xin.yue.ailslet.application.AILsletApp;
import xin.yue.ailslet.bean.ModeConfBean;
import xin.yue.ailslet.bean.UserDataBean;

public class AppUtils {

    /**
     * 1.清空mmkv里的账号和COOKIE
     * 2.跳转登录界面
     * 3.终止闹钟
     */
    public static void logOut(Context context) {
        // Clears the stored account and cookie to empty strings, then the in-memory userdata key.
        // The context must be an Activity: it is cast and finished after LoginActivity starts, so
        // any other Context throws ClassCastException after the login screen has already been
        // launched.
        MMKUtils.putString(MMKUtils.account,"");
        MMKUtils.putString(MMKUtils.COOKIE,"");
        MMKUtils.userdata_key="";
        UMstatisticsUtil.SignOff();
        Intent intent=new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        ((Activity)context).finish();
        // Alarms are cleared last, after the calling activity is finished.
        AlarmUtil.clear();
    }

    /**
     * Only ever ends this app's own process, and only when packageName equals this app's package
     * name; any other name does nothing, and a null name throws NullPointerException.
     */
    public static void killProcess(Context context, String packageName) {
        String myPackName = context.getApplicationInfo().packageName;
        if (packageName.equals(myPackName)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 复制内容到剪切板
     *
     * @param copyStr
     */
    public static void copyContentToClipboard(String copyStr,Context context) {
        // Replaces the primary clip with plain text under the fixed label "Label", then shows a
        // confirmation toast.
        ClipboardManager mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", copyStr);
        mClipboardManager.setPrimaryClip(clipData);
        ToastUtils.s(context,"复制成功");

    }
    /**
     * 使用浏览器打开网页
     * @param activity 上下文
     * @param url 网址
     */
    public static void openBrowser(Context activity, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Launches only when some activity can handle the VIEW intent for the parsed URL,
        // otherwise returns silently; the chooser lets the user pick a browser each time.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {//存在浏览器
            intent.resolveActivity(activity.getPackageManager());
            activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        }
    }

    public static void toSelfSetting(Context context) {
        Intent intent = new Intent();
        // NEW_TASK allows starting from a non-Activity context; the package URI opens this app's
        // own details page in system settings.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /***
     * @param context
     * @return 当前app版本号
     */
    public static String getAppVersionName(Context context) {
        // Returns an empty string both when the version name is null or empty and when the package
        // lookup throws; the error is only logged.
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
            return versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return 当前应用的版本号
     */
    public static int getAppVersionCode(Context context) {
        // Falls back to 0 when the package lookup fails.
        int versioncode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versioncode = pi.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versioncode;
    }

    /**
     * 隐藏输入法
     * @param activity
     * @param view
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Uses the application context, so no view or window token is needed; toggleSoftInput flips
     * the keyboard state rather than only hiding it.
     */
    public static void hideSoftInput() {
        Context context = AILsletApp.getAppContext();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Unlike the other helpers this is an instance method, so it needs an AppUtils object; it uses
     * the decor view's token, so no focused view is required.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * textView跑马灯
     *
     * @param textView
     */
    public static void setTextMarquee(TextView textView) {
        // A null view is ignored. Marquee scrolling needs single-line text and a selected,
        // focusable view, which is why all four calls follow setEllipsize.
        if (textView != null) {
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSingleLine(true);
            textView.setSelected(true);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
        }
    }

    /**
     * 得到设备当前的sdk版本号
     *
     * @return
     */
    @SuppressWarnings("deprecation")
    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // SDK_INT is already an int; it is boxed here and unboxed on assignment.
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    public static boolean isServiceRunning(Context context, Class serviceClazz) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports; matching uses fully
        // qualified class names, so a same-named class in another package doesn't match.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
            if (serviceClazz.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String getChannel(Context context) {
        try {
            InputStream inputStream = context.getAssets().open("channel.txt");
            // Sizes the buffer from available() and reads once, then decodes with the platform
            // default charset; an IOException yields an empty string.
            int lenght = inputStream.available();
            byte[] buffer = new byte[lenght];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 设置页面是是否沉浸式
     * @param activity
     * @param isLightTheme
     */
    public static void setStatusBar(Activity activity, boolean isLightTheme) {
        View decorView = activity.getWindow().getDecorView();
        // false sets fullscreen layout plus LIGHT_STATUS_BAR (dark status icons); true sets
        // fullscreen layout with LAYOUT_STABLE and no light-status flag.
        if (!isLightTheme) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * 获取时间戳当前basal变量
     * @return double basal
     */
    public static double getBasalIndex(long timeMills){
        // Returns 0 when no schedule can be built from the cached user data.
        int[] array = getBasalArray(MMKUtils.getUserdata());
        if(array == null)return 0;

        // Each hour has two slots: minutes 0 to 29 map to hour*2 and 30 to 59 to hour*2+1, so
        // 14:45 gives index 29 and 00:10 gives 0, always inside the 48-entry array.
        String[] time = TimeUtils.millis2String(timeMills,"HH:mm:ss").split(":");
        int index;
        if(Integer.parseInt(time[1]) >=30){
            index = Integer.parseInt(time[0])* 2 + 1;
        } else {
            index = Integer.parseInt(time[0])* 2;
        }
        // Entries hold rate times 1000, so 1200 becomes 1.2 units, rounded to 0.001.
        return RoundOther.INSTANCE.roundTo(array[index] / 1000.0, 0.001);
    }

    public static int[] getBasalArray(UserDataBean bean){
        // Null user data, mode config, infusion or infusion restriction all yield null, so callers
        // must check before indexing.
        if(bean == null || bean.getModeconf() == null)return null;
        ModeConfBean.InfusionBean infusionBean = bean.getModeconf().getInfusion();
        if(bean == null
                || bean.getModeconf() == null
                || bean.getModeconf().getInfusion() == null
                || infusionBean.getInfusionRestriction() == null)return null;

        // Keys are the schedule's time strings exactly as stored, so only entries spelled "HH:00"
        // or "HH:30" with a two-digit hour are found below. Rates are scaled by 1000 and cast,
        // truncating toward zero; a non-numeric rate throws NumberFormatException, and a repeated
        // time keeps the later entry.
        Map<String,Integer> basalCache = new HashMap<>();
        for (ModeConfBean.InfusionBean.BasicInsulinRateBean rateBean : infusionBean.getBasicInsulinRate()) {
            if (!CommonUtils.isEmpty(rateBean.getRate())) {
                basalCache.put(rateBean.getTime(),(int)(Float.parseFloat(rateBean.getRate()) * 1000));
            }
        }

        int[] array = new int[48];
        for (int i = 0; i < array.length; i++) {
            // Slot i starts at i*30 minutes, so i=13 gives 390 minutes, "06:30"; the mm*60 test is
            // zero only when mm is 0.
            int totalTime = i * 30;
            int hh = totalTime / 60;
            int mm = totalTime % 60;
            String time = (hh < 10 ? ("0" + hh) : ("" + hh))
                    + ":"
                    + ((mm * 60) == 0 ? "00" : "30");

            // A slot with no entry repeats the previous slot, and slot 0 defaults to 0: with
            // "00:00"=0.8 and "06:00"=1.2, slots 0 to 11 hold 800 and slots 12 to 47 hold 1200.
            array[i] = basalCache.containsKey(time) ?
                    basalCache.get(time) :
                    ((i == 0) ? 0 : array[i - 1]);
        }
        return array;
    }


    /**
     * 追踪调用栈
     */
    public static void eat() {
        // Every frame's class and method name, including getStackTrace and eat itself, is joined
        // without separators and shown as a long toast, so this must be called on a thread with a
        // Looper such as the main thread.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < stackTraceElements.length; i++) {
            sb.append("index: ").append(i)
                    .append(" ClassName: ")
                    .append(stackTraceElements[i].getClassName())
                    .append(" Method Name : " + stackTraceElements[i].getMethodName());
        }
        Toast.makeText(AILsletApp.getAppContext(), "StackTrace=" + sb.toString(), Toast.LENGTH_LONG).show();
    }


}
