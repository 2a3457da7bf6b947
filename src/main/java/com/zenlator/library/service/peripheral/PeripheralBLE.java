/*
 * Drives one Bluetooth LE link as a GATT client while also hosting the same two services as a GATT
 * server, and decodes scan advertisements. connect waits until two seconds have passed since the
 * last disconnect before it opens a client. The client callback then discovers services and picks
 * the first service/characteristic pair the device exposes, and only then reports state 2.
 * Incoming data arrives either as client notifications or as server write requests from the
 * connected address, and both go to Callback.onReadDone. mState, mAddressConnect, mGatt and
 * mTypeConnect are shared by the public methods and the Bluetooth callbacks, and state changes are
 * reported through notifyState or resetState.
 */
package com.zenlator.library.service.peripheral;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zenlator.library.Logger;
import com.zenlator.library.ThreadUtil;
import com.zenlator.library.entity.EntityBundle;
import com.zenlator.library.entity.EntityMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Only one instance exists; it is created and returned by getInstance.
 */
public final class PeripheralBLE extends PeripheralBase {

    /**
     * Number of service/characteristic pairs; index i of UUID_SERVICE belongs with index i of
     * UUID_CHARACTERISTIC, so both arrays must keep this length.
     */
    private static final int COUNT_TYPE = 2;
    /**
     * Index of the second pair; when discovery settles on it, the connected report carries result
     * true.
     */
    private static final int TYPE_FRAME = 1;
    private static final int TYPE_NO_FRAME = 0;

    /**
     * Discovery tries index 0 first, so a device exposing both services is used through index 0.
     */
    private static final UUID[] UUID_SERVICE = {
            UUID.fromString("0000F000-0000-1000-8000-00805F9B34FB"),
            UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB")
    };
    private static final UUID[] UUID_CHARACTERISTIC = {
            UUID.fromString("0000F001-0000-1000-8000-00805F9B34FB"),
            UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")
    };
    private static PeripheralBLE sInstance = null;

    // 状态：0 空闲，1 已断开，2 已连接，3 连接中
    private int mState = 0;
    /**
     * Index of the pair chosen by service discovery, and the one write uses; it keeps its last
     * value until a later discovery succeeds.
     */
    private int mTypeConnect = TYPE_NO_FRAME;
    /**
     * Set by connect; client events from other addresses are ignored or closed. It is kept after a
     * drop, so later state reports still name the device.
     */
    private String mAddressConnect = null;
    private BluetoothAdapter mAdapter = null;
    private BluetoothAdapter.LeScanCallback mLeScanCallback = null;
    private BluetoothGatt mGatt = null;
    private BluetoothGattServer mGattServer = null;
    private BluetoothGattCallback mGattCallback = null;
    private BluetoothGattServerCallback mGattServerCallback = null;
    /**
     * One slot per type, filled with the remote characteristics found by onServicesDiscovered; the
     * constructor starts every slot as null.
     */
    private BluetoothGattCharacteristic[] mGattCharacteristic = null;
    /**
     * Server-side definitions built in the constructor and registered one at a time by addService.
     */
    private BluetoothGattService[] mGattService = null;
    private PeripheralBase.Callback mCallbackPeripheral = null;
    private PeripheralBLE.Callback mCallback = null;
    /**
     * Main-thread handler; addService opens the server and adds services from this thread.
     */
    private Handler mHandler = null;

    // 上次断开连接的毫秒时间戳
    private long lastDisconnectTime = -1;


