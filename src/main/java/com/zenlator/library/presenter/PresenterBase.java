/*
 * Base presenter that sits between a message layer reached through a Callback and listeners
 * registered by event name. Outgoing messages go through handleMessage. For get or set requests
 * aimed at addresses 0 to 6, it posts a start-loading event before handing the message to the
 * callback. Incoming messages arrive on onReceive and are routed by operation to overridable
 * handlers. Notifications, successful acknowledgements and timeouts from addresses 0 to 6 post
 * stop-loading, while timeouts and failed acknowledgements also post a remote-fail event with a
 * bundle. Settings go through the callback under keys prefixed with the runtime class's simple
 * name.
 */
package com.zenlator.library.presenter;

import com.zenlator.library.Logger;
import com.zenlator.library.entity.EntityBundle;
import com.zenlator.library.entity.EntityMessage;
import com.zenlator.library.utility.EventDispatcher;
import com.zenlator.library.utility.LogPDA;

public class PresenterBase implements EntityMessage.Listener {
    /**
     * Bundle keys filled in remote-fail events: fail type, source address, source port, parameter
     * and a text comment.
     */
    public static final String DATA_TYPE = "data_type";
    public static final String DATA_ADDRESS = "data_address";
    public static final String DATA_PORT = "data_port";
    public static final String DATA_PARAMETER = "data_parameter";
    public static final String DATA_COMMENT = "data_comment";

    /**
     * Event names posted through the EventDispatcher; start-loading carries a comment bundle or
     * null, and stop-loading always carries null.
     */
    public static final String EVENT_START_LOADING = "event_start_loading";
    public static final String EVENT_STOP_LOADING = "event_stop_loading";
    public static final String EVENT_ON_REMOTE_FAIL = "event_on_remote_fail";

    /**
     * Values of DATA_TYPE in remote-fail bundles, with COUNT_REMOTE_FAIL_TYPE matching the three
     * values 0 to 2; the handlers in this class emit only CONNECT on timeout and ACKNOWLEDGE on a
     * failed acknowledgement.
     */
    public static final int COUNT_REMOTE_FAIL_TYPE = 3;
    public static final int REMOTE_FAIL_TYPE_CONNECT = 0;
    public static final int REMOTE_FAIL_TYPE_HARDWARE = 1;
    public static final int REMOTE_FAIL_TYPE_ACKNOWLEDGE = 2;

    /**
     * Supplied by the owner to reach the message layer and persistent storage; every presenter
     * call into it is skipped while no callback is set, and loads then return their default.
     */
    public interface Callback {
        void registerPort(int port, EntityMessage.Listener listener);

        void unregisterPort(int port, EntityMessage.Listener listener);

        void handleMessage(EntityMessage message);

        boolean loadSetting(String key, boolean defaultValue);

        int loadSetting(String key, int defaultValue);

        long loadSetting(String key, long defaultValue);

        byte[] loadSetting(String key, byte[] defaultValue);

        String loadSetting(String key, String defaultValue);

        void saveSetting(String key, boolean value);

        void saveSetting(String key, int value);

        void saveSetting(String key, long value);

        void saveSetting(String key, byte[] value);

        void saveSetting(String key, String value);
    }

    /**
     * Joins the class's simple name and the caller's key when building setting keys.
     */
    private static final String KEY_SEPARATOR = "_";

    protected LogPDA mLog = null;
    private EventDispatcher mEventDispatcher = null;

    private Callback mCallback = null;

    public PresenterBase(Callback callback) {
        mLog = new LogPDA();
        mEventDispatcher = new EventDispatcher();

        if (callback != null) {
            mCallback = callback;
        }

        // Asks the callback to route port 1 to this listener; this only happens if a non-null
        // callback was passed here, because setCallback does not register again.
        this.registerPort(1, this);
    }

