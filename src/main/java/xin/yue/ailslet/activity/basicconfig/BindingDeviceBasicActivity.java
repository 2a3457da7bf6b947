/*
 * Lets the user scan for nearby Bluetooth devices of the kind chosen on the previous screen, bind
 * one, and move on to the next setup screen. initData reads the DeviceBean extra, registers a
 * receiver for discovery broadcasts and sets up the presenters. Tapping search requests runtime
 * permissions and then starts discovery; found devices whose names match the type's prefix fill
 * mData, which DeviceQuickAdapter shows. Binding a type 1 device only writes a descriptor string
 * into the user data. Binding a type 2 device builds an EntityDevice and queries it through
 * PresenterSystem, and the replies come back through onPresenterEvent to onQuerySuccess,
 * onModelChanged or onQueryFail. The user data is written back to storage in onDestroy.
 */
package xin.yue.ailslet.activity.basicconfig;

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

import rx.functions.Action1;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.DeviceBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.dialog.DialogMaker;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.TimeUtils;
import xin.yue.ailslet.util.UtilityBluetooth;

public class BindingDeviceBasicActivity extends BaseActivity {

    private static final int MODEL_UNPAIRED = 0;
    /**
     * Model value passed to setModel to pair the pending device; a queried device already
     * reporting this model is rejected in onQuerySuccess.
     */
    private static final int MODEL_PAIRED = 1;

    /**
     * Request code sent with the enable-Bluetooth intent and matched again in onActivityResult.
     */
    private static int REQUEST_ENABLE_BLUETOOTH = 1;
    /**
     * Devices found in the current scan; the adapter reads this same list, so every change must be
     * followed by notifyDataSetChanged.
     */
    private List<BluetoothDevice> mData = new ArrayList<>();
    private DeviceQuickAdapter myQuickAdapter;
    private RecyclerView recyclerView;
    private ImageView waitImg;
    private Animation rotateAnimation;
    private View deviceLayout,imgbgLayout;
    private TextView stitleTxt,searchTxt;
    private DeviceBean deviceBean;
    private ImageView iconImg;
    private BluetoothReceiver bluetoothReceiver;
    BluetoothAdapter bluetoothAdapter;
    private PresenterSystem mPresenterSystem = null;
    private PresenterDelivery mPresenterDelivery = null;
    private PresenterMonitor mPresenterMonitor = null;
    /**
     * Pump found in slots 0 to 6 by initialize or set after a pairing; onModelChanged uses it when
     * no pairing is in progress.
     */
    private EntityDevice mDevicePump = null;
    /**
     * Device being bound; created on a type 2 bind tap and read by the query and model-change
     * handlers that follow.
     */
    private EntityDevice mDeviceAdd = null;
    /**
     * Set on a type 2 bind tap and cleared only by onQueryFail; it picks which branch
     * onModelChanged takes.
     */
    private boolean mIsPairing = false;
    private UserDataBean userDataBean;

