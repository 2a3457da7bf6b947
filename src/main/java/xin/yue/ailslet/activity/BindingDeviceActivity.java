/*
 * Scans for nearby Bluetooth devices, lists those whose name prefix matches the chosen device
 * type, and binds or unbinds that device for the user. Type 1 binding only writes a descriptor
 * string into the stored user data and posts an event, and type 3 unbinding only clears its
 * string. Type 2 goes through a chain of asynchronous steps: a server check (getPumpInfo), an
 * optional unpair of a stale pump (JIebang), then queryDevice, whose success event leads to
 * setModel(MODEL_PAIRED), whose model-changed event saves the device into a free presenter slot
 * 0–6. The fields mIsPairing, onModel, mDeviceAdd and dataDevice carry the state of this chain
 * between presenter events.
 */
package xin.yue.ailslet.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.tools.ToastUtils;
import com.zenlator.library.entity.EntityBundle;
import com.zenlator.library.entity.EntityDateTime;
import com.zenlator.library.entity.EntityDevice;
import com.zenlator.library.presenter.PresenterDelivery;
import com.zenlator.library.presenter.PresenterMonitor;
import com.zenlator.library.presenter.PresenterSystem;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.DeviceBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.dialog.DialogMaker;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.event.BubbleConnectEvent;
import xin.yue.ailslet.event.PumpConnectEvent;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.ApsUtil;
import xin.yue.ailslet.util.BubbleUtil;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.PumpUtil;
import xin.yue.ailslet.util.TimeUtils;
import xin.yue.ailslet.util.UtilityBluetooth;

//绑定设备页面
public class BindingDeviceActivity extends BaseActivity {
    /**
     * Mode values passed to setModel: MODEL_PAIRED pairs the device and MODEL_UNPAIRED unpairs it.
     */
    private static final int MODEL_PAIRED = 1;
    private static final int MODEL_UNPAIRED = 0;
    private ImageView waitImg;
    private View deviceLayout;//扫描时可见
    private View imgbgLayout;
    private Animation rotateAnimation;
    private TextView searchTxt;
    private ImageView iconImg;
    BluetoothAdapter bluetoothAdapter;
    private BluetoothReceiver bluetoothReceiver;
    /**
     * Devices found in the current scan, shared with myQuickAdapter. Search clears it, and
     * ACTION_FOUND deduplicates it with indexOf, which uses BluetoothDevice equality by address.
     */
    private List<BluetoothDevice> mData = new ArrayList<>();
    private DeviceQuickAdapter myQuickAdapter;
    private RecyclerView recyclerView;
    private DeviceBean deviceBean;
    private UserDataBean userDataBean;
    /**
     * Request code used by Search when asking to enable Bluetooth; onActivityResult matches on it.
     */
    private static int REQUEST_ENABLE_BLUETOOTH = 1;
    //MTMEquil胰岛素泵相关
    private String deviceids="";
    private PresenterSystem mPresenterSystem = null;
    private PresenterDelivery mPresenterDelivery = null;
    private PresenterMonitor mPresenterMonitor = null;
    private EntityDevice mDevicePump = null;
    private EntityDevice mDeviceAdd = null;
    private int mIsPairing = 0;//标记状态 0.未绑定 1绑定 2解绑 3拔出之前的绑定新的
    /**
     * Set to 1 just before each setModel call and reset to -1 in onModelChanged, so a
     * model-changed event is handled only once and only when this screen issued the request.
     */
    private int onModel = -1;
    /**
     * Address of the last tapped list row. It is used in the device2 string and in pumpBind.
     */
    private String MacId;
    /**
     * Becomes true once Search has to cancel a running discovery. endScanView shows its toast only
     * after that has happened.
     */
    private boolean autoSearch = false;
    /**
     * Counts scans that ended with an empty list; the first one never shows a toast.
     */
    private int autoNum = 0;

