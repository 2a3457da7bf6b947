// Stand-in for FastBle 2.3.x com.clj.fastble.BleManager: connect, notify, write and disconnect over android.bluetooth; callbacks on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET_SIZE = 20;
    private static BleManager sInstance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private Application context;
    private BluetoothAdapter adapter;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long operateTimeout = 5000;

    public static synchronized BleManager getInstance() {
        if (sInstance == null) sInstance = new BleManager();
        return sInstance;
    }

    public void init(Application app) {
        context = app;
        BluetoothManager bm = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bm == null ? null : bm.getAdapter();
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /** After a failed connect, tries again count times, interval ms apart. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    /** Time a write or notify waits for the device's answer before failing. */
    public BleManager setOperateTimeout(long ms) {
        operateTimeout = ms;
        return this;
    }

    public boolean isConnected(String mac) {
        Connection c = connections.get(mac);
        return c != null && c.connected;
    }

    /**
     * FastBle throws IllegalArgumentException for a null callback. For disabled Bluetooth it calls
     * onConnectFail directly with the given device and does not call onStartConnect. This stub
     * calls onStartConnect first and posts the failure with a null device.
     */
    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        callback.onStartConnect();
        if (adapter == null || !adapter.isEnabled()) {
            main.post(() -> callback.onConnectFail(null, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable!")));
            return null;
        }
        Connection old = connections.remove(mac);
        if (old != null && old.gatt != null) old.gatt.close();
        Connection c = new Connection(new BleDevice(adapter.getRemoteDevice(mac)), callback);
        connections.put(mac, c);
        // No connect timeout is kept here. FastBle fails a connect that does not finish within its
        // connect-over-time (10 s by default, changed by setConnectOverTime) with a timeout
        // exception. In this stub a connectGatt that never answers stays pending.
        c.start();
        return c.gatt;
    }

    public void write(BleDevice device, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        Connection c = connected(device);
        BluetoothGattCharacteristic ch = c == null ? null : c.find(serviceUuid, writeUuid);
        if (c == null) {
            fail(callback, BleException.ERROR_CODE_OTHER, "This device not connect!");
        } else if (ch == null || (ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            fail(callback, BleException.ERROR_CODE_OTHER, "this characteristic not support write!");
        } else {
            List<byte[]> packets = new ArrayList<>();
            // Once the device and characteristic pass, null data throws NullPointerException here,
            // and empty data throws IndexOutOfBoundsException in send. FastBle reports null data
            // ("data is Null!") and empty data ("the data to be written is empty") through
            // onWriteFailure instead.
            for (int i = 0; i < data.length; i += PACKET_SIZE) {
                packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE)));
            }
            WriteOp op = new WriteOp(c, ch, packets, callback);
            if (op.send()) c.writes.put(ch.getUuid(), op);
        }
    }

    public void notify(BleDevice device, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        Connection c = connected(device);
        BluetoothGattCharacteristic ch = c == null ? null : c.find(serviceUuid, notifyUuid);
        BluetoothGattDescriptor desc = ch == null ? null : ch.getDescriptor(CLIENT_CONFIG);
        if (c == null) {
            fail(callback, BleException.ERROR_CODE_OTHER, "This device not connect!");
        } else if (ch == null || (ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
            fail(callback, BleException.ERROR_CODE_OTHER, "this characteristic not support notify!");
        } else if (!c.gatt.setCharacteristicNotification(ch, true)) {
            fail(callback, BleException.ERROR_CODE_OTHER, "gatt setCharacteristicNotification fail");
        } else if (desc == null) {
            fail(callback, BleException.ERROR_CODE_OTHER, "descriptor equals null");
        } else {
            desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!c.gatt.writeDescriptor(desc)) {
                fail(callback, BleException.ERROR_CODE_OTHER, "gatt writeDescriptor fail");
                return;
            }
            UUID uuid = ch.getUuid();
            Runnable timeout = () -> {
                c.pendingNotifies.remove(uuid);
                callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            };
            c.pendingNotifies.put(uuid, new PendingNotify(callback, timeout));
            main.postDelayed(timeout, operateTimeout);
        }
    }

    public void disconnect(BleDevice device) {
        Connection c = connections.get(device.getDevice().getAddress());
        if (c != null && c.gatt != null) {
            c.active = true;
            c.gatt.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Connection c : connections.values()) {
            c.active = true;
            if (c.gatt != null) c.gatt.disconnect();
        }
    }

    public void destroy() {
        for (Connection c : connections.values()) {
            c.active = true;
            if (c.gatt != null) {
                c.gatt.disconnect();
                c.gatt.close();
            }
        }
        connections.clear();
        main.removeCallbacksAndMessages(null);
    }

    private Connection connected(BleDevice device) {
        Connection c = device == null ? null : connections.get(device.getDevice().getAddress());
        return c != null && c.connected ? c : null;
    }

    private void fail(BleWriteCallback cb, int code, String msg) {
        main.post(() -> cb.onWriteFailure(new BleException(code, msg)));
    }

    private void fail(BleNotifyCallback cb, int code, String msg) {
        main.post(() -> cb.onNotifyFailure(new BleException(code, msg)));
    }

    private void log(String msg) {
        if (log) Log.i(TAG, msg);
    }

    private static final class PendingNotify {
        final BleNotifyCallback callback;
        final Runnable timeout;

        PendingNotify(BleNotifyCallback callback, Runnable timeout) {
            this.callback = callback;
            this.timeout = timeout;
        }
    }

    /** One write split into packets of 20 bytes, sent one after another. */
    private final class WriteOp implements Runnable {
        final Connection c;
        final BluetoothGattCharacteristic ch;
        final List<byte[]> packets;
        final BleWriteCallback callback;
        int next;

        WriteOp(Connection c, BluetoothGattCharacteristic ch, List<byte[]> packets, BleWriteCallback callback) {
            this.c = c;
            this.ch = ch;
            this.packets = packets;
            this.callback = callback;
        }

        boolean send() {
            ch.setValue(packets.get(next));
            if (!c.gatt.writeCharacteristic(ch)) {
                c.writes.remove(ch.getUuid(), this);
                fail(callback, BleException.ERROR_CODE_OTHER, "gatt writeCharacteristic fail");
                return false;
            }
            main.postDelayed(this, operateTimeout);
            return true;
        }

        /** Timeout. */
        @Override
        public void run() {
            c.writes.remove(ch.getUuid(), this);
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
        }

        void onWritten(int status) {
            main.removeCallbacks(this);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                c.writes.remove(ch.getUuid(), this);
                callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                return;
            }
            byte[] sent = packets.get(next++);
            if (next == packets.size()) c.writes.remove(ch.getUuid(), this);
            callback.onWriteSuccess(next, packets.size(), sent);
            if (next < packets.size()) send();
        }
    }

    /** One device's GATT link; gatt events are handed to the main thread. */
    private final class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, WriteOp> writes = new HashMap<>();
        final Map<UUID, PendingNotify> pendingNotifies = new HashMap<>();
        final Map<UUID, BleNotifyCallback> notifies = new HashMap<>();
        BluetoothGatt gatt;
        boolean connected;
        boolean active;
        int retries;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void start() {
            gatt = device.getDevice().connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
        }

        BluetoothGattCharacteristic find(String serviceUuid, String uuid) {
            BluetoothGattService s = gatt.getService(UUID.fromString(serviceUuid));
            return s == null ? null : s.getCharacteristic(UUID.fromString(uuid));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                log("connection state " + newState + " status " + status + " " + device.getDevice().getAddress());
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!g.discoverServices()) failed(g, status);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected || active) {
                        connected = false;
                        g.close();
                        connections.remove(device.getDevice().getAddress(), this);
                        callback.onDisConnected(active, device, g, status);
                    } else {
                        failed(g, status);
                    }
                }
            });
        }

        private void failed(BluetoothGatt g, int status) {
            g.close();
            if (retries < reConnectCount) {
                retries++;
                main.postDelayed(this::start, reConnectInterval);
                return;
            }
            connections.remove(device.getDevice().getAddress(), this);
            callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    callback.onConnectSuccess(device, g, status);
                } else {
                    g.disconnect();
                    failed(g, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            main.post(() -> {
                WriteOp op = writes.get(ch.getUuid());
                if (op != null) op.onWritten(status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor desc, int status) {
            UUID uuid = desc.getCharacteristic().getUuid();
            main.post(() -> {
                PendingNotify p = pendingNotifies.remove(uuid);
                if (p == null) return;
                main.removeCallbacks(p.timeout);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    notifies.put(uuid, p.callback);
                    p.callback.onNotifySuccess();
                } else {
                    p.callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            changed(ch, ch.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            changed(ch, value);
        }

        private void changed(BluetoothGattCharacteristic ch, byte[] value) {
            byte[] data = value == null ? null : value.clone();
            main.post(() -> {
                BleNotifyCallback cb = notifies.get(ch.getUuid());
                if (cb != null) cb.onCharacteristicChanged(data);
            });
        }
    }
}
