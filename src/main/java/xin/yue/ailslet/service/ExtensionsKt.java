/*
 * Static helpers that keep MyService running: one starts it as a foreground service, others
 * schedule periodic restarts through JobScheduler or WorkManager, ask the user to exempt the app
 * from battery optimisation, or open the phone maker's auto-start page. Apart from one
 * SharedPreferences flag they share no state, so each can be called on its own.
 */
package xin.yue.ailslet.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import xin.yue.ailslet.service.workmanager.KeepLiveWork;
import xin.yue.ailslet.service.workmanager.WorkJobService;

/**
 * Keep-alive helpers for MyService (static, the receiver as first argument). Call them qualified:
 * inside a Service the bare name is Context#startForegroundService(Intent).
 */
public final class ExtensionsKt {
    /**
     * Differs from the id WorkJobService uses, so this periodic job and the one-off job do not
     * replace each other.
     */
    private static final int ALIVE_JOB_ID = 1000;

    public static void startForegroundService(Context context) {
        // ContextCompat uses startForegroundService on API 26 and later and startService before,
        // so the service has to call startForeground soon after it starts.
        ContextCompat.startForegroundService(context, new Intent(context, MyService.class));
    }

    /**
     * Opens the maker's auto-start page once per install.
     */
    public static void startAutostartSetting(Context context) {
        // The flag is written before any page is tried, so a device with no matching maker, or a
        // page that throws, is not tried again.
        SharedPreferences sp = context.getSharedPreferences("keep_alive", Context.MODE_PRIVATE);
        if (sp.getBoolean("autostart_shown", false)) {
            return;
        }
        sp.edit().putBoolean("autostart_shown", true).apply();
        MobileButlerUtil util = new MobileButlerUtil(context);
        try {
            if (util.isHuawei()) {
                util.goHuaweiSetting();
            } else if (util.isXiaomi()) {
                util.goXiaomiSetting();
            } else if (util.isOPPO()) {
                util.goOPPOSetting();
            } else if (util.isVIVO()) {
                util.goVIVOSetting();
            } else if (util.isMeizu()) {
                util.goMeizuSetting();
            } else if (util.isSamsung()) {
                util.goSamsungSetting();
            } else if (util.isLeTV()) {
                util.goLetvSetting();
            } else if (util.isSmartisan()) {
                util.goSmartisanSetting();
            }
        } catch (Exception e) {
            // Only logged: the go* calls throw when the page is absent, and the flag already stops
            // later attempts.
            Log.e("ExtensionsKt", "autostart: " + e.getMessage());
        }
    }

    public static void ignoreBattery(Context context) {
        // The battery-optimisation exemption exists from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Asks only while the app is still optimised, so repeated calls do not reopen the request
        // once granted.
        if (!pm.isIgnoringBatteryOptimizations(context.getPackageName())) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        }
    }

    /**
     * Periodic job (15 min) that starts MyService again.
     */
    public static void AliveJobService(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling again with the same id replaces the pending job; 15 minutes is the shortest
        // period JobScheduler allows.
        scheduler.schedule(new JobInfo.Builder(ALIVE_JOB_ID, new ComponentName(context, WorkJobService.class))
                .setPeriodic(TimeUnit.MINUTES.toMillis(15))
                .build());
    }

    public static void workmanagerJobScheduler(Context context) {
        // KEEP leaves an already queued "keep_live" work as it is, so calling this on every start
        // does not reset its 15-minute period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("keep_live", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(KeepLiveWork.class, 15, TimeUnit.MINUTES).build());
    }

    /**
     * Account-sync keep-alive needs an authenticator and a sync adapter, which the app does not
     * have: nothing to add.
     */
    public static void addAccount(Context context) {
        Log.d("ExtensionsKt", "addAccount: no sync account");
    }
}
