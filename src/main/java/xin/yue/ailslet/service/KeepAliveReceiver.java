package xin.yue.ailslet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sent by MyService and MyService2 from onDestroy: starts MyService again.
 */
public class KeepAliveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ExtensionsKt.startForegroundService(context);
    }
}
