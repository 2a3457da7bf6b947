/*
 * Exercises the BLE and classic Bluetooth links and PeripheralDevice.setState on Robolectric's
 * shadow Bluetooth stack. setUp calls PumpStandIn.newAppProcess, marks the Bluetooth feature as
 * present and turns the shadow adapter on. The BLE and classic callbacks append each reported
 * state to collections that the tests compare. GATT events are fired by hand through the shadow's
 * stored callback, while classic connects report their state later from another thread, so those
 * states go into a blocking queue.
 */
package com.zenlator.library.service.peripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;

import com.zenlator.library.entity.EntityDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.pump.PumpStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PeripheralTest {
    private static final String MAC = "5C:F8:21:0A:1B:2C";
    private final List<Integer> states = new ArrayList<>();
    /**
     * This is a blocking queue so a test can wait for a state reported from the connection thread.
     */
    private final BlockingQueue<Integer> classicStates = new LinkedBlockingQueue<>();
    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        PumpStandIn.newAppProcess();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private PeripheralBLE ble() {
        // Only onStateChange records anything; the other callbacks are left empty.
        return PeripheralBLE.getInstance(m -> { }, () -> app, new PeripheralBLE.Callback() {
            public void onSignalChange(String address, int signal) { }
            public void onScanDone(String address, byte[] data) { }
            public void onStateChange(String address, int state, boolean result) { states.add(state); }
            public void onWriteDone(String address) { }
            public void onReadDone(String address, byte[] data) { }
        });
    }

    private PeripheralBluetooth classic() {
        PeripheralBluetooth bluetooth = PeripheralBluetooth.getInstance(m -> { });
        bluetooth.setCallback(new PeripheralBluetooth.Callback() {
            public void onStateChange(String address, int state) { classicStates.add(state); }
            public void onReadDone(String address, byte[] data) { }
            public void onWriteDone(String address) { }
        });
        return bluetooth;
    }

    private BluetoothGatt gatt() {
        // Returns the first GATT the shadow device handed out, which exists only after connect has
        // been called.
        return shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().get(0);
    }

    @Test
    public void bleDisconnectReportsTheDrop() {
        PeripheralBLE ble = ble();
        ble.connect(MAC, null);
        BluetoothGatt gatt = gatt();
        // A primary service with one characteristic is made discoverable before the connected
        // event fires, so discovery can find it.
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(
                UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB"), 0, 0));
        shadowOf(gatt).addDiscoverableService(service);
        // Simulates the peer connecting, with status 0 and STATE_CONNECTED.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, BluetoothGatt.STATE_CONNECTED);

        ble.disconnect();
        // State 2 is reported for the connection and state 1 for the local disconnect.
        assertEquals(Arrays.asList(2, 1), states);
        // A write after the disconnect must be refused.
        assertFalse(ble.write(new byte[]{1}));
    }

    @Test
    public void blePeerTerminationEndsTheLink() {
        ble().connect(MAC, null);
        BluetoothGattCallback callback = shadowOf(gatt()).getGattCallback();
        // A disconnect with status 19 must report state 0 once, with no other state before it.
        callback.onConnectionStateChange(gatt(), 19, BluetoothGatt.STATE_DISCONNECTED);
        assertEquals(Arrays.asList(0), states);
    }

    @Test
    public void classicWriteAfterDisconnectFails() throws Exception {
        PeripheralBluetooth bluetooth = classic();
        // connect returns true at once, and the outcome arrives later as state 2 within 5 s.
        assertTrue(bluetooth.connect(MAC));
        assertEquals(Integer.valueOf(2), classicStates.poll(5, TimeUnit.SECONDS));
        bluetooth.disconnect();
        assertFalse(bluetooth.write(new byte[]{1}));
        // Interrupts the thread named BluetoothThread so it does not keep running into later
        // tests.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("BluetoothThread")) {
                thread.interrupt();
            }
        }
    }

    @Test
    public void classicConnectWithoutSocketFails() throws Exception {
        // connect accepts even a malformed address, and the failure shows up afterwards as state
        // 0.
        assertTrue(classic().connect("not a mac"));
        assertEquals(Integer.valueOf(0), classicStates.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void setStateRefusesOnce() {
        PeripheralDevice device = PeripheralDevice.getInstance(m -> { }, () -> app);
        List<Integer> results = new ArrayList<>();
        // Neither call is accepted; each one answers 0.
        device.setState(3, 2, results::add);
        device.setState(7, 1, results::add);
        assertEquals(Arrays.asList(0, 0), results);

        EntityDevice pump = new EntityDevice();
        pump.setMAC(MAC);
        pump.setInterface(EntityDevice.INTERFACE_BLUETOOTH);
        device.setDevice(0, pump);
        // Slot 0 now holds a Bluetooth device but the adapter is off, and the request must again
        // be answered with 0.
        shadowOf(adapter).setEnabled(false);
        results.clear();
        device.setState(0, 2, results::add);
        assertEquals(Arrays.asList(0), results);
    }
}
