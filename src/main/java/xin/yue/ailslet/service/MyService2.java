/*
 * Keeps a binding to MyService alive from a foreground service and rebinds whenever that binding
 * drops. onCreate makes the binder and goes foreground with a notification. Each onStartCommand
 * swaps the current Connection for a new one bound with BIND_AUTO_CREATE. The `connection` field
 * is shared with the Connection callbacks: only the current one reacts to a disconnect, by going
 * foreground again and rebinding. On destroy the service leaves the foreground, sends a broadcast
 * to KeepAliveReceiver and calls ExtensionsKt.startForegroundService with itself as context.
 */
package xin.yue.ailslet.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import xin.yue.ailslet.IMyAidlInterface;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.MainActivity;

public class MyService2 extends Service {
    /**
     * Created in onCreate and returned by every onBind; its one AIDL method has an empty body.
     */
    private MyBinder myBinder;
    /**
     * The binding currently in use; a Connection whose disconnect arrives after this field has
     * moved on returns without acting.
     */
    private Connection connection;


    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    /**
     * Unbinds any current connection and binds a new one. Exceptions are swallowed, so after a
     * failure the field is either null (unbind threw) or the new Connection (bind threw).
     */
    private void bindService() {
        try {
            if (connection != null) {
                // Cleared first, so the old connection's disconnect callback finds itself replaced.
                Connection old = connection;
                connection = null;
                unbindService(old);
            }
            connection = new Connection();
            // BIND_AUTO_CREATE makes the system create MyService if it is not running, so the bind
            // by itself starts the target.
            bindService(new Intent(this, MyService.class), connection, BIND_AUTO_CREATE);
        } catch (Exception e) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bindService();
        // Each start request rebinds first, then returns the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        myBinder = new MyBinder();
        startMyService();
    }

    //以前台服务方式运行
    private void startMyService() {
        // startForeground needs a nonzero id; 101 is the id this service's notification is shown
        // under.
        startForeground(101, createForegroundNotification());
    }

    //创建通知
    private Notification createForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O a notification must name an existing channel, so the channel is created
        // before the builder uses its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("notification_channel_id_01", "myservice", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notification_channel_id_01");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText("运行中...");
            builder.setOngoing(true);
            builder.setWhen(System.currentTimeMillis());
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // Request code 1 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent
            // for opening MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            return builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // From JELLY_BEAN_MR2 up to below O, starts CancelNotificationService and goes
            // foreground with an empty Notification; the branches after this return the same empty
            // Notification.
            startService(new Intent(this, CancelNotificationService.class));
            return new Notification();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return new Notification();
        } else {
            return new Notification();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("akuy_myservice2","onDestroy:2 ");
        // true removes the notification along with the foreground state.
        stopForeground(true);
        // Explicit intent, so only KeepAliveReceiver gets this broadcast.
        sendBroadcast(new Intent(this, KeepAliveReceiver.class));
        ExtensionsKt.startForegroundService(this);
    }


    class MyBinder extends IMyAidlInterface.Stub {

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

        }
    }

    class Connection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Ignores disconnects from a binding that bindService has already replaced or cleared.
            if (connection != this) return;
            // Goes foreground again before rebinding; the outer bindService unbinds this
            // connection and installs a new one.
            startMyService();
            MyService2.this.bindService();
        }
    }




    /**
     * Goes foreground with id 10 and an empty Notification in onCreate, then stops itself at once;
     * onBind returns null, so it only works through startService.
     */
    public static class CancelNotificationService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
            startForeground(10, new Notification());
            stopSelf();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

}
