/*
 * Listener lists live in a map guarded by the instance lock, and the register and unregister
 * methods change that map. postEvent copies the event's list under the lock and calls the
 * listeners outside it, so a listener that registers or unregisters during delivery changes only
 * later posts.
 */
package com.zenlator.library.utility;

import android.os.Handler;
import android.os.Looper;

import com.zenlator.library.entity.EntityBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter events by name: each listener is registered once per event, and a posted event
 * (its bundle may be null) reaches every listener of that event on the main looper.
 */
public class EventDispatcher {

    public interface EventListener {
        void onEvent(String event, EntityBundle bundle);
    }

    private final Map<String, List<EventListener>> mListeners = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public synchronized void registerEvent(String event, EventListener listener) {
        List<EventListener> list = mListeners.get(event);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(event, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregisterEvent(String event, EventListener listener) {
        List<EventListener> list = mListeners.get(event);
        if (list != null) {
            // An emptied list stays in the map; postEvent treats it like an unknown event and
            // returns.
            list.remove(listener);
        }
    }

    public void postEvent(final String event, final EntityBundle bundle) {
        final List<EventListener> targets;
        synchronized (this) {
            List<EventListener> list = mListeners.get(event);
            if (list == null || list.isEmpty()) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : targets) {
                    listener.onEvent(event, bundle);
                }
            }
        };
        // On the main thread the listeners run before postEvent returns; from any other thread
        // delivery is queued, and the caller returns before any listener runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            mHandler.post(deliver);
        }
    }
}
