/*
 * Drives the transmitter's BLE session and turns its readings into stored glucose entries. Connect
 * and disconnect run on the main looper; the GATT callback enables notifications, the notify
 * callback then sends reset, answers every info packet with an atom response and reports the first
 * one as connected. decodeBubblePacket updates the static sensor fields, and for a reading with a
 * new sensor minute newReading applies the calibration, appends it to the user's stored history
 * and posts it on EventBus.
 */
package xin.yue.ailslet.util;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.pelnevio.core.ApsCore;
import com.pelnevio.core.data.NSSgv;
import com.pelnevio.core.data.Profile;
import com.pelnevio.core.db.BgReading;
import com.zenlator.library.Logger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.bean.bubble.GlucoseData;
import xin.yue.ailslet.event.BubbleBatteryEvent;
import xin.yue.ailslet.event.BubbleConnectEvent;
import xin.yue.ailslet.event.BubbleOkEvent;
import xin.yue.ailslet.event.Per5MinuteDataEvent;

/**
 * CGM transmitter (device type 1) over BLE, and the glucose conversions.
 * <p>
 * Link: UART-style GATT service 6e400001; the phone writes to …0002, the transmitter notifies on
 * …0003. One packet per write or notification; integers are big-endian.
 * <pre>
 * phone → transmitter
 *   0x01                                   reset: start a session, answered by an info packet
 *   0x02                                   atom response: info received, answered by the latest reading
 * transmitter → phone
 *   0x80 battery(1, %) age(4) serial(rest, ASCII)   info; age = minutes since sensor start; also every 5 min
 *   0x81 minute(4) raw(2)                            a reading: sensor age in minutes, glucose in mg/dL
 * </pre>
 * Readings are shown in mmol/L with the meter calibration (adjustdiff, mmol/L) added.
 */
public class BubbleUtil {
    private static final String TAG = "BubbleUtil";
    private static final String SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String WRITE = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String NOTIFY = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    private static final byte CMD_RESET = 0x01, CMD_ATOM = 0x02;
    private static final byte PACKET_INFO = (byte) 0x80, PACKET_READING = (byte) 0x81;

    public static int Sensor_Time = 0;      // sensor age, minutes
    public static String Sensor_Sn = "-";
    public static double adjustdiff = 0;    // calibration, mmol/L
    private static int lastMinute = -1;     // sensor minute of the last reading taken

    /**
     * Created once in getInstance, which also initialises BleManager with the application context.
     */
    private static BubbleUtil bubbleUtil;
    /**
     * Connect and disconnect post here, so their checks and updates run in order on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String mac;                     // the bound transmitter; null after disconnect()
    private BleDevice device;
    /**
     * True from the connect call until success or failure; meanwhile Connect skips a second
     * attempt to the same mac.
     */
    private boolean connecting;
    private boolean sessionOk;              // first info packet of this connection seen

    public static synchronized BubbleUtil getInstance(Context context) {
        if (bubbleUtil == null) {
            bubbleUtil = new BubbleUtil();
            BleManager.getInstance().init((Application) context.getApplicationContext());
        }
        return bubbleUtil;
    }

    /** Connects to the transmitter unless a connection to it is up or on its way. */
    public void Connect(String mac) {
        handler.post(() -> {
            // Example: Connect("A") twice before the first completes makes one connect;
            // Connect("B") while A is connecting rebinds mac and starts a second connect.
            if (mac.equals(this.mac) && (connecting || BleManager.getInstance().isConnected(mac))) {
                return;
            }
            this.mac = mac;
            connecting = true;
            BleManager.getInstance().connect(mac, gattCallback);
        });
    }

    public void disconnect() {
        handler.post(() -> {
            // Cleared first, so an in-flight connect drops its link in onConnectSuccess and the
            // disconnect posts no event.
            mac = null;
            if (device != null) {
                BleManager.getInstance().disconnect(device);
            }
        });
    }

