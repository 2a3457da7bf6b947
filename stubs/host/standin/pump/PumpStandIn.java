// Stand-in for the insulin pump, host side: plays the pump behind Robolectric's Bluetooth shadows.
// It is found by classic discovery, advertises its status (18 history bytes) to BLE scans and
// notifies it on the monitor port while connected, accepts the GATT connection on the frame
// service 0000FFE0/0000FFE1, reads the bridge's frames (the codec of the JNIInterface stand-in)
// and answers them from a pump's state, which runs with the clock.
// Units as the pump library uses them: insulin in mU, rates in mU/h, 1 step = 25/4 mU.
package standin.pump;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.SystemClock;

import com.zenlator.library.entity.EntityDateTime;
import com.zenlator.library.entity.EntityDevice;
import com.zenlator.library.entity.EntityHistory;
import com.zenlator.library.entity.EntityNumber;
import com.zenlator.library.entity.ProfileBasal;
import com.zenlator.library.entity.ProfileBolus;
import com.zenlator.library.entity.ProfileTemporary;
import com.zenlator.library.entity.Setting;
import com.zenlator.library.jni.JNIInterface.Frame;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.Radio;

public class PumpStandIn {
    public static final UUID SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    private static final int POLL_MS = 200, ADVERT_MS = 1000;
    private static final int PORT_SYSTEM = 0, PORT_COMM = 1, PORT_DELIVERY = 4, PORT_MONITOR = 5, PORT_MOTOR = 0x15;
    private static final int CAPACITY = 200000;
    /** Plunger-to-stopper distance of a fresh cartridge after a rewind, in steps. */
    private static final int GAP_STEPS = 300;