    @Override
    protected void initView() {
        // Mode kind 1 and 2 get their own titles; any other value falls to the third title.
        userDataBean = MMKUtils.getUserdata();
        if (userDataBean.getModekind() == 1){
            setTitleStr("闭环模式配置");
        }else if(userDataBean.getModekind() == 2){
            setTitleStr("专业模式配置");
        }else {
            setTitleStr("指血模式配置");
        }
        setTitleVisible(View.VISIBLE);
        stitleTxt = findViewById(R.id.stitleTxt);
        waitImg = findViewById(R.id.waitImg);
        deviceLayout = findViewById(R.id.deviceLayout);
        deviceLayout.setVisibility(View.GONE);
        imgbgLayout = findViewById(R.id.imgbgLayout);
        imgbgLayout.setVisibility(View.VISIBLE);
        searchTxt = findViewById(R.id.searchTxt);
        iconImg = findViewById(R.id.iconImg);
        // Routes by mode kind and device type, e.g. mode 1 with type 2 opens
        // DynamicFingerBloodSugarConfigActivity and mode 3 always opens FinishConfigActivity.
        // deviceBean is filled in initData, so this handler relies on initData having run.
        setRightTitleListener("跳过", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userDataBean.getModekind() == 1){
                    if(deviceBean.getType() == 1){
                        StartActivity(DynamicPumpConfigActivity.class);
                    }else if(deviceBean.getType() == 2){
                        StartActivity(DynamicFingerBloodSugarConfigActivity.class);
                    }else {
                        StartActivity(AlgorithmConfigActivity.class);
                    }
                }else if(userDataBean.getModekind() == 2){
                    if(deviceBean.getType() == 1){
                        StartActivity(DynamicFingerBloodSugarConfigActivity.class);
                    }else {
                        StartActivity(FinishConfigActivity.class);
                    }
                }else {
                    StartActivity(FinishConfigActivity.class);
                }
                finish();
            }
        });

        searchTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // API 31 and up needs the scan and connect permissions as well as location; API 23
                // to 30 needs only location; below 23 there are no runtime permissions, so the
                // search starts at once.
                if(Build.VERSION.SDK_INT >= 23){
                    if(Build.VERSION.SDK_INT >= 31){
                        getPermission(
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION);
                    }else {
                        getPermission(
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                }else {
                    Search();
                }
            }
        });

        // The linear interpolator keeps the waiting spinner turning at a constant speed.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        myQuickAdapter = new DeviceQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);

    }

    /**
     * RxPermissions emits one Boolean that is true only when every requested permission is
     * granted, so a single refusal blocks the search and shows a toast.
     */
    public void getPermission(String... permissions) {
        RxPermissions.getInstance(mContext)
                .request(permissions)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            Search();
                        } else{
                            ToastUtils.s(mContext,"同意权限后才可使用");
                        }
                    }
                });
    }


    @Override
    protected void initData() {
        // Expects a DeviceBean under the "data" key. Types 1, 2 and 3 set the subtitle; any other
        // type leaves it unchanged.
        deviceBean = (DeviceBean)getIntent().getSerializableExtra("data");
        if(deviceBean.getType() == 1){
            stitleTxt.setText("动态血糖仪设备连接");
        }else if(deviceBean.getType() == 2){
            stitleTxt.setText("胰岛素泵设备连接");
        }else if(deviceBean.getType() == 3){
            stitleTxt.setText("指血设备连接");
        }
        iconImg.setImageResource(deviceBean.getIcon());

        // The receiver registered here is unregistered in onDestroy, so both calls must stay
        // paired.
        IntentFilter filter = new IntentFilter();
        // 发现设备
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // 配对状态改变
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // 蓝牙搜索开始
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // 蓝牙搜索结束
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        bluetoothReceiver = new BluetoothReceiver();
        registerReceiver(bluetoothReceiver, filter);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        initEquil();
    }
    /**
     * The three events registered here are the ones uninstallPresenter removes; the events added
     * in onStart are kept apart from them.
     */
    private void initEquil() {
        mPresenterSystem = PresenterSystem.getInstance(getPresenterCallback());

        mPresenterSystem.registerEvent("event_on_query_success", getEventListener());
        mPresenterSystem.registerEvent("event_on_query_fail", getEventListener());

        mPresenterSystem.registerEvent("event_on_model_changed", getEventListener());

        mPresenterDelivery = PresenterDelivery.getInstance(getPresenterCallback());
        mPresenterMonitor = PresenterMonitor.getInstance(getPresenterCallback());

        initialize();
    }

    /**
     * Walks slots 0 through 6 inclusive; if several slots hold a pump, the last one found wins.
     */
    private void initialize() {
        int i;
        EntityDevice mDev;
        // 胰岛素泵
        mDevicePump = null;
        for (i = 0; i <= 6; i++) {
            mDev = mPresenterSystem.getDevice(i);
            if (mDev != null) {
                if (mDev.getType() == EntityDevice.TYPE_PUMP) {
                    mDevicePump = mDev;
                }
            }
        }
    }

    /**
     * When Bluetooth is off, this only asks the user to turn it on. onActivityResult just shows a
     * message, so the user must tap search again to scan.
     */
    private void Search() {
        // 启动扫描
        if(bluetoothAdapter.isEnabled()){
            bluetoothAdapter.startDiscovery();
        }else {
            // 请求打开蓝牙
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // 设置等待设置结果的activity
            startActivityForResult(enableBtIntent,REQUEST_ENABLE_BLUETOOTH);
        }
        // The old results are cleared on every search, whether or not discovery was started.
        mData.clear();
        myQuickAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes back the user data, including any device descriptor set while binding, so the
        // binding is only stored once this screen is destroyed.
        MMKUtils.setUserData(userDataBean);
        // 注销广播
        unregisterReceiver(bluetoothReceiver);
        uninstallPresenter();
        // 停止蓝牙搜索
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
            bluetoothAdapter = null;
        }
        if (bluetoothReceiver != null) {
            bluetoothReceiver = null;
        }
    }

    /**
     * Runs on the discovery-started broadcast: swaps the placeholder image for the list and starts
     * the spinner.
     */
    public void startScanView(){
       imgbgLayout.setVisibility(View.GONE);
       deviceLayout.setVisibility(View.VISIBLE);
       waitImg.startAnimation(rotateAnimation);
       waitImg.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the discovery-finished broadcast; an empty list at this point shows a toast asking
     * the user to search again.
     */
    public void endScanView(){
       waitImg.clearAnimation();
       waitImg.setVisibility(View.INVISIBLE);
       if(mData.size() == 0){
           ToastUtils.s(mContext,"没有扫描到设备请重新搜索");
       }
    }

    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device;
            switch (action) {
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    startScanView();
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    endScanView();
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Only types 2 and 1 collect results, each with its own name prefix; devices
                    // with a null name are skipped, and type 3 scans add nothing.
                    if(deviceBean.getType() == 2){
                        if (device.getName()!=null && device.getName().startsWith("Equil")) {
                            // BluetoothDevice equality compares addresses, so a device reported
                            // several times in one scan is listed once.
                            int i = mData.indexOf(device);
                            // 防止重复添加
                            if (i == -1) {
                                mData.add(device);
                                myQuickAdapter.notifyDataSetChanged();
                            }
                        }
                    }else if(deviceBean.getType() == 1){
                        if (device.getName()!=null && device.getName().startsWith("Bubble")) {
                            int i = mData.indexOf(device);
                            // 防止重复添加
                            if (i == -1) {
                                mData.add(device);
                                myQuickAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only reports the outcome; a successful switch-on does not start discovery by itself.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                showMsg("蓝牙打开成功");
            } else {
                showMsg("蓝牙打开失败");
            }
        }
    }

    /**
     * Shows each found device's name and MAC address with a bind button whose action depends on
     * deviceBean's type.
     */
    public class DeviceQuickAdapter extends QuickAdapter<BluetoothDevice> {
        public DeviceQuickAdapter(List<BluetoothDevice> data) {
            super(data);
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.item_device_ble;
        }

        @Override
        public void convert(  QuickAdapter.VH holder, BluetoothDevice data, int position) {
            TextView bindTxt = holder.getView(R.id.bindTxt);
            TextView nameTxt = holder.getView(R.id.nameTxt);
            TextView macTxt = holder.getView(R.id.macTxt);
            nameTxt.setText(data.getName());
            macTxt.setText(data.getAddress());
            bindTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(deviceBean.getType() == 1){
                        // The descriptor joins a fixed label, the device name, today's date as
                        // yyyy-MM-dd, the name again and the MAC with underscores. It is only
                        // persisted in onDestroy, which finish() below leads to.
                        userDataBean.setDevice1("旺旺_"+data.getName()+"_"+TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd")+"_"+data.getName()+"_"+data.getAddress());
                        ToastUtils.s(mContext,"操作成功");
                        // Mode 1 goes on to pump setup, mode 2 to finger-blood setup, and any
                        // other mode to the final screen.
                        if(userDataBean.getModekind() == 1){
                            StartActivity(DynamicPumpConfigActivity.class);
                        }else if(userDataBean.getModekind() == 2){
                            StartActivity(DynamicFingerBloodSugarConfigActivity.class);
                        }else {
                            StartActivity(FinishConfigActivity.class);
                        }
                        finish();
                    }else if(deviceBean.getType() == 2){
                        // The progress dialog stays up until onModelChanged, onQueryFail or
                        // onRemoteFail dismisses it.
                        DialogMaker.showProgressDialog(mContext);
                        mIsPairing = true;
                        // The device data is gathered in mDev and then passed to mDeviceAdd
                        // through its string form. A device type of LE or dual replaces the
                        // Bluetooth interface with BLE.
                        EntityDevice mDev = new EntityDevice("");
                        mDev.setBond(data.getBondState());
                        mDev.setInterface(EntityDevice.INTERFACE_BLUETOOTH);
                        mDev.setMAC(data.getAddress());
                        mDev.setName(data.getName());
                        if (data.getType() == BluetoothDevice.DEVICE_TYPE_LE||data.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                            mDev.setInterface(EntityDevice.INTERFACE_BLE);
                        }
                        mDeviceAdd = new EntityDevice(mDev.toString());
                        // Address 0 is the fallback when slots 0 to 6 are all taken; otherwise the
                        // first empty slot is used, e.g. with slots 0 and 1 filled and 2 empty the
                        // address becomes 2.
                        mDeviceAdd.setAddress(0);
                        // 取第一个空闲的设备地址
                        for(int i = 0; i <= 6; i++) {
                            if(mPresenterSystem.getDevice(i) == null) {
                                mDeviceAdd.setAddress(i);
                                break;
                            }
                        }
                        // The reply arrives later as event_on_query_success or event_on_query_fail
                        // through onPresenterEvent.
                        mPresenterSystem.queryDevice(mDeviceAdd);
                        return;
                    }
                }
            });
        }
    }
    /**
     * These events are registered again on every start, separately from those registered in
     * initEquil.
     */
    @Override
    public void onStart() {
        super.onStart();
        mPresenterSystem.registerEvent("event_on_remote_fail", getEventListener());
        mPresenterSystem.registerEvent("event_start_loading", getEventListener());
        mPresenterSystem.registerEvent("event_stop_loading", getEventListener());
    }
    protected void uninstallPresenter() {
        mPresenterSystem.unregisterEvent("event_on_query_success", getEventListener());
        mPresenterSystem.unregisterEvent("event_on_query_fail", getEventListener());

        mPresenterSystem.unregisterEvent("event_on_model_changed", getEventListener());
    }
    /**
     * A query success carries the device string under "data_device", and a model change carries
     * the slot address under "data_address".
     */
    @Override
    protected void onPresenterEvent(String event, EntityBundle bundle) {
        super.onPresenterEvent(event, bundle);
        EntityDevice mDev;
        if (event.equals("event_on_query_success")) {
            mDev = new EntityDevice(bundle.getString("data_device"));
            onQuerySuccess(mDev);

        } else if (event.equals("event_on_query_fail")) {
            onQueryFail();

        } else if (event.equals("event_on_model_changed")) {
            onModelChanged(bundle.getInt("data_address"));
        }
    }

    /**
     * Continues only when a pairing is in progress and the reply has an ID. If the ID is null, or
     * a saved slot already holds the same ID and type, the attempt ends through onQueryFail.
     */
    private void onQuerySuccess(EntityDevice device) {
        // 胰岛素泵
        if (mDeviceAdd != null) {
            int i;
            EntityDevice mDev;
            EntityDevice mDevBack = null;
            // mDevBack stays null when the reply has no ID, so that case ends in the failure
            // branch below.
            if (device.getID() != null) {
                mDevBack = mDeviceAdd;
                // 已保存相同ID和类型的设备时不再配对
                for (i = 0; i <= 6; i++) {
                    mDev = mPresenterSystem.getDevice(i);
                    if (mDev != null) {
                        if (mDev.getID() != null) {
                            if (mDev.getID().equals(device.getID())) {
                                if (mDev.getType() == device.getType()) {
                                    mDevBack = null;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // A device that is not yet paired gets the reply's fields and the current time in BCD
            // form, then setModel asks for pairing; completion arrives as event_on_model_changed.
            if (mDevBack != null) {
                if (device.getModel() != MODEL_PAIRED) {
                    mDeviceAdd.setRecordTime((new EntityDateTime(Calendar.getInstance())).getBCD());
                    mDeviceAdd.setID(device.getID());
                    mDeviceAdd.setEndian(device.getEndian());
                    mDeviceAdd.setType(device.getType());
                    mDeviceAdd.setModel(device.getModel());
                    mDeviceAdd.setVersion(device.getVersion());
                    mDeviceAdd.setCapacity(device.getCapacity());
                    mPresenterSystem.setModel(mDeviceAdd, MODEL_PAIRED);
                } else {
                    onQueryFail();
                    ToastUtils.s(mContext,"已配对其他设备");
                }
            } else {
                onQueryFail();
                ToastUtils.s(mContext,"操作失败");
            }
        }
    }

    /**
     * In pairing mode, only a change at the pending device's slot counts: the device is saved and
     * set there, the delivery and monitor presenters are pointed at it, the descriptor is
     * recorded, and the screen moves on. Otherwise a change at the stored pump's slot unbinds that
     * pump and clears its slot.
     */
    private void onModelChanged(int address) {
        EntityDevice mDev;
        if (mIsPairing) {
            mDev = mDeviceAdd;
            if (mDev != null) {
                if (mDev.getAddress() == address) {
                    mPresenterSystem.saveDevice(mDeviceAdd.getAddress(), mDeviceAdd);
                    mPresenterSystem.setDevice(mDeviceAdd.getAddress(), mDeviceAdd);
                    if (mDeviceAdd.getType() == EntityDevice.TYPE_PUMP) {
                        mDevicePump = mDeviceAdd;
                    }
                    mPresenterDelivery.setAddress(mDeviceAdd.getAddress());
                    mPresenterMonitor.setAddress(mDeviceAdd.getAddress());
                    userDataBean.setDevice2("微泰_MTM-1_"+TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd")+"_"+mDeviceAdd.getName()+"_"+mDeviceAdd.getMAC());
                    ToastUtils.s(mContext,"操作成功");
                    StartActivity(DynamicFingerBloodSugarConfigActivity.class);
                    finish();
                }
            }
        } else {
            // 胰岛素泵
            mDev = mDevicePump;
            // The pump reference is cleared before the address check, so a change at another
            // address still drops it.
            mDevicePump = null;
            if (mDev != null) {
                if (mDev.getAddress() == address) {
                    unboundDevice(mDev);
                    mDev.setRecordTime(0);
                    mDev.setMAC(null);
                    mPresenterSystem.setDevice(mDev.getAddress(), mDev);
                    mPresenterSystem.saveDevice(mDev.getAddress(), null);
                    mPresenterDelivery.setAddress(0);
                    mPresenterMonitor.setAddress(0);
                    ToastUtils.s(mContext,"操作成功");
                }
            }
        }
        // Runs on every path, including an address mismatch, so the progress dialog from the bind
        // tap is always closed here.
        DialogMaker.dismissProgressDialog();
    }
    /**
     * A bond is removed only when the stored MAC is a valid Bluetooth address; a null or malformed
     * MAC removes nothing.
     */
    private void unboundDevice(EntityDevice device) {
        if (BluetoothAdapter.checkBluetoothAddress(device.getMAC())) {
            UtilityBluetooth.removeBond(bluetoothAdapter.getRemoteDevice(device.getMAC()));
        }
    }
    /**
     * Removes the MAC from the pending device's slot so a failed attempt leaves no MAC there, and
     * ends the pairing.
     */
    private void onQueryFail() {
        if (mDeviceAdd != null) {
            mDeviceAdd.setMAC(null);
            mPresenterSystem.setDevice(mDeviceAdd.getAddress(), mDeviceAdd);
        }
        mIsPairing = false;
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Closes the progress dialog on a remote failure but leaves mIsPairing and mDeviceAdd as they
     * are.
     */
    @Override
    protected void onRemoteFail(int mId, int mType, int mError, int mCode, String mData) {
        super.onRemoteFail(mId, mType, mError, mCode, mData);
        DialogMaker.dismissProgressDialog();
    }
    @Override
    public int getContentView() {
        return R.layout.activity_bindingdevice_pump;
    }
}
