/*
 * Ports map to listener lists under the instance lock: registerPort and unregisterPort change
 * them, and each reply is delivered from a copy taken on the main thread, so a listener may change
 * registrations while it runs. Settings are written with apply(), so a save returns before
 * reaching disk while a load right after already sees the new value. Byte arrays are stored as
 * single-line Base64 text.
 */
package xin.yue.ailslet.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.zenlator.library.entity.EntityMessage;
import com.zenlator.library.presenter.PresenterBase;
import com.zenlator.library.service.ServiceRemote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one callback all presenters share: sends their messages to ServiceRemote, hands the
 * replies (ServiceBase's external listener) to the listeners of the target port on the main
 * looper, and keeps presenter settings in SharedPreferences "presenter".
 */
public class PresenterCallback implements PresenterBase.Callback, EntityMessage.Listener {
    private final Context context;
    private final SharedPreferences sp;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Port number to its listeners in registration order; a listener appears at most once per
     * port, as judged by equals.
     */
    private final Map<Integer, List<EntityMessage.Listener>> ports = new HashMap<>();

    public PresenterCallback(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("presenter", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void registerPort(int port, EntityMessage.Listener listener) {
        List<EntityMessage.Listener> listeners = ports.get(port);
        if (listeners == null) {
            listeners = new ArrayList<>();
            ports.put(port, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void unregisterPort(int port, EntityMessage.Listener listener) {
        List<EntityMessage.Listener> listeners = ports.get(port);
        if (listeners != null) {
            // An emptied list stays in the map; onReceive then delivers to no one.
            listeners.remove(listener);
        }
    }

    @Override
    public void handleMessage(EntityMessage message) {
        // All of the message's fields become Intent extras; startService starts ServiceRemote or
        // hands them to the instance already running.
        context.startService(new Intent(context, ServiceRemote.class).putExtras(message.getAll()));
    }

    /**
     * A reply addressed to the app, on the service's thread.
     */
    @Override
    public void onReceive(final EntityMessage message) {
        // Delivery is posted even when this is called on the main thread, so it always happens
        // after onReceive returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<EntityMessage.Listener> listeners;
                synchronized (PresenterCallback.this) {
                    List<EntityMessage.Listener> registered = ports.get(message.getTargetPort());
                    // A reply for a port nobody registered is dropped.
                    if (registered == null) {
                        return;
                    }
                    listeners = new ArrayList<>(registered);
                }
                for (EntityMessage.Listener listener : listeners) {
                    listener.onReceive(message);
                }
            }
        });
    }

    @Override
    public boolean loadSetting(String key, boolean defaultValue) {
        // A key saved with another type makes SharedPreferences throw ClassCastException instead
        // of returning the default; the same holds for each typed overload.
        return sp.getBoolean(key, defaultValue);
    }

    @Override
    public int loadSetting(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    @Override
    public long loadSetting(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    @Override
    public byte[] loadSetting(String key, byte[] defaultValue) {
        String value = sp.getString(key, null);
        // Text under the key that is not valid Base64 makes decode throw IllegalArgumentException.
        return value == null ? defaultValue : Base64.decode(value, Base64.NO_WRAP);
    }

    @Override
    public String loadSetting(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    @Override
    public void saveSetting(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    @Override
    public void saveSetting(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    @Override
    public void saveSetting(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    @Override
    public void saveSetting(String key, byte[] value) {
        // NO_WRAP must match the flag used when decoding in loadSetting.
        sp.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply();
    }

    @Override
    public void saveSetting(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