    /**
     * Logs every field of the message, then dispatches by operation; an operation other than the
     * five listed is logged and otherwise ignored.
     */
    public void onReceive(EntityMessage message) {
        mLog.Debug(this.getClass(),
                "Handle message:" +
                        " Source Address:" + message.getSourceAddress() +
                        " Target Address:" + message.getTargetAddress() +
                        " Source Port:" + message.getSourcePort() +
                        " Target Port:" + message.getTargetPort() +
                        " Operation:" + message.getOperation() +
                        " Parameter:" + message.getParameter() +
                        " Event:" + message.getEvent() +
                        " Mode:" + message.getMode());

        switch (message.getOperation()) {
            case EntityMessage.OPERATION_SET:
                setParameter(message);

                break;
            case EntityMessage.OPERATION_GET:
                getParameter(message);

                break;
            case EntityMessage.OPERATION_EVENT:
                handleEvent(message);

                break;
            case EntityMessage.OPERATION_NOTIFY:
                handleNotification(message);

                break;
            case EntityMessage.OPERATION_ACKNOWLEDGE:
                handleAcknowledgement(message);

                break;
        }
    }

    public void registerEvent(String event, EventDispatcher.EventListener listener) {
        mEventDispatcher.registerEvent(event, listener);
    }

    public void unregisterEvent(String event, EventDispatcher.EventListener listener) {
        mEventDispatcher.unregisterEvent(event, listener);
    }

    /**
     * Logs the event name and hands it with its bundle, which may be null, to the dispatcher's
     * listeners for that name.
     */
    public void postEvent(String event, EntityBundle bundle) {
        mLog.Debug(this.getClass(), "Post presenter event: " + event);
        mEventDispatcher.postEvent(event, bundle);
    }

    /**
     * Null is ignored, so a callback once set cannot be cleared through here.
     */
    public void setCallback(Callback callback) {
        if (callback != null) {
            mCallback = callback;
        }
    }

    /**
     * Only logs here; an override in a subclass supplies the handling of SET messages, and
     * getParameter does the same for GET.
     */
    protected void setParameter(EntityMessage message) {
        mLog.Debug(this.getClass(), "Set Parameter: " + message.getParameter());
    }

    protected void getParameter(EntityMessage message) {
        mLog.Debug(this.getClass(), "Get Parameter: " + message.getParameter());
    }

    protected void handleEvent(EntityMessage message) {
        mLog.Debug(this.getClass(), "Handle Event: " + message.getEvent());
        // Event 2 is the timeout event
        if (message.getEvent() == EntityMessage.EVENT_TIMEOUT) {
            // Only sources with addresses 0 to 6 count; a timeout from any other address is just
            // logged.
            if (message.getSourceAddress() >= 0 && message.getSourceAddress() <= 6) {

            	Logger.e("LE蓝牙连接", "超时：EntityMessage.EVENT_TIMEOUT");
                
            	// Reports the timeout as a CONNECT failure, then ends the loading state started in
            	// handleMessage.
            	EntityBundle bundle = new EntityBundle();
                bundle.setInt(DATA_TYPE, REMOTE_FAIL_TYPE_CONNECT);
                bundle.setInt(DATA_ADDRESS, message.getSourceAddress());
                bundle.setInt(DATA_PORT, message.getSourcePort());
                bundle.setInt(DATA_PARAMETER, message.getParameter());
                bundle.setString(DATA_COMMENT, "Connect fail");
                this.postEvent(EVENT_ON_REMOTE_FAIL, bundle);
                this.stopLoading();
            }
        }
    }

    protected void handleNotification(EntityMessage message) {
        mLog.Debug(this.getClass(),
                "Notify Port: " + message.getSourcePort() +
                        " Parameter: " + message.getParameter()
        );
        
            // Any notification from address 0 to 6 ends loading, whatever its port or parameter.
            if (message.getSourceAddress() >= 0 && message.getSourceAddress() <= 6) {
            this.stopLoading();
        }
    }

    protected void handleAcknowledgement(EntityMessage message) {
        mLog.Debug(this.getClass(),
                "Acknowledge Port: " + message.getSourcePort() +
                        " Parameter: " + message.getParameter()
        );
        // The first data byte is the result. A value of 1 means success and ends loading for
        // addresses 0 to 6. Any other value, such as 0, posts an ACKNOWLEDGE failure whatever the
        // address, and loading is not stopped.
        if (message.getData()[0] == 1) {
            if (message.getSourceAddress() >= 0 && message.getSourceAddress() <= 6) {
                this.stopLoading();
            }
        } else {
            mLog.Debug(this.getClass(), "Acknowledge fail");
            EntityBundle bundle = new EntityBundle();
            bundle.setInt(DATA_TYPE, REMOTE_FAIL_TYPE_ACKNOWLEDGE);
            bundle.setInt(DATA_ADDRESS, message.getSourceAddress());
            bundle.setInt(DATA_PORT, message.getSourcePort());
            bundle.setInt(DATA_PARAMETER, message.getParameter());
            bundle.setString(DATA_COMMENT, "Acknowledge fail");
            this.postEvent(EVENT_ON_REMOTE_FAIL, bundle);
        }
    }

