// Stand-in for the CGM transmitter, host side: plays a type-1 transmitter behind Robolectric's Bluetooth
// shadows, in the packet format documented in xin.yue.ailslet.util.BubbleUtil. Found by classic discovery
// as "Bubble-xxxx", it serves the UART service 6e400001 (write …0002, notify …0003), answers the reset
// with an info packet (battery, sensor age, serial) and the atom response with its latest reading, and
// measures a value from its glucose series every five minutes of the running clock.
package standin.cgm;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.UUID;

import standin.Radio;

public class TransmitterStandIn {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long PERIOD_MS = 5 * 60 * 1000, POLL_MS = 200;
    /** A connect attempt out of range fails after this, as the Bluetooth stack reports it (status 133). */
    private static final long CONNECT_TIMEOUT_MS = 10000;

    private final String mac;
    private final String name;
    private final String serial;
    private long sensorStart;
    private final double[] series;
    private final Deque<Double> next = new ArrayDeque<>();
    private final Radio radio;
    private final Handler handler;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            tick();
            handler.postDelayed(this, POLL_MS);
        }
    };
    private final Runnable measure = new Runnable() {
        @Override
        public void run() {
            measure();
            handler.postDelayed(this, PERIOD_MS);
        }
    };
    private boolean inRange = true;
    private int battery = 90;
    private int index;
    private int lastMinute;
    private int lastRaw;

    /**
     * A transmitter on a sensor worn ageMinutes already; series holds glucose values in mmol/L, taken
     * one per five minutes, in a cycle.
     */
    public TransmitterStandIn(String mac, String serial, int ageMinutes, double... series) {
        this.mac = mac;
        this.serial = serial;
        this.series = series;
        this.name = "Bubble-" + mac.replace(":", "").substring(8);
        sensorStart = SystemClock.uptimeMillis() - ageMinutes * 60000L;
        radio = new Radio(mac, name, -55);
        handler = radio.handler;
        handler.post(poll);
        handler.post(measure);
    }

    /** The address DeviceTestActivity connects to, a sensor in its fourth day, glucose around 6 mmol/L. */
    public TransmitterStandIn() {
        this("CD:E8:19:6B:D1:57", "BB2A19C7", 3 * 24 * 60, 6.0, 6.3, 6.7, 7.1, 7.4, 7.2, 6.8, 6.4);
    }

    /** The app's process starting afresh: drops BubbleUtil's and FastBle's state, which Robolectric keeps between tests. */
    public static void newAppProcess() {
        Object[][] fields = {
                {"xin.yue.ailslet.util.BubbleUtil", "bubbleUtil", null},
                {"xin.yue.ailslet.util.BubbleUtil", "Sensor_Time", 0},
                {"xin.yue.ailslet.util.BubbleUtil", "Sensor_Sn", "-"},
                {"xin.yue.ailslet.util.BubbleUtil", "adjustdiff", 0d},
                {"xin.yue.ailslet.util.BubbleUtil", "lastMinute", -1},
                {"com.clj.fastble.BleManager", "sInstance", null}};
        try {
            for (Object[] f : fields) {
                Field field = Class.forName((String) f[0]).getDeclaredField((String) f[1]);
                field.setAccessible(true);
                field.set(null, f[2]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        handler.removeCallbacks(poll);
        handler.removeCallbacks(measure);
    }

    // ---- what a run sets and reads

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getSerial() {
        return serial;
    }

    /** Minutes since the sensor started. */
    public int getAge() {
        return (int) ((SystemClock.uptimeMillis() - sensorStart) / 60000);
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    /** The next readings, in mmol/L (e.g. a high or low run), before the series goes on. */
    public void setNext(double... mmol) {
        for (double v : mmol) {
            next.add(v);
        }
    }

    /** The next five-minute measurement, taken now: the sensor's clock moves on five minutes. */
    public void measureNow() {
        sensorStart -= PERIOD_MS;
        handler.removeCallbacks(measure);
        handler.post(measure);
    }

    /** The last value measured, mg/dL. */
    public int getLastRaw() {
        return lastRaw;
    }

    public boolean isConnected() {
        return radio.link != null;
    }

    /** The phone goes out of range: the link drops and connect attempts fail until restoreLink. */
    public void dropLink() {
        inRange = false;
        if (radio.link != null) {
            shadowOf(radio.link.gatt).notifyDisconnection(mac);
        }
    }

    public void restoreLink() {
        inRange = true;
    }

    // ---- the sensor

    private void measure() {
        double mmol = next.isEmpty() ? series[index++ % series.length] : next.poll();
        lastRaw = (int) Math.round(mmol * 18);
        lastMinute = getAge();
        if (radio.link != null) {
            radio.link.notifyLater(info());
        }
    }

    private byte[] info() {
        byte[] sn = serial.getBytes(StandardCharsets.US_ASCII);
        return ByteBuffer.allocate(6 + sn.length).put((byte) 0x80).put((byte) battery).putInt(getAge()).put(sn).array();
    }

    private byte[] reading() {
        return ByteBuffer.allocate(7).put((byte) 0x81).putInt(lastMinute).putShort((short) lastRaw).array();
    }

    // ---- the radio

    private void tick() {
        for (BluetoothGatt gatt : radio.newGatts()) {
            if (inRange) {
                accept(gatt);
            } else {
                handler.postDelayed(() -> shadowOf(gatt).getGattCallback()
                        .onConnectionStateChange(gatt, 133, BluetoothGatt.STATE_DISCONNECTED), CONNECT_TIMEOUT_MS);
            }
        }
        radio.discovery(inRange);
    }

    /** A new GATT client of the app: serve the UART service and report the link up. */
    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        new Link(gatt, service, notify).open();
    }

    /** The transmitter's end of a link: sees the notification switch and each write. */
    private class Link extends Radio.Link {
        boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic notify) {
            radio.super(gatt, service, notify);
        }

        @Override
        protected boolean listening() {
            return notifying;
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getCharacteristic() == notify) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            if (!WRITE.equals(c.getUuid()) || value == null || value.length == 0) {
                return;
            }
            if (value[0] == 0x01) {
                notifyLater(info());
            } else if (value[0] == 0x02) {
                notifyLater(reading());
            }
        }
    }
}