    private PeripheralBLE(EntityMessage.Listener listener, PeripheralBase.Callback callback,
                          PeripheralBLE.Callback callbackBLE) {

        super(listener);

        mLog.Debug(getClass(), "Initialization");

        mCallbackPeripheral = callback;
        mCallback = callbackBLE;

        // Adapter from the system Bluetooth service; the Context comes from the base callback, so
        // callback must not be null.
        mAdapter =
                ((BluetoothManager) callback.getContext()
                        .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                mLog.Debug(PeripheralBLE.class, "BLE scan done: " + device.getAddress()
                        + "(" + rssi + ")");

                // data stays null without a scan record; EntityBroadcast fills it only for records
                // that match its fixed 31-byte layout.
                byte[] data = null;
                if (scanRecord != null) {
                    data = (new PeripheralBLE.EntityBroadcast(scanRecord)).getData();
                }
                // Both callbacks fire for every scan result, including repeats from the same
                // device, with the signal reported first.
                mCallback.onSignalChange(device.getAddress(), rssi);
                mCallback.onScanDone(device.getAddress(), data);
            }
        };
        mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int state) {

                // 更新 最后一次断开连接的时间戳
                if (state == BluetoothGatt.STATE_DISCONNECTED) {
                    // Recorded for any device, before the address check, so a drop on an unrelated
                    // link also delays the next connect by two seconds.
                    lastDisconnectTime = System.currentTimeMillis();
                }
                super.onConnectionStateChange(gatt, status, state);

                mLog.Debug(PeripheralBLE.class, "GATT state change: " + state);

                // Events for the address chosen by connect drive mState; other addresses take the
                // branch further down.
                if (gatt.getDevice().getAddress()
                        .equals(mAddressConnect)) {

                    if (status == BluetoothGatt.GATT_SUCCESS) {

                        if (state == BluetoothGatt.STATE_CONNECTED) {

                            // Connected is not reported here; mState stays 3 until
                            // onServicesDiscovered finds a usable characteristic.
                            gatt.discoverServices();

                        } else if (state == BluetoothGatt.STATE_DISCONNECTED) {
                            // Closes the tracked client and the reporting one, and clears mGatt so
                            // write fails and connect opens a fresh client, then reports state 1.
                            if (mGatt != null) {
                                mGatt.disconnect();
                                mGatt.close();
                            }
                            gatt.disconnect();
                            gatt.close();
                            mGatt = null;
                            notifyState(state, false);
                        } else {
                            // Only intermediate states reach here, and notifyState acts on none of
                            // them.
                            notifyState(state, false);
                        }
                    } else {
                        mLog.Debug(PeripheralBLE.class, "GATT state change error: " + status);

                        // While connected, this status is handled like success: discovery is
                        // attempted instead of tearing the link down.
                        if (status == 19 && state == BluetoothGatt.STATE_CONNECTED) {

                            gatt.discoverServices();
                        } else {
                            // Any other failure closes the link and goes straight to idle 0, with
                            // no state-1 report first.
                            if (mGatt != null) {
                                mGatt.disconnect();
                                mGatt.close();
                            }
                            gatt.disconnect();
                            gatt.close();
                            mGatt = null;
                            // The guard keeps repeated failures from reporting idle more than
                            // once.
                            if (mState != 0) {
                                mState = 0;
                                mCallback.onStateChange(mAddressConnect, mState, false);
                            }
                        }
                    }
                } else {
                    // Links to other addresses are closed only when they report a failure; their
                    // successful events are ignored.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        mLog.Debug(PeripheralBLE.class, "GATT state change error: " + status +
                                " address: " + gatt.getDevice().getAddress());
                        gatt.disconnect();
                        gatt.close();
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                super.onServicesDiscovered(gatt, status);

                mLog.Debug(PeripheralBLE.class, "GATT service discover: " + gatt.getDevice().getAddress()
                        + "(" + gatt.getServices().size() + ")");

                int i;

                // Takes the first pair whose service and characteristic both exist. Example: a
                // device exposing only the second service fails at i = 0, matches at i = 1, sets
                // mTypeConnect to 1 and reports connected with true.
                for (i = 0; i < COUNT_TYPE; ++i) {

                    BluetoothGattService service = gatt.getService(UUID_SERVICE[i]);

                    if (status == BluetoothGatt.GATT_SUCCESS && service != null) {

                        mGattCharacteristic[i] =
                                service.getCharacteristic(UUID_CHARACTERISTIC[i]);
                        if (mGattCharacteristic[i] != null) {

                            mLog.Debug(getClass(), "GATT characteristic discover");
                            Logger.e("LE蓝牙连接", "GATT UUID：" + UUID_CHARACTERISTIC[i]);

                            // The break below keeps i below COUNT_TYPE, which marks success for
                            // the check after the loop.
                            mTypeConnect = i;

                            if (i == TYPE_FRAME) {
                                notifyState(BluetoothGatt.STATE_CONNECTED, true);
                            } else {
                                notifyState(BluetoothGatt.STATE_CONNECTED, false);
                            }

                            break;
                        }
                    }
                }
                // i reaches COUNT_TYPE only when no pair matched or the status failed; the link is
                // then closed and the state goes to idle.
                if (i >= COUNT_TYPE) {
                    resetState();
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic, int status) {

                super.onCharacteristicWrite(gatt, characteristic, status);

                mLog.Debug(PeripheralBLE.class, "GATT send done: " + gatt.getDevice().getAddress());

                // A failed write closes the whole link rather than retrying.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mCallback.onWriteDone(mAddressConnect);
                } else {
                    resetState();
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {

                super.onCharacteristicChanged(gatt, characteristic);

                mLog.Debug(PeripheralBLE.class, "GATT notify receive: " +
                        gatt.getDevice().getAddress());

                // Either characteristic UUID is accepted, whatever mTypeConnect is; the value is
                // delivered under the connected address.
                for (int i = 0; i < COUNT_TYPE; ++i) {

                    if (characteristic.getUuid().toString().equals(UUID_CHARACTERISTIC[i].toString())) {
                        mCallback.onReadDone(mAddressConnect, characteristic.getValue());
                    }
                }
            }
        };
        mGattServerCallback = new BluetoothGattServerCallback() {
            @Override
            public void onConnectionStateChange(BluetoothDevice device, int status, int state) {

                super.onConnectionStateChange(device, status, state);

                mLog.Debug(PeripheralBLE.class, "GATT server state change: " + state);

                // On the server side only drops of the connected address are reported, because the
                // connected state comes from client discovery. A failed status from any device
                // resets the client.
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    if (device.getAddress().equals(mAddressConnect)) {
                        if (state != BluetoothGatt.STATE_CONNECTED) {
                            notifyState(state, false);
                        }
                    }
                } else {
                    resetState();
                }
            }

            @Override
            public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                     BluetoothGattCharacteristic characteristic, boolean preparedWrite,
                                                     boolean responseNeeded, int offset, byte[] value) {
                super.onCharacteristicWriteRequest(device, requestId, characteristic,
                        preparedWrite, responseNeeded, offset, value);

                mLog.Debug(PeripheralBLE.class, "GATT server receive done: " + device.getAddress());

                for (int i = 0; i < COUNT_TYPE; ++i) {

                    // Writes from any other device are ignored and get no response.
                    if (device.getAddress().equals(mAddressConnect)) {
                        if (characteristic.getUuid().toString().equals(UUID_CHARACTERISTIC[i].toString())) {
                            if (responseNeeded) {
                                mLog.Debug(PeripheralBLE.class, "GATT server receive response");
                                // Acknowledges with success and no value when the remote asked for
                                // a response, then delivers the written bytes as received data.
                                mGattServer.sendResponse(device, requestId,
                                        BluetoothGatt.GATT_SUCCESS, offset, null);
                            }
                            mCallback.onReadDone(mAddressConnect, value);
                        }
                    }
                }
            }

            @Override
            public void onCharacteristicReadRequest(BluetoothDevice device, int requestId,
                                                    int offset, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicReadRequest(device, requestId, offset, characteristic);

                mLog.Debug(PeripheralBLE.class, "GATT server read characteristic");

                // Every read request is answered with success and no value, whatever the
                // characteristic.
                mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS,
                        offset, null);
            }

            @Override
            public void onServiceAdded(int status, BluetoothGattService service) {

                super.onServiceAdded(status, service);

                if (status == BluetoothGatt.GATT_SUCCESS) {

                    mLog.Debug(PeripheralBLE.class, "GATT server add service success: " +
                            service.getUuid().toString());

                    // The server accepts one pending service at a time, so the second service is
                    // added only after the first reports success here; success for the second
                    // service ends the chain.
                    if (service.getUuid().toString().equals(UUID_SERVICE[TYPE_NO_FRAME].toString())) {
                        addService(TYPE_FRAME);
                    }
                } else {
                    mLog.Debug(PeripheralBLE.class, "GATT server add service fail: " +
                            service.getUuid().toString());
                    resetState();
                }
            }
        };
        mHandler = new Handler(Looper.getMainLooper());
        mGattService = new BluetoothGattService[COUNT_TYPE];
        mGattCharacteristic = new BluetoothGattCharacteristic[COUNT_TYPE];

        // Builds both server service definitions, each with one characteristic that allows read,
        // both write kinds and notify.
        for (int i = 0; i < COUNT_TYPE; ++i) {

            mGattService[i] = new BluetoothGattService(UUID_SERVICE[i],
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);

            mGattCharacteristic[i] = null;

            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID_CHARACTERISTIC[i],
                    BluetoothGattCharacteristic.PROPERTY_READ |
                            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE |
                            BluetoothGattCharacteristic.PROPERTY_WRITE |
                            BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ |
                            BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mGattService[i].addCharacteristic(characteristic);
        }
        // The server is only started if the adapter is on now; connect starts it later if it is
        // still missing.
        if (mAdapter.isEnabled()) {
            addService(TYPE_NO_FRAME);
        }
    }


    /**
     * Later calls return the existing instance and ignore their arguments.
     */
    public static synchronized PeripheralBLE getInstance(EntityMessage.Listener listener,
                                                         PeripheralBase.Callback callback, PeripheralBLE.Callback callbackBLE) {
        if (sInstance == null) {
            sInstance = new PeripheralBLE(listener, callback, callbackBLE);
        }
        return sInstance;
    }

    public synchronized boolean startScan() {

        if (!mAdapter.isEnabled() && !mAdapter.isDiscovering()) {
            return false;
        }
        // Scanning is refused while connecting (3) or connected (2); otherwise the result is
        // whatever startLeScan returns.
        if (mState == 3 ||
                mState == 2) {
            return false;
        }
        if (!mAdapter.startLeScan(mLeScanCallback)) {
            return false;
        }
        return true;
    }

    public synchronized void stopScan() {

        if (!mAdapter.isEnabled()) {
            return;
        }
        // Stops only scans started with the same callback object.
        mAdapter.stopLeScan(mLeScanCallback);
    }

    /**
     * Polls until seconds have passed since lastDisconnectTime, then runs callback. Example:
     * disconnect at T and call at T+0.5 s; checks at T+1.5 s still fail, and the check at T+2.5 s
     * runs callback on that worker thread. Each wait starts a new thread. With the initial -1 the
     * first check passes and callback runs on the caller's thread.
     */
    private void isCan(int seconds, final OnCallback callback) {
        // 计算方式：当前时间-上次断开连接的时间，不小于 seconds 秒时才去执行回调
        if (System.currentTimeMillis() - lastDisconnectTime < seconds * 1000) {
            // 让线程在1秒之后再判断一次
            ThreadUtil.runOnNew(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isCan(seconds, callback);
                }
            });
        } else {
            Logger.e("LE蓝牙连接", "===================等待时长够，进行连接");
            if (callback != null) {
                callback.onCallbalk();
            }
        }
    }


    /**
     * The body may run later on a worker thread, after connect has returned and outside its lock.
     * A result of true means an attempt was started or is already under way, not that the link is
     * up.
     */
    public synchronized void connect(final String address, final OnConnectResultListener onConnectResult) {
        isCan(2, new OnCallback() {
            @Override
            public void onCallbalk() {
                // Fails without a usable address or when the adapter is off at the moment the wait
                // ends.
                if (address == null || !mAdapter.isEnabled()) {
                    if (onConnectResult != null)
                        onConnectResult.onConnectResult(false);
                    return;
                }
                // Repeated calls for the same device while connecting or connected report success
                // without opening a second client.
                if (address.equals(mAddressConnect) &&
                        (mState == 2 || mState == 3)) {
                    if (onConnectResult != null)
                        onConnectResult.onConnectResult(true);
                    return;
                }
                // addService only posts work to the main thread, so the server may not exist yet
                // when the client connects.
                if (mGattServer == null) {
                    addService(TYPE_NO_FRAME);
                }
                // Stops any scan before opening the client connection.
                stopScan();

                // Only one client is kept, so a leftover client for any address is closed before
                // the new one opens.
                if (mGatt != null) {
                    mLog.Debug(getClass(), "GATT isn't released");
                    Logger.e("LE蓝牙连接", "GATT 未释放");
                    mGatt.disconnect();
                    mGatt.close();
                    mGatt = null;
                }
                BluetoothDevice device = mAdapter.getRemoteDevice(address);
                try {
                    // From API 23 the LE transport is requested explicitly; older releases use the
                    // default overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mGatt = device.connectGatt(mCallbackPeripheral.getContext(), false,
                                mGattCallback, BluetoothDevice.TRANSPORT_LE);
                    } else {
                        mGatt = device.connectGatt(mCallbackPeripheral.getContext(), false,
                                mGattCallback);
                    }
                } catch (IllegalArgumentException ex) {
                    if (onConnectResult != null)
                        onConnectResult.onConnectResult(false);
                    return;
                }
                // Connecting (3); this also blocks startScan until the attempt ends.
                mState = 3;

                if (!address.equals(mAddressConnect)) {
                    mAddressConnect = address;
                }
                if (onConnectResult != null)
                    onConnectResult.onConnectResult(true);
            }
        });

    }


    public synchronized void disconnect() {

        // 更新 最后一次断开连接的时间戳
        lastDisconnectTime = System.currentTimeMillis();
        if (mGatt != null) {
            Logger.e("LE蓝牙连接", "断开连接:" + mGatt.getDevice());
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
            // close() unregisters the GATT callback, so the drop is reported here.
            notifyState(BluetoothGatt.STATE_DISCONNECTED, false);
        }
    }

    /**
     * Needs state 2 and a discovered characteristic. Notifications are enabled on every call, so
     * replies arrive through onCharacteristicChanged. true only means the write was queued;
     * completion comes through onWriteDone, and a failed write resets the link.
     */
    public synchronized boolean write(byte[] data) {

        if (mGatt == null || mGattCharacteristic[mTypeConnect] == null ||
                mState != 2) {
            return false;
        }
        if (mGattCharacteristic[mTypeConnect].setValue(data)) {


            if (!mGatt.setCharacteristicNotification(mGattCharacteristic[mTypeConnect],
                    true)) {
                return false;
            }

            return mGatt.writeCharacteristic(mGattCharacteristic[mTypeConnect]);
        }
        return false;
    }

    /**
     * False when there is no adapter, it is off, or a classic discovery is running.
     */
    public boolean isScannable() {
        if (mAdapter == null) {
            return false;
        }

        if (!mAdapter.isEnabled()) {
            return false;
        } else if (mAdapter.isDiscovering()) {
            return false;
        }
        return true;
    }


    /**
     * Reports only real changes: a second disconnect while mState is already 1 is ignored, and
     * states other than connected or disconnected do nothing. Disconnect reports always carry
     * result false.
     */
    private void notifyState(int state, boolean result) {

        if (state == BluetoothGatt.STATE_CONNECTED && mState != 2) {
            mState = 2;
            mCallback.onStateChange(mAddressConnect, mState, result);
        } else if (state == BluetoothGatt.STATE_DISCONNECTED && mState != 1) {
            mState = 1;
            mCallback.onStateChange(mAddressConnect, mState, false);
        }
    }


    /**
     * Closes the client and moves to idle (0). The callback fires with result false, after the
     * drop (1) that disconnect reports for an open client.
     */
    private void resetState() {
        mLog.Debug(getClass(), "Reset state");
        Logger.e("LE蓝牙连接", "重置状态");
        disconnect();

        if (mState != 0) {
            mState = 0;
            mCallback.onStateChange(mAddressConnect, mState, false);
        }
    }

    /**
     * Both the server creation and the duplicate check run on the main thread, so repeated calls
     * before the post runs still add each service only once.
     */
    private void addService(final int type) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mGattServer == null) {

                    Context context = mCallbackPeripheral.getContext();

                    mGattServer =
                            ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).
                                    openGattServer(context, mGattServerCallback);
                }
                if (mGattServer != null &&
                        mGattServer.getService(UUID_SERVICE[type]) == null) {
                    mGattServer.addService(mGattService[type]);
                }
            }
        });
    }

    /**
     * Receives the outcome of connect; see connect for what true means.
     */
    public interface OnConnectResultListener {
        void onConnectResult(boolean result);
    }

    /**
     * Continuation that isCan runs once the wait since the last disconnect is over.
     */
    private interface OnCallback {
        void onCallbalk();
    }

    /**
     * Advertising record with three AD structures (length, type, payload): flags, a 16-bit service
     * UUID, and manufacturer data carrying an 18-byte payload and a signal byte.
     */
    private class EntityBroadcast extends EntityBundle {

        /**
         * 31 = 3 for flags + 4 for the UUID + 1 length + 1 type + 2 manufacturer id + 18 data + 1
         * signal + 1 trailing byte.
         */
        public static final int BYTE_ARRAY_LENGTH = 31;
        private static final int LENGTH_FLAGS = 2;
        private static final int LENGTH_UUID = 3;
        /**
         * Counts the type byte, 2-byte manufacturer id, 18 data bytes, signal byte and trailing
         * byte: 1 + 2 + 18 + 1 + 1 = 23.
         */
        private static final int LENGTH_MANUFACTURER = 23;
        private static final int TYPE_FLAGS = 1;
        private static final int TYPE_UUID = 2;
        private static final int TYPE_MANUFACTURER = 255;
        private static final int DATA_LENGTH = 18;
        private static final String KEY_FLAGS = "flags";
        private static final String KEY_UUID = "uuid";
        private static final String KEY_MANUFACTURER = "manufacturer";
        private static final String KEY_DATA = "data";
        private static final String KEY_SIGNAL = "signal";

        public EntityBroadcast() {
        }

        public EntityBroadcast(byte[] bytes) {
            this();
            fromByteArray(bytes);
        }

        public byte getFlags() {
            return getByte(KEY_FLAGS);
        }

        public short getUUID() {
            return getShort(KEY_UUID);
        }

        public short getManufacturer() {
            return getShort(KEY_MANUFACTURER);
        }

        public byte[] getData() {
            return getByteArray(KEY_DATA);
        }

        /**
         * The signal is stored as a byte, so setSignal(200) reads back here as -56.
         */
        public int getSignal() {
            return getByte(KEY_SIGNAL);
        }

        public void setFlags(byte value) {
            setByte(KEY_FLAGS, value);
        }

        public void setUUID(short value) {
            setShort(KEY_UUID, value);
        }

        public void setManufacturer(short value) {
            setShort(KEY_MANUFACTURER, value);
        }

        public void setData(byte[] bytes) {
            setByteArray(KEY_DATA, bytes);
        }

        public void setSignal(int value) {
            setByte(KEY_SIGNAL, (byte) value);
        }

        @Override
        public byte[] toByteArray() {
            return toByteArray(ENDIAN_LITTLE);
        }

        @Override
        public byte[] toByteArray(int endianness) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStreamEndian dos = new DataOutputStreamEndian(baos, endianness);

            try {
                baos.reset();
                dos.writeByte(LENGTH_FLAGS);
                dos.writeByte(TYPE_FLAGS);
                dos.writeByte(getFlags());
                dos.writeByte(LENGTH_UUID);
                dos.writeByte(TYPE_UUID);
                dos.writeShortEndian(getUUID());
                dos.writeByte(LENGTH_MANUFACTURER);
                dos.writeByte(TYPE_MANUFACTURER);
                dos.writeShortEndian(getManufacturer());
                byte[] data = getData();
                if (data != null) {
                    dos.write(data);
                }
                dos.writeByte((byte) getSignal());
                // Trailing zero byte, counted in the manufacturer length, that completes the 31
                // bytes.
                dos.writeByte(0);
                dos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return baos.toByteArray();
        }

        @Override
        public void fromByteArray(byte[] bytes) {
            fromByteArray(bytes, ENDIAN_LITTLE);
        }

        @Override
        public void fromByteArray(byte[] bytes, int endianness) {
            // Shorter or null input leaves every field unset; longer input is read only up to the
            // first 31 bytes.
            if (bytes != null && bytes.length >= BYTE_ARRAY_LENGTH) {
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                DataInputStreamEndian dis = new DataInputStreamEndian(bais, endianness);

                try {
                    // Header bytes are masked to 0..255 before comparing; without it the 0xFF
                    // manufacturer type would read as -1 and never equal 255. A mismatch returns
                    // at once and keeps the fields already set.
                    if (((int) dis.readByte() & 0xFF) != LENGTH_FLAGS) {
                        return;
                    }
                    if (((int) dis.readByte() & 0xFF) != TYPE_FLAGS) {
                        return;
                    }
                    setFlags(dis.readByte());
                    if (((int) dis.readByte() & 0xFF) != LENGTH_UUID) {
                        return;
                    }
                    if (((int) dis.readByte() & 0xFF) != TYPE_UUID) {
                        return;
                    }
                    setUUID(dis.readShortEndian());
                    if (((int) dis.readByte() & 0xFF) != LENGTH_MANUFACTURER) {
                        return;
                    }
                    if (((int) dis.readByte() & 0xFF) != TYPE_MANUFACTURER) {
                        return;
                    }
                    setManufacturer(dis.readShortEndian());
                    // Reads the fixed 18-byte payload that sits between the manufacturer id and
                    // the signal byte.
                    byte[] data = new byte[DATA_LENGTH];
                    dis.read(data, 0, DATA_LENGTH);
                    setData(data);
                    setSignal((int) dis.readByte() & 0xFF);
                    dis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * onStateChange receives the mState codes 0 (idle), 1 (disconnected) or 2 (connected); result
     * is true only for a connect through the second pair.
     */
    public interface Callback {
        void onSignalChange(String address, int signal);

        void onScanDone(String address, byte[] data);

        void onStateChange(String address, int state, boolean result);

        void onWriteDone(String address);

        void onReadDone(String address, byte[] data);

    }
}
