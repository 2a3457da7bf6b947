/*
 * Checks how MyService stays alive once MainActivity has started it. At start this covers the
 * foreground notification, the wake lock and the core, then the sensor helper about five seconds
 * later. It also covers the restart alarm, the periodic job and the WorkManager work scheduled at
 * start. Last comes the MyService and MyService2 pair, which bind each other and are started again
 * through KeepAliveReceiver when destroyed. Each test begins with start(), which logs in, saves a
 * user bound to a sensor and launches MainActivity; private service fields are read by reflection,
 * and startedServices drains queued start intents so a later call sees only new ones.
 */
package xin.yue.ailslet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.Host;
import xin.yue.ailslet.activity.MainActivity;
import xin.yue.ailslet.activity.ServerLogin;
import xin.yue.ailslet.application.AILsletApp;
import xin.yue.ailslet.bean.ModeConfBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.service.workmanager.KeepLiveWork;
import xin.yue.ailslet.service.workmanager.WorkJobService;
import xin.yue.ailslet.util.MMKUtils;

/** K1 MyService as the app starts it, K2 the service pair and the receiver, K3 alarm/wake lock/helpers, K4 WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class ServiceKeepAliveTest {
    private final Host host = new Host();

    @After
    public void end() {
        host.close();
    }

    private Application app() {
        return host.app();
    }

    private MainActivity start(String phone) {
        UserDataBean user = ServerLogin.login(host, phone);
        // The mode config and device1 are saved before MainActivity launches, so they are in place
        // when the service starts.
        user.setModeconf(new ModeConfBean());
        user.setDevice1("泡泡_Bubble_2026-12-17_Bubble_C4:7C:8D:6A:1B:2C");
        MMKUtils.setUserData(user);
        return host.launch(MainActivity.class, null);
    }

    private static Object field(Object o, Class<?> cls, String name) throws Exception {
        // getDeclaredField does not search superclasses, so cls must be the class that declares
        // the field.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Service start intents the app has asked for and the host has not yet run. */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so a call whose result is ignored
        // only clears the queue before the step under test.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void startedByMainInForegroundWithCoreAndSensorAfterFiveSeconds() throws Exception {
        start("13900001541");
        MyService service = (MyService) host.service(MyService.class);
        assertNotNull(service);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("运行中...", n.extras.getString(Notification.EXTRA_TEXT));
        // Id 101 is also the one MyService2 uses, as the pair test shows.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(EventBus.getDefault().isRegistered(service));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNotNull(AILsletApp.apsCore);
        assertNotNull(field(service, MyService.class, "pumpUtil"));
        // The field is null just after start; host.run(5200) passes the five-second mark, after
        // which bubbleUtil exists and holds the MAC that ends device1.
        assertNull(field(service, MyService.class, "bubbleUtil"));
        host.run(5200);
        Object bubble = field(service, MyService.class, "bubbleUtil");
        assertEquals("C4:7C:8D:6A:1B:2C", field(bubble, bubble.getClass(), "mac"));
    }

    @Test
    public void restartAlarmWakeLockJobAndWorkScheduledAtStart() throws Exception {
        MainActivity main = start("13900001542");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The trigger is about 300000 ms (five minutes) ahead on the elapsed-realtime clock, with
        // 10 s of slack.
        assertTrue(Math.abs(alarm.triggerAtTime - SystemClock.elapsedRealtime() - 300000) < 10000);
        assertEquals(MyService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Job 1000 is the periodic restart job from start; KeepLiveWork asks for job 1001.
        JobInfo job = ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1000);
        assertEquals(WorkJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());

        // ignoreBattery is checked by the activity it starts: the settings screen for the
        // battery-optimisation request.
        ExtensionsKt.ignoreBattery(main);
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, settings.getAction());
    }

    @Test
    public void keepLiveWorkEnqueuedAndItsRunRestartsTheService() throws Exception {
        start("13900001543");
        List<WorkInfo> work = WorkManager.getInstance(app()).getWorkInfosForUniqueWork("keep_live").get();
        assertEquals(1, work.size());
        // WorkManager tags each request with its worker's class name, which is how this entry is
        // tied to KeepLiveWork.
        assertTrue(work.get(0).getTags().contains(KeepLiveWork.class.getName()));
        // WorkManager's run of it: doWork asks JobScheduler for the restart job
        KeepLiveWork worker = new KeepLiveWork(app(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.<String>emptyList(), new WorkerParameters.RuntimeExtras(), 1, null, null, null, null, null));
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(1001));
        // Clears the start intents queued so far, so the check below sees only what the job's run
        // asks for.
        startedServices();
        // the host plays JobScheduler: the job runs
        Robolectric.buildService(WorkJobService.class).create().get().onStartJob(null);
        assertTrue(startedServices().contains(MyService.class.getName()));
    }

    @Test
    public void pairBindsEachOtherAndDestroyedServiceComesBackThroughReceiver() throws Exception {
        start("13900001544");
        MyService service = (MyService) host.service(MyService.class);
        ServiceConnection toSecond = (ServiceConnection) field(service, MyService.class, "connection");
        assertTrue(shadowOf(app()).getBoundServiceConnections().contains(toSecond));

        MyService2 second = (MyService2) host.startService(new Intent(app(), MyService2.class));
        assertEquals(101, shadowOf(second).getLastForegroundNotificationId());
        ServiceConnection toFirst = (ServiceConnection) field(second, MyService2.class, "connection");
        assertTrue(shadowOf(app()).getBoundServiceConnections().contains(toFirst));
        // a second start, as KeepAliveReceiver gives it: the host runs on and the pair stays bound
        host.startService(new Intent(app(), MyService.class));
        host.pump();
        toSecond = (ServiceConnection) field(service, MyService.class, "connection");
        assertTrue(shadowOf(app()).getBoundServiceConnections().contains(toSecond));
        // MyService2 goes away: MyService returns to the foreground and binds again
        service.stopForeground(true);
        toSecond.onServiceDisconnected(null);
        assertTrue(!shadowOf(service).isForegroundStopped());
        // A new connection object replaces the old one, and the old one is no longer among the
        // bound connections.
        assertTrue(field(service, MyService.class, "connection") != toSecond);
        assertTrue(!shadowOf(app()).getBoundServiceConnections().contains(toSecond));

        // a MyService of its own, destroyed: it starts itself and the receiver starts it too
        ServiceController<MyService> own = Robolectric.buildService(MyService.class).create();
        startedServices();
        own.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> starts = startedServices();
        // Exactly two starts follow the destroy, the second naming MyService; the assertion
        // message lists them if the count is wrong.
        assertEquals(starts.toString(), 2, starts.size());
        assertEquals(MyService.class.getName(), starts.get(1));
        boolean viaReceiver = false;
        // Looks through every broadcast sent for one addressed explicitly to KeepAliveReceiver.
        for (Intent b : shadowOf(app()).getBroadcastIntents()) {
            viaReceiver |= b.getComponent() != null && b.getComponent().getClassName().equals(KeepAliveReceiver.class.getName());
        }
        assertTrue(viaReceiver);
        // started again as Android would: its timers run anew
        Robolectric.buildService(MyService.class).create().startCommand(0, 9);
    }
}
