/*
 * Manages seven device slots (addresses 0 to 6) and connects a native layer, reached through
 * JNIInterface, to classic Bluetooth and BLE transports. Native events and commands arrive through
 * JNICallback, become EntityMessages and go to handleMessage. Outgoing bytes are routed to the BLE
 * or classic transport according to the slot's interface. Transport callbacks are packed into
 * bundles keyed by MAC and posted to a main-looper handler. That handler resolves the MAC to a
 * slot, feeds received bytes back to native code, switches frame mode and publishes state, signal
 * and scan-history notifications. Putting a device into an empty slot while none are registered
 * starts a periodic scan loop, and removing the last device stops it.
 */
package com.zenlator.library.service.peripheral;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenlator.library.Logger;
import com.zenlator.library.entity.EntityBundle;
import com.zenlator.library.entity.EntityDevice;
import com.zenlator.library.entity.EntityMessage;
import com.zenlator.library.entity.EntityNumber;
import com.zenlator.library.jni.JNIInterface;
import com.zenlator.library.parameter.ParameterComm;
import com.zenlator.library.parameter.ParameterMonitor;

public final class PeripheralDevice extends PeripheralBase {
    /**
     * Carries one transport event across the handler: the device MAC, an event code and whichever
     * of data, state, signal or frame flag that event needs.
     */
    private class EntityHandlerBundle extends EntityBundle {
        private static final String KEY_ADDRESS = "address";
        private static final String KEY_EVENT = "event";
        private static final String KEY_DATA = "data";
        private static final String KEY_SIGNAL = "signal";
        private static final String KEY_STATE = "state";
        private static final String KEY_FRAME = "frame";
        /**
         * Event codes stored under KEY_EVENT; the main-thread handler switches on them, and
         * EVENT_WRITE_DONE is accepted but triggers nothing.
         */
        public static final int EVENT_WRITE_DONE = 0;
        public static final int EVENT_READ_DONE = 1;
        public static final int EVENT_STATE_CHANGE = 2;
        public static final int EVENT_SIGNAL_CHANGE = 3;
        public static final int EVENT_SCAN_DONE = 4;
        /**
         * Frame flag values; the handler maps FRAME_ENABLE to switchFrame(address, 1) and every
         * other value to switchFrame(address, 0).
         */
        public static final int FRAME_DISABLE = 0;
        public static final int FRAME_ENABLE = 1;

        public EntityHandlerBundle() {
        }

        /**
         * Rebuilds the typed view from Message data, so the handler reads back the keys that
         * sendHandlerMessage stored.
         */
        public EntityHandlerBundle(Bundle bundle) {
            super(bundle);
        }

        public String getAddress() {
            return getString(KEY_ADDRESS);
        }

        public byte[] getData() {
            return getByteArray(KEY_DATA);
        }

        public int getEvent() {
            return getInt(KEY_EVENT);
        }

        public int getSignal() {
            return getInt(KEY_SIGNAL);
        }

        public int getState() {
            return getInt(KEY_STATE);
        }

        public int getFrame() {
            return getInt(KEY_FRAME);
        }

        public void setAddress(String address) {
            setString(KEY_ADDRESS, address);
        }

        public void setData(byte[] data) {
            setByteArray(KEY_DATA, data);
        }

        public void setEvent(int event) {
            setInt(KEY_EVENT, event);
        }

        public void setSignal(int signal) {
            setInt(KEY_SIGNAL, signal);
        }

        public void setState(int state) {
            setInt(KEY_STATE, state);
        }

        public void setFrame(int frame) {
            setInt(KEY_FRAME, frame);
        }
    }

    /**
     * Installed on JNIInterface once, in getInstance, so the native layer calls these methods on
     * the single instance.
     */
    private class JNICallback implements JNIInterface.Callback {
        @Override
        public int onHandleEvent(int address, int flow, int pipe, int event) {
            // The same address is used as both source and target of the message, and the method
            // reports 1 whatever handleMessage does.
            EntityMessage message = new EntityMessage(address, address, flow, pipe, event);
            handleMessage(message);
            return 1;
        }