    /**
     * Outgoing path: a GET or SET aimed at addresses 0 to 6 posts start-loading with no comment
     * before the message goes to the callback. A later notification, acknowledgement or timeout
     * from that address can then stop it. The loading event is posted even when no callback is
     * set.
     */
    protected void handleMessage(EntityMessage message) {
        if (message.getTargetAddress() >= 0 && message.getTargetAddress() <= 6) {
            if ((message.getOperation() == EntityMessage.OPERATION_GET) ||
                    (message.getOperation() == EntityMessage.OPERATION_SET)) {
                this.startLoading(null);
            }
        }
        if (mCallback != null) {
            mCallback.handleMessage(message);
        }
    }

    protected void registerPort(int port, EntityMessage.Listener listener) {
        if (mCallback != null) {
            mCallback.registerPort(port, listener);
        }
    }

    protected void unregisterPort(int port, EntityMessage.Listener listener) {
        if (mCallback != null) {
            mCallback.unregisterPort(port, listener);
        }
    }

    /**
     * Keys are the runtime class's simple name, an underscore and the given key. For example, a
     * subclass named LampPresenter saving brightness writes LampPresenter_brightness, so renaming
     * the subclass makes earlier values unreachable by key.
     */
    protected void saveSetting(String key, boolean value) {
        if (mCallback != null) {
            mCallback.saveSetting(this.getClass().getSimpleName() + KEY_SEPARATOR + key, value);
        }
    }

    protected void saveSetting(String key, int value) {
        if (mCallback != null) {
            mCallback.saveSetting(this.getClass().getSimpleName() + KEY_SEPARATOR + key, value);
        }
    }

    protected void saveSetting(String key, long value) {
        if (mCallback != null) {
            mCallback.saveSetting(this.getClass().getSimpleName() + KEY_SEPARATOR + key, value);
        }
    }

    protected void saveSetting(String key, byte[] value) {
        if (mCallback != null) {
            mCallback.saveSetting(this.getClass().getSimpleName() + KEY_SEPARATOR + key, value);
        }
    }

    protected void saveSetting(String key, String value) {
        if (mCallback != null) {
            mCallback.saveSetting(this.getClass().getSimpleName() + KEY_SEPARATOR + key, value);
        }
    }

    /**
     * Uses the same key scheme as saveSetting; returns defaultValue unchanged while no callback is
     * set, otherwise whatever the callback returns.
     */
    protected boolean loadSetting(String key, boolean defaultValue) {
        if (mCallback != null) {
            return mCallback.loadSetting(this.getClass().getSimpleName() + KEY_SEPARATOR + key, defaultValue);
        }

        return defaultValue;
    }

    protected int loadSetting(String key, int defaultValue) {
        if (mCallback != null) {
            return mCallback.loadSetting(this.getClass().getSimpleName() + KEY_SEPARATOR + key, defaultValue);
        }

        return defaultValue;
    }

    protected long loadSetting(String key, long defaultValue) {
        if (mCallback != null) {
            return mCallback.loadSetting(this.getClass().getSimpleName() + KEY_SEPARATOR + key, defaultValue);
        }

        return defaultValue;
    }

    protected byte[] loadSetting(String key, byte[] defaultValue) {
        if (mCallback != null) {
            return mCallback.loadSetting(this.getClass().getSimpleName() + KEY_SEPARATOR + key, defaultValue);
        }

        return defaultValue;
    }

    protected String loadSetting(String key, String defaultValue) {
        if (mCallback != null) {
            return mCallback.loadSetting(this.getClass().getSimpleName() + KEY_SEPARATOR + key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * A null comment posts the event with a null bundle rather than an empty one.
     */
    protected void startLoading(String comment) {
        EntityBundle bundle = null;

        if (comment != null) {
            bundle = new EntityBundle();
            bundle.setString(DATA_COMMENT, comment);
        }

        this.postEvent(EVENT_START_LOADING, bundle);
    }

    protected void stopLoading() {
        this.postEvent(EVENT_STOP_LOADING, null);
    }
}
