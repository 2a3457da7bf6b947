/*
 * Detects the phone maker from Build.BRAND or Build.MANUFACTURER and opens that maker's auto-start
 * or background-management screen. The is* checks are tried in turn by the caller; the matching
 * go* then starts either a named activity or the launcher entry of a manager package, falling back
 * to the app's own settings page when that package has no launch intent.
 */
package xin.yue.ailslet.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import xin.yue.ailslet.util.AppUtils;

/**
 * Opens the phone maker's auto-start / background page so the app may keep running. The go*
 * methods may throw when the page is missing; callers catch.
 */
public class MobileButlerUtil {
    private final Context mContext;

    public MobileButlerUtil(Context context) {
        mContext = context;
    }

    private static boolean isBrand(String... names) {
        for (String name : names) {
            // Either field counts, ignoring case, so a device whose brand and manufacturer differ
            // can match a check through either one.
            if (Build.BRAND.equalsIgnoreCase(name) || Build.MANUFACTURER.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** Starts the maker's manager app, or the app's own settings page when it is absent. */
    private void showActivity(String packageName) {
        // Null when the package is not installed or has no launcher activity, which is when the
        // fallback applies.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            AppUtils.toSelfSetting(mContext);
            return;
        }
        // Needed because mContext may be a non-Activity context such as a service or the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void showActivity(String packageName, String activityName) {
        Intent intent = new Intent();
        // No fallback here: a component that does not exist makes startActivity throw
        // ActivityNotFoundException, which the caller catches.
        intent.setComponent(new ComponentName(packageName, activityName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public boolean isHuawei() {
        return isBrand("huawei", "honor");
    }

    public boolean isXiaomi() {
        return isBrand("xiaomi", "redmi");
    }

    public boolean isOPPO() {
        return isBrand("oppo");
    }

    public boolean isVIVO() {
        return isBrand("vivo");
    }

    public boolean isMeizu() {
        return isBrand("meizu");
    }

    public boolean isSamsung() {
        return isBrand("samsung");
    }

    public boolean isLeTV() {
        return isBrand("letv");
    }

    public boolean isSmartisan() {
        return isBrand("smartisan");
    }

    public void goHuaweiSetting() {
        showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
    }

    public void goXiaomiSetting() {
        showActivity("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
    }

    public void goOPPOSetting() {
        showActivity("com.coloros.phonemanager");
    }

    public void goVIVOSetting() {
        showActivity("com.iqoo.secure");
    }

    public void goMeizuSetting() {
        showActivity("com.meizu.safe");
    }

    public void goSamsungSetting() {
        showActivity("com.samsung.android.sm");
    }

    public void goLetvSetting() {
        showActivity("com.letv.android.letvsafe");
    }

    public void goSmartisanSetting() {
        showActivity("com.smartisanos.security");
    }
}