        @Override
        public int onHandleCommand(int address, int sourcePort, int targetPort, int mode,
                int operation, int parameter, byte[] data) {
            EntityMessage message = new EntityMessage(address, address, sourcePort, targetPort,
                    mode, operation, parameter, data);
            handleMessage(message);
            return 1;
        }

        @Override
        public int writeDevice(int address, byte[] data) {
            // getDevice yields null for an empty slot or an address above 6, so such writes return
            // 0 without touching a transport.
            EntityDevice device = getDevice(address);

            if (device != null) {
                // Interface 1 is BLE, anything else goes to classic Bluetooth
                if (device.getInterface() == EntityDevice.INTERFACE_BLE) {
                    // Returns 1 only when the matching transport exists and its write reports
                    // success; a missing transport gives 0.
                    if (mPeripheralBLE != null
                            && mPeripheralBLE.write(data)) {
                        return 1;
                    }
                } else {
                    if (mPeripheralBluetooth != null
                            && mPeripheralBluetooth.write(data)) {
                        return 1;
                    }
                }
            }

            return 0;
        }
    }

    /**
     * Delays in milliseconds for Handler.postDelayed: a scan tick runs every 8000 ms, and each BLE
     * scan is stopped 5000 ms after it starts, leaving about 3000 ms idle per cycle.
     */
    private static final int SCAN_CYCLE = 8000;

    private static final int SCAN_TIME = 5000;

    /**
     * While true, scan ticks keep rescheduling themselves but skip starting a BLE scan.
     */
    private boolean mIsScanPaused;
    /**
     * Per slot: cleared for BLE slots at the start of each scan tick, and set when a scan-done
     * event arrives for that slot's MAC.
     */
    private boolean[] mIsScanDone;

    /**
     * Number of occupied slots as counted by setDevice; the step from 0 to 1 starts the scan loop
     * and the step from 1 to 0 stops it.
     */
    private int mDeviceCount;
    /**
     * Last state recorded per slot, written by the handler on state events and reset to 0 when
     * setDevice empties a slot.
     */
    private int[] mState;
    private EntityDevice[] mDevice;

    private Handler mHandlerScan;
    private Runnable mRunnableScan;

    private Callback mCallback;
    private PeripheralBluetooth mPeripheralBluetooth;
    private PeripheralBLE mPeripheralBLE;
    private static PeripheralDevice sInstance;

    /**
     * Synchronized so that concurrent first calls create one instance; later calls ignore both
     * arguments and return the existing instance.
     */
    public static synchronized PeripheralDevice getInstance(EntityMessage.Listener listener,
            Callback callback) {
        if (sInstance == null) {
            sInstance = new PeripheralDevice(listener, callback);
            // The inner JNICallback needs an enclosing instance, so it can only be created after
            // the constructor has finished.
            JNIInterface.setCallback(sInstance.new JNICallback());
        }

        return sInstance;
    }

