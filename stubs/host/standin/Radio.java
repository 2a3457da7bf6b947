// Host-side plumbing the device stand-ins share (behind Robolectric's Bluetooth shadows; not app code):
// Bluetooth on, a named LE device whose GATT connections are handed to its stand-in, and classic
// discovery announced once per scan with each device in range found in it.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;

public class Radio {
    private static final long DISCOVERY_MS = 3000;
    /** How long a device takes to answer over its link. */
    private static final long REPLY_MS = 20;
    /** The scan under way: its app, its end, the radios that answered it. */
    private static Application scanApp;
    private static long scanEnd;
    private static final List<Radio> scanFound = new ArrayList<>();

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final BluetoothAdapter adapter;
    public final BluetoothDevice device;
    private final String name;
    private final short rssi;
    private final List<BluetoothGatt> newGatts = new ArrayList<>();
    /** The app's live link to this device, or null. */
    public Link link;

    public Radio(String mac, String name, int rssi) {
        this.name = name;
        this.rssi = (short) rssi;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            synchronized (newGatts) {
                newGatts.add(gatt);
            }
        });
    }

    /** The app's GATT clients of this device since the last call. */
    public List<BluetoothGatt> newGatts() {
        synchronized (newGatts) {
            List<BluetoothGatt> gatts = new ArrayList<>(newGatts);
            newGatts.clear();
            return gatts;
        }
    }

    /**
     * The radio's part in classic discovery, each poll: the first radio to see a scan announces it,
     * each one in range is found once in it, and the scan ends after DISCOVERY_MS or when cancelled.
     */
    public void discovery(boolean inRange) {
        Application app = RuntimeEnvironment.getApplication();
        if (scanApp != app) {
            scanApp = null;
            scanFound.clear();
        }
        long now = SystemClock.uptimeMillis();
        if (scanApp == null && adapter.isDiscovering()) {
            scanApp = app;
            scanEnd = now + DISCOVERY_MS;
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        }
        if (scanApp == null) {
            return;
        }
        if (now < scanEnd && adapter.isDiscovering()) {
            if (inRange && !scanFound.contains(this)) {
                scanFound.add(this);
                app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                        .putExtra(BluetoothDevice.EXTRA_NAME, name)
                        .putExtra(BluetoothDevice.EXTRA_RSSI, rssi));
            }
        } else {
            scanApp = null;
            scanFound.clear();
            adapter.cancelDiscovery();
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
    }

    /**
     * Sits between a shadow GATT and the app's callback, serving the device's service: the subclass
     * sees each write; connection changes reach the app later, as from the Bluetooth stack (the shadow
     * reports them inside disconnect(), which the app's callback calls again).
     */
    public abstract class Link extends BluetoothGattCallback {
        public final BluetoothGatt gatt;
        public final BluetoothGattCallback app;
        protected final BluetoothGattCharacteristic notify;

        protected Link(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.notify = notify;
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
            app = shadow.getGattCallback();
        }

        /** Becomes the device's link, puts itself between the shadow and the app and reports it up. */
        public void open() {
            link = this;
            shadowOf(gatt).setGattCallback(this);
            shadowOf(gatt).notifyConnection(device.getAddress());
        }

        /** Notifies the bytes to the app after REPLY_MS, if this link is still up and the app listens. */
        public void notifyLater(byte[] bytes) {
            handler.postDelayed(() -> {
                if (link == this && listening()) {
                    notify.setValue(bytes);
                    app.onCharacteristicChanged(gatt, notify);
                }
            }, REPLY_MS);
        }

        /** Whether the app has turned notifications on; by default the device sends regardless. */
        protected boolean listening() {
            return true;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothGatt.STATE_DISCONNECTED && link == this) {
                link = null; // before the app hears of it
            }
            handler.post(() -> app.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }
    }
}
