/*
 * Test screen for one BLE peripheral at a fixed address, driven through the FastBle BleManager
 * singleton. Tapping connect opens the link. On success the code enables notifications on the
 * notify characteristic and writes a reset packet. The first successful write then subscribes to
 * notifications, and each incoming packet is passed to BubbleUtil.decodeBubblePacket on the UI
 * thread. A BubbleBatteryEvent from EventBus, or a tap on the sync text, writes an atom response
 * after 2000 ms. The set* helpers send fixed values through PresenterDelivery and need
 * initDelivery to have run first.
 */
package xin.yue.ailslet.activity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.zenlator.library.entity.EntityBundle;
import com.zenlator.library.parameter.ParameterDelivery;
import com.zenlator.library.presenter.PresenterDelivery;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xin.yue.ailslet.R;
import xin.yue.ailslet.event.BubbleBatteryEvent;
import xin.yue.ailslet.util.BubbleUtil;
import xin.yue.ailslet.util.HexDump;
import com.zenlator.library.Logger;

public class DeviceTestActivity extends BaseActivity{

    private TextView tongbuTxt,connectTxt;

    /**
     * Stays null until initDelivery assigns it. Every set* helper dereferences it, so initDelivery
     * has to be called before any of them.
     */
    private PresenterDelivery mPresenterDelivery = null;
    /**
     * Assigned only in onConnectSuccess. Every write and the notify subscription pass this device
     * to BleManager.
     */
    private BleDevice mBleDevice;
    /**
     * Assigned after the reset write has been issued. getNotify receives it, but it subscribes by
     * the UUID strings rather than by this object.
     */
    private BluetoothGattCharacteristic mCharacteristic;
    private String bleAddress = "CD:E8:19:6B:D1:57";
    private Handler mHandler = new Handler();
    /**
     * Becomes true only in onNotifySuccess. Until then, every successful write calls getNotify
     * again.
     */
    private boolean notifyIsSuccess = false;

