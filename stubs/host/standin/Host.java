// Host side of the app under Robolectric (the part Android itself plays on a phone): it starts the
// activities and services the app asks for, runs the clock, and takes screenshots. Not app code.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Host {

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Screens covered by another one: paused and stopped. */
    private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private final List<Object> answered = new ArrayList<>();
    private int boundSeen;
    private static final StringBuffer sms = new StringBuffer();

    /** Starts the server stand-in once and points the app at it (before anything loads Urls). */
    public static void startServer() {
        if (tee != null) {
            return;
        }
        final PrintStream out = System.out;
        tee = new PrintStream(new OutputStream() { // the phone's SMS inbox: the stand-in prints what it sends
            private final StringBuilder line = new StringBuilder();

            @Override
            public void write(int b) {
                out.write(b);
                if (b != '\n') {
                    line.append((char) b); // codes and phone numbers are ASCII
                } else {
                    if (line.indexOf("[standin] SMS code for ") >= 0) {
                        sms.append(line).append('\n');
                    }
                    line.setLength(0);
                }
            }
        }, true);
        System.setOut(tee);
        try {
            System.setProperty("ailslet.server", "http://127.0.0.1:" + standin.server.StandinServer.start(0));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PrintStream tee;

    /** The last SMS code the server stand-in sent to the phone, or null. */
    public static String smsCode(String phone) {
        Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d{6})").matcher(sms);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches an activity as the launcher or another app would, and runs what it asks for. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = open(cls, intent);
        pump();
        return activity;
    }

    /** Creates and shows an activity, running nothing after it yet. */
    public <T extends Activity> T open(Class<T> cls, Intent intent) {
        boot();
        return start(cls, intent).get();
    }

    /** Shows a new screen over the top one as Android does: the top one pauses, the new one comes
     *  up, then the one beneath stops until it is on top again. */
    private <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<? extends Activity> below = shown();
        if (below != null) {
            below.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        activities.add(controller);
        if (below != null) {
            below.stop();
            stopped.add(below);
        }
        return controller;
    }

    /** The controller of the top screen if it is running (resumed), or null. */
    private ActivityController<? extends Activity> shown() {
        ActivityController<? extends Activity> top = topController();
        return stopped.contains(top) ? null : top;
    }

    /** The controller of the newest screen that is not finishing, or null. */
    private ActivityController<? extends Activity> topController() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** Ends a finishing screen; when it was the running one, the screen beneath comes back first. */
    private void end(ActivityController<? extends Activity> controller) {
        if (stopped.remove(controller)) {
            controller.destroy();
        } else {
            controller.pause();
            ActivityController<? extends Activity> below = topController();
            if (below != null && stopped.remove(below)) {
                below.restart().resume();
            }
            controller.stop().destroy();
        }
        activities.remove(controller);
    }

    /** What Android's start-up providers do before the app runs: WorkManager's initialisation. */
    private void boot() {
        try {
            androidx.work.WorkManager.initialize(app(), new androidx.work.Configuration.Builder().build());
        } catch (IllegalStateException already) {
            // initialised earlier in this process
        }
    }

    /** A live (not finishing) activity of the class, the newest, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (cls.isInstance(activity) && !activity.isFinishing() && !activity.isDestroyed()) {
                return (T) activity;
            }
        }
        return null;
    }

    /** The activity on top that is not finishing, or null. */
    public Activity top() {
        ActivityController<? extends Activity> top = topController();
        return top == null ? null : top.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        Activity activity = top();
        return cls.isInstance(activity) ? (T) activity : null;
    }

    /** Lets the clock run for ms milliseconds, in steps along with the wall clock (threads, timers,
     *  the network), doing the host's part after each. */
    public void run(long ms) {
        until(() -> false, ms);
    }

    /** Runs the clock until done holds or ms have passed; returns done. */
    public boolean until(BooleanSupplier done, long ms) {
        long step = 50;
        for (long t = 0; t < ms; t += step) {
            pump();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        pump();
        return done.getAsBoolean();
    }

    /** Runs what is due now: started activities and services, finished activities torn down. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void pump() {
        ShadowApplication shadowApp = shadowOf(app());
        for (int round = 0; round < 20; round++) {
            boolean did = false;
            shadowOf(Looper.getMainLooper()).idle();
            did |= serveServices(shadowApp);
            Intent intent;
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                ComponentName component = intent.getComponent();
                if (component == null) {
                    continue; // system screens (settings, picker, share) are not played here
                }
                try {
                    start((Class) Class.forName(component.getClassName()), intent);
                    did = true;
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                Activity activity = controller.get();
                // the system's permission dialog: the user allows what is asked
                ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
                if (ask != null && !answered.contains(ask) && !activity.isFinishing()) {
                    answered.add(ask);
                    shadowApp.grantPermissions(ask.requestedPermissions);
                    int[] granted = new int[ask.requestedPermissions.length];
                    java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
                    did = true;
                }
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    end(controller);
                    did = true;
                }
            }
            if (!did) {
                return;
            }
        }
    }

    /**
     * Robolectric records bindService as a start too: the intents recorded since the last look are
     * taken as binds for as many connections as were made meanwhile (the last ones), the rest as starts.
     */
    private boolean serveServices(ShadowApplication shadowApp) {
        boolean did = false;
        List<Intent> batch = new ArrayList<>();
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            batch.add(intent);
        }
        while (!batch.isEmpty()) {
            int bound = shadowApp.getBoundServiceConnections().size() + shadowApp.getUnboundServiceConnections().size();
            int binds = Math.max(0, bound - boundSeen);
            boundSeen = bound;
            for (int k = 0; k < batch.size(); k++) {
                if (k >= batch.size() - binds) {
                    bindService(batch.get(k));
                } else {
                    startService(batch.get(k));
                }
            }
            did = true;
            batch.clear();
            for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
                batch.add(intent);
            }
        }
        return did;
    }

    /** A bind creates the service if needed and binds it; it does not start it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bindService(Intent intent) {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            try {
                services.put(name, Robolectric.buildService((Class) Class.forName(name), intent).create().bind());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Creates the service on its first start and hands it each start intent, as Android does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Service startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        try {
            if (controller == null) {
                controller = Robolectric.buildService((Class) Class.forName(name), intent).create();
                services.put(name, controller);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        controller.get().onStartCommand(intent, 0, ++startId);
        return controller.get();
    }

    /** Ends every screen and service still alive, as when the process goes away. */
    public void close() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (stopped.contains(activities.get(i))) {
                activities.get(i).destroy();
            } else if (!activity.isDestroyed()) {
                activities.get(i).pause().stop().destroy();
            }
        }
        activities.clear();
        stopped.clear();
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    public Service service(Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : controller.get();
    }

    /** Writes a PNG of the top activity's window to target/screens/name.png. */
    public File screenshot(String name) {
        Activity activity = top();
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) { // not laid out yet: lay it out to the screen's size
            android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        int width = root.getWidth();
        int height = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