    private PeripheralDevice(EntityMessage.Listener listener, Callback callback) {
        super(listener);
        mLog.Debug(getClass(), "Initialization");

        mIsScanPaused = false;
        mIsScanDone = null;

        mDeviceCount = 0;
        mState = null;
        mDevice = null;

        mHandlerScan = null;
        mRunnableScan = null;

        mCallback = null;
        mPeripheralBluetooth = null;
        mPeripheralBLE = null;

        // Seven slots, addresses 0 to 6; every range check in this class compares against 6 to
        // match this size.
        mIsScanDone = new boolean[7];
        mState = new int[7];
        mDevice = new EntityDevice[7];
        for (int address = 0; address <= 6; address++) {
            mIsScanDone[address] = false;
            mState[address] = 0;
            mDevice[address] = null;
        }

        mCallback = callback;
        Context context = mCallback.getContext();
        // Bound to the main looper, so callbacks from either transport, whatever thread they run
        // on, are processed one at a time on the main thread.
        final Handler handler = new Handler(mCallback.getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);

                EntityHandlerBundle bundle = new EntityHandlerBundle(message.getData());
                // Find the slot of the device with this MAC; 7 means none
                int address = 7;
                // Matching by MAC is safe against a null MAC because setDevice refuses devices
                // without one; an event for a MAC that no longer sits in any slot is dropped.
                for (int i = 0; i <= 6; i++) {
                    EntityDevice device = mDevice[i];
                    if (device != null && device.getMAC().equals(bundle.getAddress())) {
                        address = i;
                        break;
                    }
                }
                if (address > 6) {
                    return;
                }

                JNIInterface instance = JNIInterface.getInstance();
                switch (bundle.getEvent()) {
                case EntityHandlerBundle.EVENT_WRITE_DONE:
                    break;

                case EntityHandlerBundle.EVENT_READ_DONE:
                    // Received bytes are handed to the native layer under the slot's address.
                    instance.receive(address, bundle.getData());
                    break;

                case EntityHandlerBundle.EVENT_STATE_CHANGE:
                    // The new state is stored before the notification is sent, so getState already
                    // returns it to anything reacting to that notification.
                    mState[address] = bundle.getState();
                    if (bundle.getFrame() == EntityHandlerBundle.FRAME_ENABLE) {
                        instance.switchFrame(address, 1);
                    } else {
                        instance.switchFrame(address, 0);
                    }
                    // Publishes the state as a single-byte EntityNumber inside a notify message
                    // whose source is the slot address.
                    PeripheralDevice.this.handleMessage(new EntityMessage(address, 8, 1, 1, EntityMessage.OPERATION_NOTIFY, ParameterComm.PARAM_STATE,
                            new EntityNumber(EntityNumber.DATA_TYPE_BYTE, bundle.getState()).toByteArray()));
                    break;

                case EntityHandlerBundle.EVENT_SIGNAL_CHANGE:
                    // Signal strength is not stored anywhere; it is only forwarded as a
                    // single-byte notify message.
                    PeripheralDevice.this.handleMessage(new EntityMessage(address, 8, 1, 1, EntityMessage.OPERATION_NOTIFY, ParameterComm.PARAM_SIGNAL,
                            new EntityNumber(EntityNumber.DATA_TYPE_BYTE, bundle.getSignal()).toByteArray()));
                    break;

                case EntityHandlerBundle.EVENT_SCAN_DONE:
                    // The slot is marked done even when the scan produced no data; the history
                    // notification is sent only for non-null data.
                    mIsScanDone[address] = true;
                    byte[] data = bundle.getData();
                    if (data != null) {
                        PeripheralDevice.this.handleMessage(new EntityMessage(address, 8, 5, 1, EntityMessage.OPERATION_NOTIFY, ParameterMonitor.PARAM_HISTORY,
                                data));
                    }
                    break;
                }
            }
        };

        // Each transport is created only when the device reports the matching system feature, so
        // either field may stay null and every use checks for that.
        PackageManager manager = context.getPackageManager();
        if (manager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            mPeripheralBluetooth = PeripheralBluetooth.getInstance(listener);
            // Classic callbacks only pack their payload and post it; all slot state is changed
            // later on the main thread.
            mPeripheralBluetooth.setCallback(new PeripheralBluetooth.Callback() {
                @Override
                public void onWriteDone(String address) {
                    mLog.Debug(PeripheralDevice.class, "Bluetooth device write done: " + address);
                    EntityHandlerBundle bundle = new EntityHandlerBundle();
                    sendHandlerMessage(handler, bundle, address,
                            EntityHandlerBundle.EVENT_WRITE_DONE);
                }

                @Override
                public void onReadDone(String address, byte[] data) {
                    mLog.Debug(PeripheralDevice.class, "Bluetooth device read done: " + address
                            + "(" + data.length + ")");
                    EntityHandlerBundle bundle = new EntityHandlerBundle();
                    bundle.setData(data);
                    sendHandlerMessage(handler, bundle, address, EntityHandlerBundle.EVENT_READ_DONE);
                }

                @Override
                public void onStateChange(String address, int state) {
                    mLog.Debug(PeripheralDevice.class, "Bluetooth device state change: " + address
                            + "(" + state + ")");
                    EntityHandlerBundle bundle = new EntityHandlerBundle();
                    bundle.setState(state);
                    // Classic transports enable framing only for state 2, the same value setState
                    // uses to request a connection; BLE uses its linked flag instead.
                    if (state == 2) {
                        bundle.setFrame(EntityHandlerBundle.FRAME_ENABLE);
                    } else {
                        bundle.setFrame(EntityHandlerBundle.FRAME_DISABLE);
                    }
                    sendHandlerMessage(handler, bundle, address,
                            EntityHandlerBundle.EVENT_STATE_CHANGE);
                }
            });
        }
        if (manager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // The BLE transport receives its callbacks at creation, and adds signal and scan-done
            // events that the classic transport does not report.
            mPeripheralBLE = PeripheralBLE.getInstance(listener, callback, new PeripheralBLE.Callback() {
                @Override
                public void onWriteDone(String address) {
                    mLog.Debug(PeripheralDevice.class, "BLE device write done: " + address);
                    EntityHandlerBundle bundle = new EntityHandlerBundle();
                    sendHandlerMessage(handler, bundle, address,
                            EntityHandlerBundle.EVENT_WRITE_DONE);
                }

                @Override
                public void onReadDone(String address, byte[] data) {
                    mLog.Debug(PeripheralDevice.class, "BLE device read done: " + address + "("
                            + data.length + ")");
                    EntityHandlerBundle bundle = new EntityHandlerBundle();
                    bundle.setData(data);
                    sendHandlerMessage(handler, bundle, address, EntityHandlerBundle.EVENT_READ_DONE);
                }

                @Override
                public void onStateChange(String address, int state, boolean linked) {
                    mLog.Debug(PeripheralDevice.class, "BLE device state change: " + address + "("
                            + state + ")");
                    EntityHandlerBundle bundle = new EntityHandlerBundle();
                    bundle.setState(state);
                    if (linked) {
                        bundle.setFrame(EntityHandlerBundle.FRAME_ENABLE);
                    } else {
                        bundle.setFrame(EntityHandlerBundle.FRAME_DISABLE);
                    }
                    sendHandlerMessage(handler, bundle, address,
                            EntityHandlerBundle.EVENT_STATE_CHANGE);
                }

                @Override
                public void onSignalChange(String address, int signal) {
                    mLog.Debug(PeripheralDevice.class, "BLE device signal change: " + address + "("
                            + signal + ")");
                    EntityHandlerBundle bundle = new EntityHandlerBundle();
                    bundle.setSignal(signal);
                    sendHandlerMessage(handler, bundle, address,
                            EntityHandlerBundle.EVENT_SIGNAL_CHANGE);
                }

                // The data may be null; the handler then marks the slot's scan as done without
                // sending a history message.
                @Override
                public void onScanDone(String address, byte[] data) {
                    mLog.Debug(PeripheralDevice.class, "BLE device scan done: " + address);
                    EntityHandlerBundle bundle = new EntityHandlerBundle();
                    bundle.setData(data);
                    sendHandlerMessage(handler, bundle, address, EntityHandlerBundle.EVENT_SCAN_DONE);
                }
            });
        }
    }

    /**
     * Returns null both for an address above 6 and for an empty slot.
     */
    public EntityDevice getDevice(int address) {
        if (address > 6) {
            return null;
        }
        return mDevice[address];
    }

    /**
     * Returns 0 for an empty slot, because setDevice resets the state when it clears one.
     */
    public int getState(int address) {
        return mState[address];
    }

    /**
     * Returns 0 and changes nothing for an address above 6 or a device without a MAC; otherwise it
     * returns 1.
     */
    public int setDevice(int address, EntityDevice device) {
        if (address > 6) {
            return 0;
        }
        if (device != null && device.getMAC() == null) {
            return 0;
        }

        if (mDevice[address] != null) {
            // Replacing a device with one of a different MAC, or removing it, first requests state
            // 1 through setState, which disconnects if the stored state differs. For example, slot
            // 3 holding device A in state 2, given device B, disconnects A before storing B.
            if (device == null || !device.getMAC().equals(mDevice[address].getMAC())) {
                setState(address, 1, null);
            }
            mDevice[address] = device;
            // Removal resets the state to 0 and publishes it. The count is only decremented while
            // positive, and dropping to 0 stops the scan loop.
            if (device == null) {
                mState[address] = 0;
                handleMessage(new EntityMessage(address, 8, 1, 1, EntityMessage.OPERATION_NOTIFY, ParameterComm.PARAM_STATE,
                        new EntityNumber(EntityNumber.DATA_TYPE_BYTE, mState[address]).toByteArray()));
                if (mDeviceCount > 0) {
                    --mDeviceCount;
                    if (mDeviceCount == 0) {
                        stopScan();
                    }
                }
            }
        } else {
            // Storing null into an empty slot changes nothing; storing a device bumps the count,
            // starting the scan loop when it was 0.
            mDevice[address] = device;
            if (device != null) {
                if (mDeviceCount == 0) {
                    startScan();
                }
                ++mDeviceCount;
            }
        }

        return 1;
    }

    /**
     * Reports 0 when the slot is empty or the state is 3 or more. Otherwise the transport is
     * driven only when the state differs from the stored one: state 2 connects, and any lower
     * value disconnects.
     */
    public void setState(final int address, final int state, final OnResultListener listener) {
        EntityDevice device = getDevice(address);

        if (device == null || state >= 3) {
            if (listener != null) {
                listener.onResult(0);
            }
            return;
        }

        mLog.Debug(getClass(), "Set state: " + state + ", Address: " + address);
        if (state != mState[address]) {
            JNIInterface instance = JNIInterface.getInstance();
            // The transport is chosen by the device's interface; if the matching transport is
            // null, nothing is driven and the listener still gets 1 below.
            if (mPeripheralBluetooth != null && device != null
                    && device.getInterface() == EntityDevice.INTERFACE_BLUETOOTH) {
                if (state == 2) {
                    Logger.e("LE蓝牙连接", "开始连接");
                    // Classic connect returns its result at once; a failure reports 0 and skips
                    // the success report.
                    if (!mPeripheralBluetooth.connect(device.getMAC())) {
                        if (listener != null) {
                            listener.onResult(0);
                        }
                        return;
                    }
                } else {
                    mPeripheralBluetooth.disconnect();
                    // After a disconnect, the native link for the slot is switched to 0 and then
                    // back to 1, in that order.
                    instance.switchLink(address, 0);
                    instance.switchLink(address, 1);
                }
            } else if (mPeripheralBLE != null && device != null
                    && device.getInterface() == EntityDevice.INTERFACE_BLE) {
                if (state == 2) {
                    Logger.e("LE蓝牙连接", "开始连接");
                    // BLE connect reports its outcome asynchronously; only a failure is passed on
                    // to the listener, as 0.
                    mPeripheralBLE.connect(device.getMAC(), new PeripheralBLE.OnConnectResultListener() {
                        @Override
                        public void onConnectResult(boolean isSuccess) {
                            if (!isSuccess) {
                                if (listener != null) {
                                    listener.onResult(0);
                                }
                            }
                        }
                    });
                } else {
                    Logger.e("LE蓝牙连接", "断开连接");
                    mPeripheralBLE.disconnect();
                    instance.switchLink(address, 0);
                    instance.switchLink(address, 1);
                }
            }
        }

        // Reached for every request not rejected above, including one whose state already matched
        // and one whose BLE connect is still pending.
        if (listener != null) {
            listener.onResult(1);
        }
    }

    /**
     * While a scan handler exists the loop is already running, and the call returns 1 without
     * posting a second tick.
     */
    public int startScan() {
        mLog.Debug(getClass(), "Scan start");
        if (mHandlerScan != null) {
            return 1;
        }

        mHandlerScan = new Handler(mCallback.getContext().getMainLooper());
        // The runnable is built once and reused across restarts, so removeCallbacks in stopScan
        // always targets the same object that was posted.
        if (mRunnableScan == null) {
            mRunnableScan = new Runnable() {
                @Override
                public void run() {
                    mLog.Debug(PeripheralDevice.class, "Scan tick");
                    if (!mIsScanPaused) {
                        boolean isLinkScannable = false;
                        // Each tick finds the slots with BLE devices and clears their scan-done
                        // flags; a scan starts only when at least one exists and the transport
                        // reports itself scannable.
                        for (int address = 0; address < mDevice.length; address++) {
                            if (mDevice[address] != null) {
                                if (mDevice[address].getInterface() == EntityDevice.INTERFACE_BLE) {
                                    isLinkScannable = true;
                                    mIsScanDone[address] = false;
                                }
                            }
                        }
                        if (isLinkScannable && mPeripheralBLE != null
                                && mPeripheralBLE.isScannable()) {
                            mLog.Debug(PeripheralDevice.class, "BLE scan begin");

                            // The stop is posted on a separate handler, not mHandlerScan, so
                            // stopScan's removeCallbacks does not cancel it and it fires 5000 ms
                            // later regardless.
                            new Handler(mCallback.getContext().getMainLooper()).postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            mLog.Debug(PeripheralDevice.class, "BLE scan end");
                                            mPeripheralBLE.stopScan();
                                        }
                                    }, SCAN_TIME);

                            mPeripheralBLE.startScan();
                        }
                    }

                    // The tick reschedules itself even while paused, which is why resumeScan only
                    // has to clear the flag.
                    mHandlerScan.postDelayed(this, SCAN_CYCLE);
                }
            };
        }

        mIsScanPaused = false;
        mHandlerScan.post(mRunnableScan);

        return 1;
    }

    public int stopScan() {
        mLog.Debug(getClass(), "Scan stop");
        // Cancels pending ticks and drops the handler, so the next startScan builds a new one; any
        // BLE scan in progress is stopped.
        if (mHandlerScan != null) {
            mHandlerScan.removeCallbacks(mRunnableScan);
            mHandlerScan = null;
        }
        if (mPeripheralBLE != null) {
            mPeripheralBLE.stopScan();
        }
        mIsScanPaused = false;

        return 1;
    }

    /**
     * Scanning resumes at the next tick, which can be up to 8000 ms away.
     */
    public int resumeScan() {
        mLog.Debug(getClass(), "Scan resume");
        mIsScanPaused = false;

        return 1;
    }

    /**
     * Ticks continue while paused, but the current BLE scan is stopped right away.
     */
    public int pauseScan() {
        mLog.Debug(getClass(), "Scan pause");
        mIsScanPaused = true;
        if (mPeripheralBLE != null) {
            mPeripheralBLE.stopScan();
        }

        return 1;
    }

    /**
     * Returns 0 when the target slot is empty or above 6; otherwise it returns whatever the native
     * send reports.
     */
    public int send(EntityMessage message) {
        int address = message.getTargetAddress();
        if (getDevice(address) == null) {
            return 0;
        }

        return JNIInterface.getInstance().send(address, message.getSourcePort(),
                message.getTargetPort(), message.getMode(), message.getOperation(),
                message.getParameter(), message.getData());
    }

    /**
     * Unlike send, an empty or out-of-range slot gives 1 here, without calling the native layer.
     */
    public int query(int address) {
        if (getDevice(address) == null) {
            return 1;
        }

        return JNIInterface.getInstance().query(address);
    }

    /**
     * Stamps the MAC and event code onto the bundle and posts it as the data of a message obtained
     * from the handler's pool.
     */
    private void sendHandlerMessage(Handler handler, EntityHandlerBundle bundle, String address,
            int event) {
        bundle.setAddress(address);
        bundle.setEvent(event);
        Message message = handler.obtainMessage();
        message.setData(bundle.getAll());
        handler.sendMessage(message);
    }

    /**
     * Receives 1 when a state request was accepted and 0 when it was rejected or a connect failed.
     */
    public interface OnResultListener {
        void onResult(int result);
    }
}