    @Override
    public int getContentView() {
        return R.layout.activity_testl;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        setTitleStr("测试");
        setTitleVisible(View.VISIBLE);

        // BleManager must be initialised before the connect tap can query it. The EventBus
        // registration here is paired with the unregister in onDestroy.
        initFastble();
        EventBus.getDefault().register(this);

        connectTxt = findViewById(R.id.connectTxt);
        tongbuTxt = findViewById(R.id.tongbuTxt);
        connectTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while the address is already connected do nothing, so repeated taps do not
                // start a second connection.
                if (!BleManager.getInstance().isConnected(bleAddress)) {
                    //开始连接
                    Connect(bleAddress);
                }
            }
        });
        tongbuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap queues its own delayed write, so three quick taps send three atom
                // responses about 2 s later. Any that are still pending are dropped in onDestroy.
                mHandler.postDelayed(()->{
                    writeBuffer(BubbleUtil.getAtomResponse().array(),2);
                },2000);
            }
        });

    }

    private void initFastble() {
        // Uses the application context, so the manager does not hold this activity. The settings
        // allow one reconnect attempt after 5000 ms and give each operation a 5000 ms timeout.
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setOperateTimeout(5000);
    }

    private void Connect(String bleAddress) {
        // An empty address returns early without connecting.
        if (bleAddress.equals("")) {
            return;
        }
        BleManager.getInstance().connect(bleAddress, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }
            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.e("akuy_fastble","连接失败");
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.e("akuy_fastble","连接成功");
                mBleDevice = bleDevice;

                // The notify characteristic is looked up directly by the service and notify UUIDs.
                BluetoothGattCharacteristic gattCharacteristic = gatt
                        .getService(UUID.fromString(getServiceUUID()))
                        .getCharacteristic(UUID.fromString(getNotifyUUID()));
                final int charaProp = gattCharacteristic.getProperties();
                // This step runs only if the characteristic advertises NOTIFY. Writing
                // ENABLE_NOTIFICATION_VALUE to the standard client characteristic configuration
                // descriptor turns notifications on at the peripheral. Any exception here, such as
                // a missing descriptor, is logged and the connection setup continues.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    gatt.setCharacteristicNotification(gattCharacteristic, true);
                    try {
                        BluetoothGattDescriptor descriptor = gattCharacteristic
                                .getDescriptor(UUID.fromString(getConfigUUID()));
                        Logger.e("akuy_fastble",
                                "NRF Bluetooth Notification Descriptor found: " + descriptor.getUuid());
                        descriptor
                                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    } catch (Exception e) {
                        Logger.e("akuy_fastble",
                                "Error setting notification value descriptor: " + e);
                    }
                }

                // UUID.toString yields lowercase hex, so comparing it with the lowercase constants
                // matches exactly.
                List<BluetoothGattService> serviceList = gatt.getServices();
                for (BluetoothGattService service : serviceList) {
                    if (HHequals(service.getUuid().toString(),getServiceUUID())) {
                        Log.e("akuy_fastble","连接成功 service.getUuid()::"+service.getUuid().toString());
                        List<BluetoothGattCharacteristic> characteristics = service
                                .getCharacteristics();
                        for (final BluetoothGattCharacteristic characteristic : characteristics) {
                            String uuid = characteristic.getUuid().toString();
                            Log.e("akuy_fastble","characteristic.getUuid()::"+characteristic.getUuid().toString());
                            if (HHequals(uuid,getNotifyUUID())) {
                                try {
                                    // Starts the reset write, type 1. Its onWriteSuccess is what
                                    // leads to getNotify, and its failure triggers the retry loop
                                    // in writeBuffer.
                                    writeBuffer(BubbleUtil.resetBubbleState().array(),1);
                                    mCharacteristic = characteristic;
                                } catch (Exception e) {
                                    Log.e("akuy_getnotify",e.getMessage());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.e("akuy_fastble","连接已断开");
            }
        });
    }

    /**
     * writeType 1 is the reset packet and 2 the atom response. Only a failed type 1 write is
     * retried, every 1000 ms while connected; a failed type 2 write is just logged.
     */
    private void writeBuffer(byte[] buffer,int writeType) {
        Logger.i("akuy_getnotify", "sendBtMessage: sending message: " + HexDump.dumpHexString(buffer));
        BleManager.getInstance().write(
                mBleDevice,
                getServiceUUID(),
                getWriteUUID(),
                buffer,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.e("akuy_getnotify","onWriteSuccess = "+writeType);
                        // A successful write of either type triggers the subscription while
                        // notifyIsSuccess is still false. Several writes that succeed before
                        // onNotifySuccess can therefore each call getNotify.
                        if (!notifyIsSuccess) {
                            getNotify(mBleDevice,mCharacteristic);
                        }
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e("akuy_getnotify","onWriteFailure "+writeType);
                        // The retry stops as soon as the address is no longer connected, so a
                        // dropped link ends the 1000 ms loop.
                        if (writeType == 1 && BleManager.getInstance().isConnected(bleAddress)) {
                            mHandler.postDelayed(()->{
                                writeBuffer(BubbleUtil.resetBubbleState().array(),1);
                            },1000);
                        }
                    }
                });
    }

    /**
     * Incoming packets go to BubbleUtil on the UI thread. The bytes are the ones delivered with
     * each notification; null or empty hex is skipped.
     */
    private void getNotify(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        BleManager.getInstance().notify(
                bleDevice,
                getServiceUUID(),
                getNotifyUUID(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        notifyIsSuccess = true;
                        Log.e("akuy_fastble","打开通知操作成功");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.e("akuy_fastble","打开通知操作失败");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (data == null) {
                                    return;
                                }
                                // The hex string is used only for the emptiness check and the log.
                                // The decoder receives the raw bytes.
                                String chuanshudata = HexUtil.formatHexString(data);
                                if (chuanshudata != null && !chuanshudata.equals("")) {
                                    Log.e("akuy_fastble","--接收数据---" + chuanshudata);
                                    BubbleUtil.decodeBubblePacket(data);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN. Each battery event queues one atom
     * response, type 2, 2000 ms later, and a failure of that write is not retried.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bubbleBatteryBack(BubbleBatteryEvent batteryBean) {
        mHandler.postDelayed(()->{
            writeBuffer(BubbleUtil.getAtomResponse().array(),2);
        },2000);
    }

    public void initDelivery() {
        // All three event names go to the same listener. The events arrive in onPresenterEvent,
        // which this class overrides to log the action.
        this.mPresenterDelivery = PresenterDelivery.getInstance(this.getPresenterCallback());
        this.mPresenterDelivery.registerEvent("event_on_remote_fail", this.getEventListener());
        this.mPresenterDelivery.registerEvent("event_start_loading", this.getEventListener());
        this.mPresenterDelivery.registerEvent("event_stop_loading", this.getEventListener());
    }

    public void setRewinding() {
        // Each helper parses a fixed literal, so the value sent never varies between calls; here
        // it is always 200000.
        mPresenterDelivery.setRewinding(Integer.parseInt("200000"));
    }

    public void setPriming() {
        mPresenterDelivery.setPriming(Integer.parseInt("750"));
    }

    public void setMode() {
        // The three calls run back to back in this order, so MODE_STOP is the last mode set.
        mPresenterDelivery.setMode(ParameterDelivery.MODE_DELIVER);
        mPresenterDelivery.setMode(ParameterDelivery.MODE_SUSPEND);
        mPresenterDelivery.setMode(ParameterDelivery.MODE_STOP);
    }

    public void setBasal() {
        int basal = Integer.parseInt("1000");
        // Builds a 48-entry profile with every entry set to 1000.
        int[] mBasal = new int[48];
        Arrays.fill(mBasal, basal);
        mPresenterDelivery.setBasalProfile(mBasal);
    }

    public void setTemporaryBasal() {
        int basal = Integer.parseInt("500");
        int duration = Integer.parseInt("3600");
        // Differs from setPercentBasal only in the final flag, which is true there. Both send 500
        // for 3600.
        mPresenterDelivery.setTemporaryProfile(basal, duration, false);
    }

    public void setPercentBasal() {
        int basal = Integer.parseInt("500");
        int duration = Integer.parseInt("3600");
        mPresenterDelivery.setTemporaryProfile(basal, duration, true);
    }

    public void setBolus() {
        int now = Integer.parseInt("1000");
        int limit = Integer.parseInt("0");
        int duration = Integer.parseInt("0");
        // Sends 1000 as the immediate amount, with both limit and duration set to 0.
        mPresenterDelivery.setBolusProfile(now, limit, duration);
    }

    public void setBolusLimit() {
        int bolus = Integer.parseInt("10000");
        // Writes 10000 to the setting slot named by SETTING_INDEX_BOLUS_AMOUNT_LIMIT.
        // setBasalLimit does the same with 1500 for the basal rate limit.
        mPresenterDelivery.setSetting(PresenterDelivery.SETTING_INDEX_BOLUS_AMOUNT_LIMIT, bolus);
    }

    public void setBasalLimit() {
        int basal = Integer.parseInt("1500");
        mPresenterDelivery.setSetting(PresenterDelivery.SETTING_INDEX_BASAL_RATE_LIMIT, basal);
    }


    @Override
    protected void onPresenterEvent(String action, EntityBundle param) {
        super.onPresenterEvent(action, param);
        // Logs every action after the base class has handled it, including the three events
        // registered in initDelivery.
        Log.e("akuy_test",action);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and dropping the handler's pending writes keep EventBus and the handler
        // from holding this finished activity. disconnectAllDevice
        // comes before destroy; BleManager is a singleton, so this also ends BLE use elsewhere in
        // the app.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    /**
     * Compares two character sequences by content and is null-safe. Two nulls, or the same
     * reference, give true, and exactly one null gives false. A length mismatch returns false at
     * once. Two Strings use String.equals, and other types are compared char by char, so "abc" and
     * a StringBuilder holding "abc" are equal. The check is case-sensitive: "6E40" does not match
     * "6e40".
     */
    public static boolean HHequals(CharSequence cs1, CharSequence cs2) {
        if (cs1 == cs2) {
            return true;
        }
        if (cs1 == null || cs2 == null) {
            return false;
        }
        int length = cs1.length();
        if (length != cs2.length()) {
            return false;
        }
        if (cs1 instanceof String && cs2 instanceof String) {
            return cs1.equals(cs2);
        }
        for (int i = 0; i < length; i++) {
            if (cs1.charAt(i) != cs2.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The service and the three characteristic UUIDs are kept as strings and turned into UUID
     * objects only where a GATT lookup needs them.
     */
    protected String getServiceUUID() {
        return "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    }

    protected String getNotifyUUID() {
        return "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    }

    protected String getWriteUUID() {
        return "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    }

    /**
     * The standard client characteristic configuration descriptor UUID. onConnectSuccess writes
     * the enable value to this descriptor.
     */
    protected String getConfigUUID() {
        return "00002902-0000-1000-8000-00805f9b34fb";
    }

}
