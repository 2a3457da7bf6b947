/*
 * Base service that turns each incoming intent's extras into an EntityMessage and handles it while
 * holding a short partial wake lock. Messages whose target address is 9 are passed to one external
 * listener shared by the whole process. Subclasses override handleMessage, call the base version
 * first, and route the other addresses themselves. They can hand mMessageListener to other code so
 * that its messages come back through the same handleMessage. The log and the storage object are
 * static and shared by every instance.
 */
package com.zenlator.library.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.PowerManager;

import com.zenlator.library.entity.EntityMessage;
import com.zenlator.library.utility.DataStorage;
import com.zenlator.library.utility.LogPDA;

public class ServiceBase extends IntentService {
    /**
     * In milliseconds, so each acquire holds the CPU awake for at most one second unless acquired
     * again.
     */
    private static final int WAKE_LOCK_TIMEOUT = 1000;

    private static LogPDA sLog = null;
    private static DataStorage sDataStorage = null;
    /**
     * Static, so one listener serves every service instance; setting it to null stops the
     * forwarding.
     */
    private static EntityMessage.Listener sMessageListenerExternal = null;

    protected EntityMessage.Listener mMessageListener = null;

    private PowerManager.WakeLock mWakeLock = null;

    public ServiceBase(String name) {
        super(name);

        if (sLog == null) {
            sLog = new LogPDA();
        }

        if (mMessageListener == null) {
            // Feeds messages received from elsewhere back into this instance's handleMessage, so
            // they follow the same path as intent messages.
            mMessageListener = new EntityMessage.Listener() {
                @Override
                public void onReceive(EntityMessage message) {
                    handleMessage(message);
                }
            };
        }
    }

    public static void setMessageListenerExternal(EntityMessage.Listener messageListenerExternal) {
        sMessageListenerExternal = messageListenerExternal;
    }

    /**
     * Only one storage object exists at a time. Asking for "A" and then "B" replaces it, and
     * asking for "A" again builds a new one. A null name stands for the class's simple name.
     */
    public DataStorage getDataStorage(String name) {
        if (name == null) {
            name = getClass().getSimpleName();
        }
        if (sDataStorage == null) {
            sDataStorage = new DataStorage(this, name);
        }
        if (!sDataStorage.getName().equals(name)) {
            sDataStorage = new DataStorage(this, name);
        }
        return sDataStorage;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sLog.Debug(getClass(), "Enter service");

        final EntityMessage message = new EntityMessage();
        message.setAll(intent.getExtras());

        handleMessage(message);

        sLog.Debug(getClass(), "Exit service");
    }

    /**
     * Synchronized on the instance, so messages from the intent thread and from the listener are
     * handled one at a time.
     */
    protected synchronized void handleMessage(EntityMessage message) {
        sLog.Debug(getClass(), "Acquire wake lock");
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
            // Not reference counted, so acquiring again for each message only renews the
            // one-second hold instead of adding to a count.
            mWakeLock.setReferenceCounted(false);
        }
        mWakeLock.acquire(WAKE_LOCK_TIMEOUT);

        sLog.Debug(getClass(), "Handle message: Source Address:" + message.getSourceAddress() + " Target Address:" + message.getTargetAddress() + " Source Port:" + message.getSourcePort() + " Target Port:" + message.getTargetPort() + " Operation:" + message.getOperation() + " Parameter:" + message.getParameter() + " Event:" + message.getEvent() + " Mode:" + message.getMode());
        // Messages addressed to the host side are forwarded to the external listener
        if (message.getTargetAddress() == 9) {
            if (sMessageListenerExternal != null) {
                sMessageListenerExternal.onReceive(message);
            }
        }
    }
}