    @Override
    protected void initView() {
        // This bean is edited in place by bind and unbind and written back with
        // MMKUtils.setUserData, including in onDestroy.
        userDataBean = MMKUtils.getUserdata();
        setTitleStr("绑定设备");
        setTitleVisible(View.VISIBLE);
        waitImg = findViewById(R.id.waitImg);
        deviceLayout = findViewById(R.id.deviceLayout);
        deviceLayout.setVisibility(View.GONE);
        imgbgLayout = findViewById(R.id.imgbgLayout);
        imgbgLayout.setVisibility(View.VISIBLE);
        searchTxt = findViewById(R.id.searchTxt);
        iconImg = findViewById(R.id.iconImg);
        // The right title button asks for confirmation before unBinding runs.
        setRightTitleListener("解绑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogTips(BindingDeviceActivity.this, "确定解除绑定？", "", "", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        unBinding();
                    }
                });
            }
        });
        searchTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any device held from an earlier tap, so a later unpair in mode 3 does not
                // rebind a device from an older scan.
                dataDevice = null;
                // From Android 12 (API 31), discovery needs scan and connect runtime permissions
                // besides location. API 23–30 need location permission to get scan results. Below
                // 23 permissions are granted at install, so Search runs directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Build.VERSION.SDK_INT >= 31) {
                        getPermission(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                    } else {
                        getPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                } else {
                    Search();
                }
            }
        });

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_rotate);
        // A linear interpolator keeps the waiting spinner rotating at constant speed.
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter holds the same mData list, so each change to mData must be followed by
        // notifyDataSetChanged.
        myQuickAdapter = new DeviceQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);
    }

    /**
     * Picks a branch by device type. Type 1 clears device1, disconnects BubbleUtil and posts event
     * 5. Type 3 only clears device3. Any other type needs Bluetooth on, then unbinds on the
     * server, then unpairs through the presenter. A null or empty stored field gives the not-bound
     * toast.
     */
    private void unBinding() {
        if (deviceBean.getType() == 1) {
            if (userDataBean.getDevice1() == null || userDataBean.getDevice1().equals("")) {
                ToastUtils.s(mContext, "还未绑定设备");
            } else {
                userDataBean.setDevice1("");
                BubbleUtil.getInstance(this).disconnect();
                ToastUtils.s(mContext, "操作成功");
                EventBus.getDefault().post(new BubbleConnectEvent(5, "已解除绑定"));
            }
        } else if (deviceBean.getType() == 3) {
            if (userDataBean.getDevice3() == null || userDataBean.getDevice3().equals("")) {
                ToastUtils.s(mContext, "还未绑定设备");
            } else {
                userDataBean.setDevice3("");
                ToastUtils.s(mContext, "操作成功");
            }
        } else {
            // With Bluetooth off it only asks to enable it and returns before the final save, so
            // the user has to tap unbind again.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
                return;
            }
            // The result of ApsUtil.check decides between the server unbind and the not-bound
            // toast.
            if (ApsUtil.check()) {
                DialogMaker.showProgressDialog(mContext);
                new InterfaceMode(null).pumpUnBind(new StringCallback() {
                    @Override
                    protected void onSuccess(String result) {
                        ToastUtils.s(mContext, "操作成功");
                        userDataBean.setDevice2("");
                        MMKUtils.setUserData(userDataBean);
                        if (mDevicePump != null) {
                            // Mode 2 and onModel 1 are set before setModel so that onModelChanged
                            // takes the unbind branch. Discovery is cancelled first because a
                            // running Android discovery slows other Bluetooth connections.
                            mIsPairing = 2;
                            onModel = 1;
                            if (bluetoothAdapter.isDiscovering())
                                bluetoothAdapter.cancelDiscovery();
                            mPresenterSystem.setModel(mDevicePump, MODEL_UNPAIRED);
                        }
                    }
                });
            } else {
                ToastUtils.s(mContext, "还未绑定设备");
            }

        }
        // Saves right away for the synchronous branches; the server callback saves again on its
        // own because it runs later.
        MMKUtils.setUserData(userDataBean);
    }

    //权限判断 请求
    public void getPermission(final String... permissions) {
        // RxPermissions emits one combined result, so Search runs only when every requested
        // permission is granted.
        RxPermissions rxPermissions = RxPermissions.getInstance(mContext);
        rxPermissions
                .request(permissions)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Search();
                        } else {
                            ToastUtils.s(mContext, "同意权限后才可使用");
                        }
                    }
                });
    }

    @Override
    protected void initData() {
        // The data extra must carry a DeviceBean; its type selects the scan filter and the bind
        // path.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("data");
        iconImg.setImageResource(deviceBean.getIcon());
        // Discovery start and finish drive the scan view, and found events fill the list. The
        // receiver is registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        bluetoothReceiver = new BluetoothReceiver();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        registerReceiver(bluetoothReceiver, filter);
        initEquil();
    }

    private void initEquil() {
        // The presenter singletons get this activity's callback. initialize must run after
        // mPresenterSystem is set, because it reads the slots.
        mPresenterSystem = PresenterSystem.getInstance(getPresenterCallback());
        mPresenterSystem.registerEvent("event_on_query_success",getEventListener());
        mPresenterSystem.registerEvent("event_on_query_fail",getEventListener());
        mPresenterSystem.registerEvent("event_on_model_changed",getEventListener());

        mPresenterDelivery = PresenterDelivery.getInstance(getPresenterCallback());
        mPresenterMonitor = PresenterMonitor.getInstance(getPresenterCallback());

        initialize();
    }


    /**
     * Walks slots 0–6 and keeps the last device of type 2 as mDevicePump with its ID in deviceids.
     * If no such device exists, mDevicePump stays null, which bindBeng treats as no pump bound.
     */
    private void initialize() {
        mDevicePump = null;
        EntityDevice device = null;

        for( int indexAddress = 0; indexAddress <= 6; indexAddress++ )
        {
            if( (device = mPresenterSystem.getDevice(indexAddress)) == null ) {
            } else {
                // 泵
                if( device.getType() == 2 ) {
                    mDevicePump = device;
                    deviceids=device.getID();
                }
            }
        }
    }

    /**
     * If a discovery is already running it is cancelled, autoSearch is marked, and discovery
     * restarts. If Bluetooth is off, only the enable request is sent and no scan starts. The list
     * is cleared in both cases.
     */
    private void Search() {
        if (bluetoothAdapter.isEnabled()) {
            if (bluetoothAdapter.isDiscovering()) {
                autoSearch = true;
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothAdapter.startDiscovery();
        } else {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                    REQUEST_ENABLE_BLUETOOTH);
        }
        mData.clear();
        myQuickAdapter.notifyDataSetChanged();
    }

    /**
     * When the presenter still holds a pump but the stored device2 is empty, starts an unpair in
     * mode 3 and returns true; onModelChanged then clears the slot and calls bindBeng(dataDevice).
     * Otherwise it returns false and the caller binds directly.
     */
    private boolean JIebang() {
        String device2 = userDataBean.getDevice2();
        if (mDevicePump != null && (device2 == null || device2.equals(""))) {
            mIsPairing = 3;
            onModel = 1;
            mPresenterSystem.setModel(mDevicePump, MODEL_UNPAIRED);
            return true;
        }
        return false;
    }

    /**
     * Refuses while a pump is known. Builds a presenter record from the Bluetooth device, with
     * interface 2 for classic devices and 1 for dual or LE devices; an LE pump, for example, gets
     * interface 1.
     */
    private void bindBeng(BluetoothDevice device) {
        if(device==null)return;
        if (mDevicePump != null) {
            ToastUtils.s(mContext, "设备已绑定，请先解绑");
            return;
        }
        DialogMaker.showProgressDialog(mContext);
        // Mode 1 and onModel 1 send the coming query-success and model-changed events into the
        // pairing path.
        mIsPairing=1;
        onModel = 1;
        EntityDevice Edevice = new EntityDevice("");
        Edevice.setBond(device.getBondState());
        Edevice.setInterface(2);
        Edevice.setMAC(device.getAddress());
        Edevice.setName(device.getName());
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL ||
                device.getType() == BluetoothDevice.DEVICE_TYPE_LE)
            Edevice.setInterface(1);
        // mDeviceAdd is built through the string constructor, the same way onPresenterEvent builds
        // query results.
        mDeviceAdd = new EntityDevice(Edevice.toString());
        // Takes the first empty slot. With slots 0 and 1 filled it gets address 2, and if all
        // seven are taken it stays at 0.
        mDeviceAdd.setAddress(0);
        for (int indexAddress = 0; indexAddress <= 6; indexAddress++) {
            if (mPresenterSystem.getDevice(indexAddress) == null) {
                mDeviceAdd.setAddress(indexAddress);
                break;
            }
        }
        // 查询
        mPresenterSystem.queryDevice(mDeviceAdd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the user data, stops broadcasts, drops the presenter listeners and stops any
        // discovery before the references are released.
        MMKUtils.setUserData(userDataBean);
        unregisterReceiver(bluetoothReceiver);

        uninstallPresenter();

        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
            bluetoothAdapter = null;
        }
        if (bluetoothReceiver != null) {
            bluetoothReceiver = null;
        }
    }

    //扫描中画面
    public void startScanView() {
        // Hides the idle image and shows the list and the spinning wait icon.
        imgbgLayout.setVisibility(View.GONE);
        deviceLayout.setVisibility(View.VISIBLE);
        waitImg.startAnimation(rotateAnimation);
        waitImg.setVisibility(View.VISIBLE);
    }

    //扫描结束
    public void endScanView() {
        waitImg.clearAnimation();
        waitImg.setVisibility(View.INVISIBLE);
        // Only an empty result counts. After a restart, the first empty finish moves autoNum from
        // 0 to 1 with no toast, and the next empty finish shows the toast.
        if (mData.size() == 0) {
            if (autoSearch && autoNum > 0) {
                ToastUtils.s(mContext, "没有扫描到设备请重新搜索");
            }
            autoNum++;
        }


    }

    //默认打开蓝牙的请求
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable request from Search uses a request code. The one in unBinding uses
        // startActivity and never gets here.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK)
                showMsg("蓝牙打开成功");
            else showMsg("蓝牙打开失败");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // These three events are registered again on every onStart.
        mPresenterSystem.registerEvent("event_on_remote_fail", getEventListener());
        mPresenterSystem.registerEvent("event_start_loading", getEventListener());
        mPresenterSystem.registerEvent("event_stop_loading", getEventListener());

    }

    protected void uninstallPresenter() {
        mPresenterSystem.unregisterEvent("event_on_query_success", getEventListener());
        mPresenterSystem.unregisterEvent("event_on_query_fail",getEventListener());
        mPresenterSystem.unregisterEvent("event_on_model_changed", getEventListener());
    }

    @Override
    protected void onPresenterEvent(String evetType, EntityBundle bundle) {
        super.onPresenterEvent(evetType, bundle);
        // Query success carries the device string under data_device. Model-changed is handled only
        // while onModel is 1 and passes the slot under data_address.
        if ( evetType.equals("event_on_query_success")){
            onQuerySuccess(new EntityDevice(bundle.getString("data_device")));
        } else if( evetType.equals("event_on_query_fail") ) {
            onQueryFail();
        } else if( evetType.equals("event_on_model_changed") ) {
            if( onModel == 1 ) {
                onModelChanged(bundle.getInt("data_address"));
            }
        }
    }

    private void onQuerySuccess(EntityDevice device) {

        // Does nothing unless bindBeng started a bind. The query is rejected if it returned no ID
        // or if any slot already holds the same ID and type; for example, slot 3 holding ID X of
        // type 2 blocks a queried X of type 2, so no setModel is sent.
        if (mDeviceAdd != null) {
            boolean find = true;
            if (device.getID() == null) {
                find = false;
            } else {
                for (int indexSlot = 0; indexSlot <= 6; indexSlot++) {
                    EntityDevice oldDevice = mPresenterSystem.getDevice(indexSlot);

                    if (oldDevice == null)
                        continue;

                    if (oldDevice.getID() == null)
                        continue;

                    if (oldDevice.getID().equals(device.getID())) {
                        if (oldDevice.getType() == device.getType()) {
                            find = false;
                            break;
                        }
                    }
                }
            }

            if (find == true) {
                // Copies the identity fields from the queried device, stamps the current time in
                // BCD, then asks the presenter to switch the device into paired mode.
                EntityDateTime dateTime = new EntityDateTime(Calendar.getInstance());
                mDeviceAdd.setRecordTime(dateTime.getBCD());
                mDeviceAdd.setID(device.getID());
                mDeviceAdd.setEndian(device.getEndian());
                mDeviceAdd.setType(device.getType());
                mDeviceAdd.setModel(device.getModel());
                mDeviceAdd.setVersion(device.getVersion());
                mDeviceAdd.setCapacity(device.getCapacity());
                mPresenterSystem.setModel(mDeviceAdd, MODEL_PAIRED);
            }
        }
    }

    private void onModelChanged(int address) {
        // onModel is reset first so a repeated event is ignored until the next setModel.
        onModel = -1;
        if (mIsPairing == 1) {
            if (mDeviceAdd != null) {
                // Pairing completes only if the event's address matches the slot chosen in
                // bindBeng.
                if (mDeviceAdd.getAddress() == address) {
                    // saveDevice persists the slot and setDevice updates it in memory; delivery
                    // and monitoring are then pointed at the new slot.
                    mPresenterSystem.saveDevice(mDeviceAdd.getAddress(), mDeviceAdd);
                    mPresenterSystem.setDevice(mDeviceAdd.getAddress(), mDeviceAdd);

                    if (mDeviceAdd.getType() == 2) {
                        mDevicePump = mDeviceAdd;
                    }

                    mPresenterDelivery.setAddress(mDeviceAdd.getAddress());
                    mPresenterMonitor.setAddress(mDeviceAdd.getAddress());
                    // The string is built from a fixed prefix, the date as yyyy-MM-dd, the device
                    // name and MacId. A non-empty device2 is what JIebang and unBinding treat as a
                    // bound pump.
                    userDataBean.setDevice2("微泰_MTM-1_" + TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd") +
                            "_" + mDeviceAdd.getName() + "_" + MacId);
                    MMKUtils.setUserData(userDataBean);
                    ToastUtils.s(mContext, "操作成功");
                    new InterfaceMode(null).pumpBind(MacId);
                    PumpUtil.getInstance(this).initDelivery();
                    EventBus.getDefault().post(new PumpConnectEvent(1, "连接成功", mDeviceAdd.getID()));
                    // Showing a dialog on a finishing or destroyed activity throws a window-token
                    // error, so the dialog is skipped then.
                    if (isFinishing() || isDestroyed()) {
                        // Activity 已结束或已销毁，不再弹窗
                    } else {
                        // The confirm button closes this screen, starts rewinding the pump and
                        // opens DressingChangeActivity.
                        DialogUtils.showDialogTips(BindingDeviceActivity.this, "是否排气？", "跳过", "确定", new DialogUtils.OnClickListener() {
                            @Override
                            public void onClick() {
                                finish();
                                PumpUtil.getInstance(BindingDeviceActivity.this).setRewinding();
                                StartActivity(DressingChangeActivity.class);
                            }
                        });
                    }
                }
            }
        } else if (mIsPairing == 2) {
            // mDevicePump is cleared whatever the address, but the slot itself is cleared only on
            // a matching address. The in-memory record loses its MAC and time, the saved entry is
            // replaced by null, and delivery and monitoring fall back to address 0.
            EntityDevice device;
            device = mDevicePump;
            mDevicePump = null;
            if (device != null) {
                if (device.getAddress() == address) {
                    device.setRecordTime(0);
                    device.setMAC(null);
                    mPresenterSystem.setDevice(device.getAddress(), device);
                    mPresenterSystem.saveDevice(device.getAddress(), null);
                    mPresenterDelivery.setAddress(0);
                    mPresenterMonitor.setAddress(0);
                    EventBus.getDefault().post(new PumpConnectEvent(5, "已解除绑定", deviceids));
                }
            }
        } else if (mIsPairing == 3) {
            // Clears the slot the same way as mode 2 without posting the unbind event, then binds
            // the device held since the tap.
            EntityDevice device;
            device = mDevicePump;
            mDevicePump = null;
            if (device != null) {
                if (device.getAddress() == address) {
                    device.setRecordTime(0);
                    device.setMAC(null);
                    mPresenterSystem.setDevice(device.getAddress(), device);
                    mPresenterSystem.saveDevice(device.getAddress(), null);
                    mPresenterDelivery.setAddress(0);
                    mPresenterMonitor.setAddress(0);
                }
            }
            bindBeng(dataDevice);

        }
        // The progress dialog is dismissed after every handled model change, whatever the branch.
        DialogMaker.dismissProgressDialog();
    }

    private void unboundDevice(EntityDevice oldDevice) {
        // Removes the Android bond of the device whose stored MAC is a valid Bluetooth address.
        if (BluetoothAdapter.checkBluetoothAddress(oldDevice.getMAC())) {
            if (oldDevice.getMAC() != null) {
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(oldDevice.getMAC());
                if (device != null) {
                    UtilityBluetooth.removeBond(device);
                }
            }
        }
    }

    private void onQueryFail() {
        // On a failed query the pending device loses its MAC and is written into its chosen slot.
        if (mDeviceAdd != null) {
            mDeviceAdd.setMAC(null);
            mPresenterSystem.setDevice(mDeviceAdd.getAddress(), mDeviceAdd);
        }
    }

    @Override
    protected void onRemoteFail(int type, int address, int port, int parameter, String comment) {
        DialogMaker.dismissProgressDialog();
        // 指令失败回调
        // Only comments containing "fail" during a bind show a toast. The progress dialog closes
        // for any remote failure.
        if (comment.contains("fail")) {
            if (mIsPairing == 1) {
                ToastUtils.s(mContext, "操作失败");
            }
        }

    }

    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Type 2 keeps devices whose name starts with the pump prefix and type 1 those
                    // with the other prefix. Devices with a null name and all other types add
                    // nothing.
                    if (deviceBean.getType() == 2) {
                        if (bluetoothDevice.getName() != null && bluetoothDevice.getName().startsWith("Equil")) {
                            if (mData.indexOf(bluetoothDevice) == -1) {
                                mData.add(bluetoothDevice);
                                myQuickAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (deviceBean.getType() == 1) {
                        if (bluetoothDevice.getName() != null && bluetoothDevice.getName().startsWith("Bubble")) {
                            if (mData.indexOf(bluetoothDevice) == -1) {
                                mData.add(bluetoothDevice);
                                myQuickAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    startScanView();
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    // Discovery is cancelled in case it is still marked as running, and then the
                    // scan view is closed.
                    if (bluetoothAdapter.isDiscovering())
                        bluetoothAdapter.cancelDiscovery();
                    endScanView();

                    break;
            }
        }
    }

    /**
     * Set when a type 2 row passes the server check. bindBeng consumes it after a mode 3 unpair,
     * and each new Search tap clears it.
     */
    BluetoothDevice dataDevice = null;

    public class DeviceQuickAdapter extends xin.yue.ailslet.adapter.QuickAdapter<BluetoothDevice> {

        public DeviceQuickAdapter(List<BluetoothDevice> list) {
            super(list);
        }

        @Override
        public void convert(xin.yue.ailslet.adapter.QuickAdapter.VH holder, BluetoothDevice data, int position) {
            TextView bindTxt = holder.getView(R.id.bindTxt);
            TextView nameTxt = holder.getView(R.id.nameTxt);
            TextView macTxt = holder.getView(R.id.macTxt);
            nameTxt.setText(data.getName());
            macTxt.setText(data.getAddress());
            bindTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MacId is recorded before branching, so the later pairing steps use this
                    // row's address.
                    MacId = data.getAddress();
                    if (deviceBean.getType() == 1) {  //type  1  水泡
                        // Type 1 binding is local only: a descriptor string is saved and a bind
                        // event is posted, with no Bluetooth connection here.
                        userDataBean.setDevice1("旺旺_" + data.getName() + "_" + TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd") +
                                "_" + data.getName() + "_" + data.getAddress());
                        ToastUtils.s(mContext, "操作成功");
                        MMKUtils.setUserData(userDataBean);
                        EventBus.getDefault().post(new BubbleConnectEvent(4, "绑定成功"));
                    } else if (deviceBean.getType() == 2) {
                        // Asks the server about this address. The reply is read as a JSON array
                        // whose first element's state B means another user already holds the pump.
                        // Any other state stores the device and binds it, unpairing a stale pump
                        // first. A malformed reply is only printed.
                        new InterfaceMode(null).getPumpInfo(data.getAddress(),new StringCallback() {
                            @Override
                            protected void onSuccess(String result) {
                                try {
                                    JSONArray jsonArray=new JSONArray(result);
                                    JSONObject js=jsonArray.getJSONObject(0);
                                    String state=js.getString("state");
                                    if(!state.equals("B")){
                                        dataDevice = data;
                                        if(!JIebang())bindBeng(data);
                                    }else{
                                        ToastUtils.s(mContext, "该设备已被别的用户绑定");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        }

        @Override
        public int getLayoutId(int viewType) {
            // Layout inflated for each scanned device row.
            return R.layout.item_device_ble;
        }
    }


    @Override
    public int getContentView() {
        // Layout for the whole binding screen.
        return R.layout.activity_bindingdevice;
    }

}