    private final String mac;
    private final String name;
    private final String id;
    private final Radio radio;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler handler;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            tick();
            handler.postDelayed(this, POLL_MS);
        }
    };
    private long nextAdvert;

    // pump state
    private int model;
    private int mode = 1;
    private int battery = 80;
    private double reservoir = 150000;
    private int gap;
    private int occlusionPressure = 620;
    private ProfileBasal basal = new ProfileBasal();
    private Setting setting = new Setting();
    private int bolusRatio = 1, acknowledgement = 1;
    private ProfileBolus bolus;
    private double bolusNow, bolusNowRate, bolusLater, bolusLaterRate;
    private int lastBolus;
    private ProfileTemporary temporary;
    private long temporaryEnd;
    private long clockBase = System.currentTimeMillis(), clockSetAt = SystemClock.uptimeMillis();
    private long lastTick = SystemClock.uptimeMillis();
    private int[] raised;
    private int[] logged;
    private final List<byte[]> history = new ArrayList<>();
    private int refuse;
    private final Map<Integer, Integer> requests = new HashMap<>();

    /** A pump switched on next to the phone; Bluetooth is on. */
    public PumpStandIn(String mac) {
        this.mac = mac;
        this.id = "A5" + mac.replace(":", "").substring(2);
        this.name = "Equil-" + id.substring(6);
        radio = new Radio(mac, name, -60);
        adapter = radio.adapter;
        device = radio.device;
        handler = radio.handler;
        setting.setReservoirLowLimit(10000);
        setting.setBasalRateLimit(1500);
        setting.setBolusAmountLimit(10000);
        handler.post(poll);
    }

    public PumpStandIn() {
        this("5C:F8:21:0A:1B:2C");
    }

    public void stop() {
        handler.removeCallbacks(poll);
    }

    /**
     * The app's process starting afresh: drops the pump library's and PumpUtil's singletons, which
     * Robolectric keeps from one test to the next.
     */
    public static void newAppProcess() {
        String[][] fields = {
                {"com.zenlator.library.service.task.TaskRemoteComm", "sInstance"},
                {"com.zenlator.library.service.peripheral.PeripheralDevice", "sInstance"},
                {"com.zenlator.library.service.peripheral.PeripheralBLE", "sInstance"},
                {"com.zenlator.library.service.peripheral.PeripheralBluetooth", "sInstance"},
                {"com.zenlator.library.jni.JNIInterface", "sInstance"},
                {"com.zenlator.library.presenter.PresenterSystem", "sPresenterSystem"},
                {"com.zenlator.library.presenter.PresenterDelivery", "sPresenterDelivery"},
                {"com.zenlator.library.presenter.PresenterMonitor", "sPresenterMonitor"},
                {"xin.yue.ailslet.util.PumpUtil", "pumpUtil"},
                {"xin.yue.ailslet.util.PumpUtil", "mContext"}};
        try {
            for (String[] f : fields) {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- what tests set and read

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    /** Insulin left in the cartridge, in units. */
    public void setReservoir(double units) {
        reservoir = units * 1000;
    }

    /** The next n requests are answered with a refusal. */
    public void refuseNext(int n) {
        refuse = n;
    }

    /** An alarm or alert (port, event, urgency, value as in the history record) until cleared. */
    public void raiseEvent(int port, int event, int urgency, int value) {
        raised = new int[]{port, event, urgency, value};
    }

    public void clearEvent() {
        raised = null;
    }

    /** Requests received for this port and parameter, refused ones included. */
    public int requests(int port, int parameter) {
        Integer n = requests.get(port * 256 + parameter);
        return n == null ? 0 : n;
    }

    /** The basal profile held, mU/h per half-hour slot. */
    public int[] getBasalProfile() {
        return basal.getAmount();
    }

    public int getBasalLimit() {
        return setting.getBasalRateLimit();
    }

    public int getBolusLimit() {
        return setting.getBolusAmountLimit();
    }

    /** The last bolus accepted, in mU (0 for a stop). */
    public int getLastBolus() {
        return lastBolus;
    }

    /** The running temporary basal in mU/h, or -1 when none runs. */
    public int getTemporaryRate() {
        return temporary == null ? -1 : temporary.getRate(0);
    }

    public int getMode() {
        return mode;
    }

    public int getModel() {
        return model;
    }

    public double getReservoir() {
        return reservoir / 1000;
    }

    public long getClock() {
        return clockBase + SystemClock.uptimeMillis() - clockSetAt;
    }

    public boolean isConnected() {
        return radio.link != null;
    }

    // ---- the radio

    private void tick() {
        long now = SystemClock.uptimeMillis();
        deliver(now);
        for (BluetoothGatt gatt : radio.newGatts()) {
            accept(gatt);
        }
        radio.discovery(true);
        if (radio.link != null && now >= nextAdvert) {
            // connected: the status record notified to the phone's link port, at the advertising cadence
            nextAdvert = now + ADVERT_MS;
            radio.link.notifyLater(Frame.command(PORT_MONITOR, PORT_COMM, 1, 5, 1, status()));
        } else if (radio.link == null && now >= nextAdvert && battery > 0) {
            List<BluetoothAdapter.LeScanCallback> scans =
                    new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
            if (!scans.isEmpty()) {
                nextAdvert = now + ADVERT_MS;
                byte[] advert = advertisement();
                for (BluetoothAdapter.LeScanCallback scan : scans) {
                    scan.onLeScan(device, -60, advert);
                }
            }
        }
    }

    /** A new GATT client of the app: serve the frame service and report the link up. */
    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        nextAdvert = SystemClock.uptimeMillis() + ADVERT_MS;
        new Link(gatt, service, characteristic).open();
    }

    /** The pump's end of a link: sees each write of the bridge's frames. */
    private class Link extends Radio.Link {
        byte[] buffer = new byte[0];

        Link(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
            radio.super(gatt, service, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            buffer = concat(buffer, value);
            int[] used = new int[1];
            while (buffer.length > 0) {
                Frame frame = Frame.parse(buffer, buffer.length, used);
                if (used[0] == 0) {
                    break;
                }
                buffer = Arrays.copyOfRange(buffer, used[0], buffer.length);
                if (frame != null && frame.kind == Frame.KIND_COMMAND) {
                    onCommand(frame);
                }
            }
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    // ---- the pump

    private void onCommand(Frame f) {
        if (f.mode == 0) {
            radio.link.notifyLater(Frame.event(f.targetPort, f.sourcePort, 1));
        }
        if (f.operation != 1 && f.operation != 2) {
            return;
        }
        Integer key = f.targetPort * 256 + f.parameter;
        requests.put(key, requests(f.targetPort, f.parameter) + 1);
        deliver(SystemClock.uptimeMillis());
        byte[] value = null;
        boolean ok = false;
        if (refuse > 0) {
            refuse--;
        } else if (f.operation == 1) {
            ok = set(f.targetPort, f.parameter, f.data);
        } else {
            value = get(f.targetPort, f.parameter, f.data);
            ok = value != null;
        }
        int operation = ok && f.operation == 2 ? 5 : 6;
        byte[] data = operation == 5 ? value : new byte[]{(byte) (ok ? 1 : 0)};
        radio.link.notifyLater(Frame.command(f.targetPort, f.sourcePort, 1, operation, f.parameter, data));
    }

    private static int number(byte[] data) {
        return new EntityNumber(0, data).getValue();
    }

    private boolean set(int port, int parameter, byte[] data) {
        if (data == null) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (port == PORT_SYSTEM && parameter == 0) {
            model = new EntityDevice(data).getModel();
            return true;
        }
        if (port == PORT_MONITOR && parameter == 0 && data.length >= 6) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(2000 + data[0], data[1] - 1, data[2], data[3], data[4], data[5]);
            clockBase = c.getTimeInMillis();
            clockSetAt = now;
            return true;
        }
        if (port != PORT_DELIVERY) {
            return false;
        }
        switch (parameter) {
            case 0:
                int m = number(data);
                if (m < 0 || m > 2) {
                    return false;
                }
                mode = m;
                if (mode != 1) {
                    stopBolus();
                    temporary = null;
                }
                return true;
            case 2:
                ProfileBasal profile = new ProfileBasal(data);
                for (int amount : profile.getAmount()) {
                    if (amount > setting.getBasalRateLimit()) {
                        return false;
                    }
                }
                basal = profile;
                return true;
            case 3:
                return setBolus(new ProfileBolus(data));
            case 4:
                ProfileTemporary t = new ProfileTemporary(data);
                if (t.getInterval(0) <= 0) {
                    temporary = null;
                    return true;
                }
                if (mode != 1 || (t.getAmount(0) >= 0 && t.getRate(0) > setting.getBasalRateLimit())) {
                    return false;
                }
                temporary = t;
                temporaryEnd = now + t.getInterval(0) * 1000L;
                return true;
            case 5:
                setting = new Setting(data);
                return true;
            case 6:
                // plunger back; the user puts in a full cartridge
                stopBolus();
                temporary = null;
                reservoir = CAPACITY;
                gap = GAP_STEPS;
                return true;
            case 7:
                int steps = number(data);
                int close = Math.min(gap, steps);
                gap -= close;
                reservoir = Math.max(0, reservoir - (steps - close) * 25 / 4.0);
                return true;
            case 10:
                bolusRatio = number(data);
                return true;
            case 11:
                acknowledgement = number(data);
                return true;
            default:
                return false;
        }
    }

    private boolean setBolus(ProfileBolus p) {
        int now = p.getAmount(0), later = p.getAmount(1);
        if (now + later == 0) {
            stopBolus();
            lastBolus = 0;
            return true;
        }
        if (mode != 1 || gap > 0 || bolusNow + bolusLater > 0 || now + later > reservoir
                || now + later > setting.getBolusAmountLimit()) {
            return false;
        }
        bolus = p;
        lastBolus = now + later;
        bolusNow = now;
        bolusNowRate = p.getInterval(0) > 0 ? (double) now / p.getInterval(0) : now;
        bolusLater = later;
        bolusLaterRate = p.getInterval(1) > 0 ? (double) later / p.getInterval(1) : later;
        return true;
    }

    private void stopBolus() {
        bolusNow = 0;
        bolusLater = 0;
    }

    private byte[] get(int port, int parameter, byte[] data) {
        if (port == PORT_SYSTEM && parameter == 0) {
            EntityDevice info = new EntityDevice();
            info.setID(id);
            info.setEndian(EntityDevice.ENDIAN_LITTLE);
            info.setType(EntityDevice.TYPE_PUMP);
            info.setModel(model);
            info.setVersion(0x0102);
            info.setCapacity(CAPACITY);
            return info.toByteArray();
        }
        if (port == PORT_MOTOR && parameter == 2) {
            return new EntityNumber(0, gap > 0 ? 100 : occlusionPressure).toByteArray();
        }
        if (port == PORT_MONITOR && parameter == 1 && data != null) {
            int index = new EntityNumber(1, data).getValue();
            return index >= 0 && index < history.size() ? history.get(index) : null;
        }
        if (port != PORT_DELIVERY) {
            return null;
        }
        switch (parameter) {
            case 0:
                return new EntityNumber(0, mode).toByteArray();
            case 2:
                return basal.toByteArray();
            case 3:
                return bolus == null ? null : bolus.toByteArray();
            case 4:
                return temporary == null ? null : temporary.toByteArray();
            default:
                return null;
        }
    }

    /** Runs delivery from the last tick to now: basal or temporary basal, then the bolus. */
    private void deliver(long now) {
        double seconds = (now - lastTick) / 1000.0;
        lastTick = now;
        if (temporary != null && now >= temporaryEnd) {
            temporary = null;
        }
        if (seconds <= 0 || mode != 1 || gap > 0 || reservoir <= 0) {
            return;
        }
        double out = basalRate() * seconds / 3600;
        double d = Math.min(bolusNow, bolusNowRate * seconds);
        bolusNow -= d;
        out += d;
        if (bolusNow <= 0) {
            d = Math.min(bolusLater, bolusLaterRate * seconds);
            bolusLater -= d;
            out += d;
        }
        reservoir = Math.max(0, reservoir - out);
        if (reservoir == 0) {
            stopBolus();
        }
    }

    private int scheduledRate() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getClock());
        return basal.getAmount((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) / 30);
    }

    /** mU/h now; a negative temporary amount is a percentage of the scheduled rate. */
    private int basalRate() {
        if (temporary == null) {
            return scheduledRate();
        }
        int rate = temporary.getRate(0);
        return temporary.getAmount(0) < 0 ? scheduledRate() * rate / 100 : rate;
    }

    private int bolusRate() {
        if (mode != 1) {
            return 0;
        }
        return (int) ((bolusNow > 0 ? bolusNowRate : bolusLater > 0 ? bolusLaterRate : 0) * 3600);
    }

    /** The alert of the pump's state: port, event, urgency, value; null for none. */
    private int[] alert() {
        if (raised != null) {
            return raised;
        }
        if (battery <= 5) {
            return new int[]{5, 0, 2, 0};
        }
        if (reservoir <= 0) {
            return new int[]{4, 1, 2, 0};
        }
        if (battery <= 20) {
            return new int[]{5, 0, 1, 0};
        }
        if (reservoir <= setting.getReservoirLowLimit()) {
            return new int[]{4, 1, 1, 0};
        }
        if (mode == 0) {
            return new int[]{4, 5, 0, 0};
        }
        return null;
    }

    /** The status record (EntityHistory bytes); a new alert is logged in the history first. */
    private byte[] status() {
        int[] alert = alert();
        int[] event = alert == null ? new int[4] : alert;
        if (alert != null && !Arrays.equals(alert, logged)) {
            logged = alert;
            history.add(record(history.size(), event));
        } else if (alert == null) {
            logged = null;
        }
        return record(Math.max(0, history.size() - 1), event);
    }

    private byte[] record(int index, int[] event) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getClock());
        EntityHistory h = new EntityHistory();
        h.setDateTime(new EntityDateTime(c));
        h.setStatus(h.new Status(battery, (int) (reservoir / 1000),
                basalRate() * 4 / 25, bolusRate() * 4 / 25));
        h.setEvent(h.new Event(index, event[0], event[1], event[2], event[3]));
        return h.toByteArray();
    }

    /** The 31-byte advertisement PeripheralBLE parses: flags, 16-bit UUID, maker data. */
    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(1);
        out.write(6);
        out.write(3);
        out.write(2);
        out.write(0xE0);
        out.write(0xFF);
        out.write(23);
        out.write(255);
        out.write(0x34);
        out.write(0x12);
        byte[] status = status();
        out.write(status, 0, status.length);
        out.write(60);
        out.write(0);
        return out.toByteArray();
    }
}