    private final BleGattCallback gattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            Logger.e(TAG, "连接失败：" + exception);
            connecting = false;
            if (mac != null) {
                EventBus.getDefault().post(new BubbleConnectEvent(2, "连接失败"));
            }
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            connecting = false;
            device = bleDevice;
            // Reset for each link, so the connected event fires once per connection.
            sessionOk = false;
            if (mac == null) {
                BleManager.getInstance().disconnect(bleDevice);
                return;
            }
            BleManager.getInstance().notify(bleDevice, SERVICE, NOTIFY, notifyCallback);
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            device = null;
            // Only drops the app did not ask for, while still bound, are reported.
            if (!isActiveDisConnected && mac != null) {
                EventBus.getDefault().post(new BubbleConnectEvent(3, "连接断开"));
            }
        }
    };

    private final BleNotifyCallback notifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            // Reset is sent only once notifications are on, so the info packet that answers it is
            // not missed.
            write(resetBubbleState().array());
        }

        @Override
        public void onNotifyFailure(BleException exception) {
            Logger.e(TAG, "打开通知失败：" + exception);
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            decodeBubblePacket(data);
            if (data.length > 0 && data[0] == PACKET_INFO) {
                // Every info packet, the periodic ones too, is acknowledged, and the transmitter
                // answers with its latest reading.
                write(getAtomResponse().array());
                if (!sessionOk) {
                    sessionOk = true;
                    EventBus.getDefault().post(new BubbleConnectEvent(1, "连接成功"));
                }
            }
        }
    };

    private void write(byte[] data) {
        BleManager.getInstance().write(device, SERVICE, WRITE, data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Logger.e(TAG, "写入失败：" + exception);
            }
        });
    }

    public static ByteBuffer resetBubbleState() {
        return ByteBuffer.wrap(new byte[]{CMD_RESET});
    }

    public static ByteBuffer getAtomResponse() {
        return ByteBuffer.wrap(new byte[]{CMD_ATOM});
    }

    /** Takes one notification: an info packet or a reading (see the format above). */
    public static void decodeBubblePacket(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte type = buffer.get();
        // Length checks cover the fixed parts: info needs type, battery and a four-byte age (6
        // bytes), with a possibly empty serial; a reading needs 1 + 4 + 2 = 7 bytes. Shorter
        // packets and other types are ignored.
        if (type == PACKET_INFO && data.length >= 6) {
            // Masked so battery reads as 0–255 rather than a signed byte.
            int battery = buffer.get() & 0xFF;
            Sensor_Time = buffer.getInt();
            // Example: 80 5A 00 00 05 A0 followed by text gives battery 90 %, age 1440 minutes and
            // the remaining bytes as serial.
            String sn = new String(data, 6, data.length - 6, StandardCharsets.US_ASCII);
            // Sensor_Sn starts as "-", so the first info packet after process start normally
            // counts as a new sensor.
            boolean newSensor = !sn.equals(Sensor_Sn);
            Sensor_Sn = sn;
            Logger.e(TAG, "传感器：" + Sensor_Sn + "，" + Sensor_Time + "分钟，电量" + battery + "%");
            EventBus.getDefault().post(new BubbleBatteryEvent());
            if (newSensor) {
                EventBus.getDefault().post(new BubbleOkEvent());
            }
        } else if (type == PACKET_READING && data.length >= 7) {
            int minute = buffer.getInt();
            // Masked so FF FF reads as 65535, not -1; e.g. 00 96 is 150 mg/dL.
            int raw = buffer.getShort() & 0xFFFF;
            // The latest reading comes again after each atom response; comparing sensor minutes
            // keeps it from being stored twice, and lastMinute is static, so this holds across
            // reconnects.
            if (minute != lastMinute) {
                lastMinute = minute;
                newReading(minute, raw);
            }
        }
    }

    /** As MyService.sendCustomBroadcast does for its test values. */
    private static void newReading(int minute, int raw) {
        // Without user data there is no phone key to store under, so the reading is not kept.
        UserDataBean userdataBean = MMKUtils.getUserdata();
        if (userdataBean == null) {
            return;
        }
        // adjustdiff keeps its previous value when no calibration is set, so an earlier one still
        // applies.
        if (userdataBean.getAdjustBean() != null && !CommonUtils.isEmpty(userdataBean.getAdjustBean().getAdjustdiff())) {
            adjustdiff = Double.parseDouble(userdataBean.getAdjustBean().getAdjustdiff());
        }
        try {
            long time = System.currentTimeMillis();
            // Calibrated value in mg/dL; e.g. raw 150 with adjustdiff 0.5 becomes 150 + 0.5 ×
            // MGDL_PER_MMOL.
            String json = "{\"mgdl\":" + calculateConvertGuiJi(raw) + ",\"mills\":" + time + ",\"direction\":\"Flat\"}";
            BgReading parsed = new BgReading(new NSSgv(new JSONObject(json)));
            GlucoseData glucoseBean = new GlucoseData();
            glucoseBean.sensorTime = minute;
            glucoseBean.realDate = time;
            glucoseBean.glucoseLevelRaw = raw;
            // glucoseLevelRaw keeps the uncalibrated mg/dL; the level and text come from the
            // parsed reading.
            glucoseBean.glucoseLevel = (int) Math.round(parsed.value);
            glucoseBean.source = GlucoseData.DataSource.BLE;
            glucoseBean.bgValueStr = unitized_string(parsed.value, false);
            List<GlucoseData> glucoseBeans = new ArrayList<>();
            glucoseBeans.add(glucoseBean);
            List<GlucoseData> data = SPUtils.getBloodData(userdataBean.getPhone());
            data.addAll(glucoseBeans);
            SPUtils.setBloodDataLastTime(userdataBean.getPhone(), time);
            // Type 1 carries only the new reading; type 2 below carries the whole trimmed history.
            EventBus.getDefault().post(new Per5MinuteDataEvent(1, glucoseBeans));
            // Example: with 95 entries, subList(5, 95) keeps the newest 90; copied so the kept
            // list is not a view of the old one.
            if (data.size() > 90) {   //最多只保存最近90条血糖数据
                data = new ArrayList<>(data.subList(data.size() - 90, data.size()));
            }
            EventBus.getDefault().post(new Per5MinuteDataEvent(2, new ArrayList<>(data)));
            SPUtils.setBloodData(userdataBean.getPhone(), GsonUtil.getJson(data));
            // A failure anywhere above is only logged; that minute is not tried again, since
            // lastMinute was already set.
            ApsCore.getDbHelper().createIfNotExists(parsed, "Libre");
        } catch (Exception e) {
            Logger.e(TAG, "血糖处理失败：" + e.getMessage());
        }
    }

    /** raw (mg/dL) → mmol/L text, without calibration. */
    public static String calculateConvert(int raw) {
        return unitized_string(raw, false);
    }

    /** reference − sensor, mmol/L text. */
    public static String calculateAdjustDiff(String sensor, String reference) {
        // Example: sensor "6.2" and reference "7.0" give "0.8"; text that is not a number throws
        // NumberFormatException.
        return String.format(Locale.US, "%.1f", Double.parseDouble(reference) - Double.parseDouble(sensor));
    }

    /** mg/dL with the calibration applied. */
    public static double calculateConvertGuiJi(double mgdl) {
        // adjustdiff is in mmol/L, so it is scaled to mg/dL before it is added.
        return mgdl + adjustdiff * Profile.MGDL_PER_MMOL;
    }

    public static String unitized_string(double mgdl, boolean mgdlOut) {
        if (mgdlOut) {
            // True gives whole mg/dL; false gives mmol/L to one decimal with a dot, whatever the
            // locale.
            return String.valueOf(Math.round(mgdl));
        }
        return String.format(Locale.US, "%.1f", mgdl / Profile.MGDL_PER_MMOL);
    }
}
