/*
 * Hosts the five-tab home screen and starts the app's background work when it is created. initView
 * finishes the other tracked activities and binds the views. initData builds the tab pages, takes
 * a wake lock, schedules a five-minute MyService alarm and calls the ExtensionsKt helpers. It then
 * points the presenters at stored devices, checks Bluetooth, may start the ApsCore plugin, and
 * fires three network requests whose results go to MMKUtils, BubbleUtil, SPUtils or an update
 * dialog. EventBus brings tab switches in and carries upload results out. onStart and onDestroy
 * register and unregister presenter events, so both need initEquil to have set mPresenterSystem
 * first.
 */
package xin.yue.ailslet.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.pelnevio.core.ApsCore;
import com.google.gson.reflect.TypeToken;
import com.jpeng.jptabbar.BadgeDismissListener;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.OnTabSelectListener;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ToastUtils;
import com.zenlator.library.entity.EntityDevice;
import com.zenlator.library.presenter.PresenterDelivery;
import com.zenlator.library.presenter.PresenterMonitor;
import com.zenlator.library.presenter.PresenterSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xin.yue.ailslet.R;
import xin.yue.ailslet.adapter.Adapter;
import xin.yue.ailslet.bean.AppUpdateInfoBean;
import xin.yue.ailslet.bean.BloodAdjustBean;
import xin.yue.ailslet.bean.BloodsugerRequestBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.dialog.DialogMaker;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.event.FileImgUrlEvent;
import xin.yue.ailslet.event.TabMineEvent;
import xin.yue.ailslet.event.TabSwitchEvent;
import xin.yue.ailslet.fragment.AddRecordFragment;
import xin.yue.ailslet.fragment.DataFragment;
import xin.yue.ailslet.fragment.FoodBankFragment;
import xin.yue.ailslet.fragment.InfusionFragment;
import xin.yue.ailslet.fragment.MineFragment;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.mode.ModelInterface;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.okhttp.callback.StringErrorCallback;
import xin.yue.ailslet.okhttp.http_config.Urls;
import xin.yue.ailslet.service.ExtensionsKt;
import xin.yue.ailslet.service.MobileButlerUtil;
import xin.yue.ailslet.service.MyService;
import xin.yue.ailslet.util.AppUtils;
import xin.yue.ailslet.util.BubbleUtil;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.DownLoadUtil;
import xin.yue.ailslet.util.GsonUtil;
import com.zenlator.library.Logger;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.PumpUtil;
import xin.yue.ailslet.util.SPUtils;
import xin.yue.ailslet.util.ShareUtil;
import xin.yue.ailslet.util.TimeUtils;
import xin.yue.ailslet.util.UMstatisticsUtil;
import xin.yue.ailslet.widget.NoScrollViewPager;

/**
 * Implements the JPTabBar listener interfaces, so tab selection, selection interrupts and badge
 * dismissals are delivered here.
 */
public class MainActivity extends BaseActivity implements BadgeDismissListener, OnTabSelectListener {


    /**
     * The three annotated arrays are parallel: index i gives the title, selected icon and normal
     * icon of tab i. Their order (tab1, tab2, tab4, tab3, tab5) must match the order in which
     * initData adds fragments to list.
     */
    @Titles
    private final static int[] mTitles = {R.string.tab1, R.string.tab2, R.string.tab4, R.string.tab3,R.string.tab5};

    @SeleIcons
    private final static int[] mSeleIcons = {
            R.mipmap.tab1_selete
            , R.mipmap.tab2_selete
            , R.mipmap.tab4_selete
            , R.mipmap.tab3_selete
            , R.mipmap.tab5_selete
    };

    @NorIcons
    private final static int[] mNormalIcons = {
            R.mipmap.tab1_nor
            , R.mipmap.tab2_nor
            , R.mipmap.tab4_nor
            , R.mipmap.tab3_nor
            , R.mipmap.tab5_nor
    };

    /**
     * Pager pages in tab order; index 4 is the MineFragment that onTabSelect signals with
     * TabMineEvent.
     */
    private List<Fragment> list = new ArrayList<>();
    private JPTabBar mTabbar;
    private NoScrollViewPager mPager;
    private Fragment frgment1,frgment2,frgment3,frgment4,frgment5;

    /**
     * Static, so one wake lock object is shared by every instance of this activity;
     * requestWakeLock creates it lazily.
     */
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Delay for the MyService alarm: 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private static final long ALARM_TIME = 5 * 60 * 1000;

    /**
     * Request code for the Bluetooth enable prompt; onActivityResult compares against it to tell
     * that result apart from the picture result.
     */
    private static int REQUEST_ENABLE_BLUETOOTH = 1;


    /**
     * Public and static. It is cleared on every tab selection and set only by a TabSwitchEvent to
     * tab 1 with type 2.
     */
    public static boolean isSeleteFood = false;

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // Copies the stored account into userdata_key only when the account is non-empty and the
        // key is still empty, so an existing key is never overwritten.
        if (!MMKUtils.getString(MMKUtils.account).equals("")&&MMKUtils.userdata_key.equals("")){
            MMKUtils.userdata_key = MMKUtils.getString(MMKUtils.account);
        }
        UMstatisticsUtil.SignIn(MMKUtils.userdata_key);
        //关闭前置页面
        List<Activity> mActivityList= getmActivityList();
        // Finishes every tracked activity that is not a MainActivity, so of that list only this
        // screen stays open.
        for (Activity mActivity:mActivityList){
            if (!(mActivity instanceof MainActivity)){
                mActivity.finish();
            }
        }

        mTabbar = findViewById(R.id.tabbar);
        mPager = findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        ShareUtil.deleteExpireFile();
        //注册发射器
        registerEventBus();
        // Keeps one page on each side of the current page alive instead of rebuilding it on every
        // swipe.
        mPager.setOffscreenPageLimit(1);

        frgment1 = new DataFragment();
        frgment2 = new FoodBankFragment();
        frgment3 = new AddRecordFragment();
        frgment4 =new InfusionFragment();
        frgment5 = new MineFragment();
        mTabbar.setGradientEnable(true);
        mTabbar.setPageAnimateEnable(true);
        mTabbar.setTabListener(this);
        // Added in the same swapped order as the tab arrays: position 2 is InfusionFragment and
        // position 3 is AddRecordFragment.
        list.add(frgment1);
        list.add(frgment2);
        list.add(frgment4);
        list.add(frgment3);
        list.add(frgment5);

        //适配器
        Adapter adapter = new Adapter(list, getSupportFragmentManager());
        mPager.setAdapter(adapter);
        // Links the tab bar to the pager only after the adapter is set, so the bar sees all five
        // pages.
        mTabbar.setContainer(mPager);

        //第一次进入友盟统计
        UMstatisticsUtil.onEventBottomTab(0);

        // Any exception here is logged, and every step after the one that threw is skipped. The
        // network requests below still run.
        try {
            //设置唤醒锁、定时器和保活服务
            requestWakeLock();
            // Replaces any earlier alarm and schedules MyService to start once, ALARM_TIME from
            // now.
            setAlarm(ALARM_TIME);
            starService();


            //初始化胰岛素泵设置
            initEquil();

            //开启蓝牙，初始推送系统
            getBlueTooth();
            //开启算法
            UserDataBean userDataBean = MMKUtils.getUserdata();
            // The plugin starts only when modestate is 1 and an algorithm is configured. Algorithm
            // "autohighdose" passes true and any other name passes false. With modestate 0 nothing
            // is started.
            if (userDataBean.getModeconf()!=null&&userDataBean.getModeconf().getAlgorithm()!=null&&userDataBean.getModestate()==1){
                if (userDataBean.getModeconf().getAlgorithm().equals("autohighdose")){
                    ApsCore.startPlugin(true);
                }else{
                    ApsCore.startPlugin(false);
                }
            }
        }catch (Exception e){
            Log.e("akuy_init_e", "setup", e);
        }
        //获取参数调整
        new InterfaceMode(null).getAdjust(new StringErrorCallback() {
            @Override
            protected void onSuccess(String body) {
                // A non-empty body is parsed and stored in the user data even when parsing yields
                // null. adjustdiff is copied to BubbleUtil only when present, parsed from its
                // string form into a double.
                if (!CommonUtils.isEmpty(body)){
                    BloodAdjustBean bean = GsonUtil.getModel(body,BloodAdjustBean.class);
                    UserDataBean user = MMKUtils.getUserdata();
                    user.setAdjustBean(bean);
                    MMKUtils.setUserData(user);
                    if (bean!=null&&!CommonUtils.isEmpty(bean.getAdjustdiff())){
                        BubbleUtil.adjustdiff = Double.parseDouble(bean.getAdjustdiff());
                    }
                }
            }

            // Failures are ignored, so the cached adjustment and BubbleUtil.adjustdiff keep their
            // previous values.
            @Override
            protected void onFailed(String body) {

            }
        });
        //设置最近记录血糖数据最后一次更新时间
        new InterfaceMode(null).getBloodsugarDataList(new StringErrorCallback() {
            @Override
            protected void onSuccess(String body) {
                UserDataBean userDataBean = MMKUtils.getUserdata();
                if (CommonUtils.isEmpty(body)){
                    return;
                }
                // An empty body or empty list returns early and leaves the stored time unchanged.
                List<BloodsugerRequestBean> list = GsonUtil.jsonToArrayList(body,new TypeToken<List<BloodsugerRequestBean>>(){}.getType());
                if (list == null || list.isEmpty()){
                    return;
                }
                // The first entry's time is stored as the last blood data time, keyed by the
                // user's phone, so the response is treated as newest-first.
                SPUtils.setBloodDataLastTime(userDataBean.getPhone(),TimeUtils.string2Millis(list.get(0).getTime()));
            }

            @Override
            protected void onFailed(String body) {

            }
        });


        checkAppUpdate();
    }

    /**
     * Creates the partial wake lock only once. Because it is not reference counted, a second
     * acquire from a recreated activity does not stack, and a single release frees it. acquire has
     * no timeout, so the CPU stays awake until release.
     */
    public void requestWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) mContext.getSystemService(mContext.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TESTAPP");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    /**
     * Cancels any pending alarm for the same MyService intent and request code 0, then sets one
     * alarm for elapsedRealtime + dletetime. ELAPSED_REALTIME_WAKEUP counts time since boot,
     * including sleep, and wakes the device. With ALARM_TIME the alarm fires 300000 ms from now.
     */
    public void setAlarm(long dletetime) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);

        Intent i = new Intent(mContext, MyService.class);
        // FLAG_CANCEL_CURRENT drops a previous PendingIntent with the same intent and request code
        // before building this one.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23, setExactAndAllowWhileIdle lets the alarm fire even in Doze.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + dletetime, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + dletetime, pendingIntent);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + dletetime, pendingIntent);
        } else {
            // Before API 19, set is already exact.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + dletetime, pendingIntent);
        }
    }

    /**
     * Calls the ExtensionsKt helpers in this order; the first two take mContext, and the other
     * four take this activity.
     */
    private void starService() {
        ExtensionsKt.startForegroundService(mContext);
        ExtensionsKt.startAutostartSetting(mContext);
        ExtensionsKt.ignoreBattery(this);
        ExtensionsKt.AliveJobService(this);
        ExtensionsKt.workmanagerJobScheduler(this);
        ExtensionsKt.addAccount(this);
    }

    @Override
    public void onTabSelect(final int position) {
        // Reports the selected tab to UMstatisticsUtil. Position 4 is MineFragment in list, so
        // only that tab posts TabMineEvent to EventBus subscribers.
        UMstatisticsUtil.onEventBottomTab(position);
        isSeleteFood= false;
        if (position ==4){
            EventBus.getDefault().post(new TabMineEvent());
        }
    }

    @Override
    public boolean onInterruptSelect(int position) {
        // Returning false lets every tab selection go through.
        return false;
    }

    @Override
    public void onDismiss(int position) {
    }


    @Override
    protected void onDestroy() {
         uninstallPresenter(); // before super.onDestroy(), which drops the listener registered in onStart
        super.onDestroy();
    }

    /**
     * With Bluetooth on, PumpUtil's initDelivery runs at once. Otherwise the system enable prompt
     * is shown, and initDelivery runs from onActivityResult only if the user accepts.
     */
    private void getBlueTooth() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // A device without Bluetooth has no adapter: there is nothing to initialise or enable.
        if (bluetoothAdapter == null) {
            return;
        }
        if (bluetoothAdapter.isEnabled()) {
            PumpUtil.getInstance(this).initDelivery();
        } else {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
        }
    }

    BluetoothAdapter bluetoothAdapter;

    /**
     * Drops the cached adapter, so the next getBlueTooth call fetches the default adapter again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (bluetoothAdapter != null) {
            bluetoothAdapter = null;
        }
    }

    /**
     * Asks the user to allow background running. On confirm it opens the settings screen for the
     * first brand that MobileButlerUtil's checks match, in the order listed. It does nothing when
     * no brand matches and logs any exception thrown while opening the screen.
     */
    public void checkPermission() {
        final MobileButlerUtil mobileButlerUtil = new MobileButlerUtil(mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("为了保证程序的正常使用请允许app在后台运行");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                try {
                    if (mobileButlerUtil.isHuawei()) {
                        mobileButlerUtil.goHuaweiSetting();
                    } else if (mobileButlerUtil.isXiaomi()) {
                        mobileButlerUtil.goXiaomiSetting();
                    } else if (mobileButlerUtil.isOPPO()) {
                        mobileButlerUtil.goOPPOSetting();
                    } else if (mobileButlerUtil.isVIVO()) {
                        mobileButlerUtil.goVIVOSetting();
                    } else if (mobileButlerUtil.isMeizu()) {
                        mobileButlerUtil.goMeizuSetting();
                    } else if (mobileButlerUtil.isSamsung()) {
                        mobileButlerUtil.goSamsungSetting();
                    } else if (mobileButlerUtil.isLeTV()) {
                        mobileButlerUtil.goLetvSetting();
                    } else if (mobileButlerUtil.isSmartisan()) {
                        mobileButlerUtil.goSmartisanSetting();
                    }
                } catch (Exception e) {
                    Log.e("akuy_settings_e", e.getMessage());
                }
            }
        });
        builder.create().show();
    }

    private PresenterSystem mPresenterSystem = null;
    private PresenterDelivery mPresenterDelivery = null;
    private PresenterMonitor mPresenterMonitor = null;


    /**
     * All three presenters are obtained with the same callback. Device slots 0 to 6 are scanned,
     * and each device of type 2 is set again on the system presenter. Its address goes to both
     * delivery and monitor, so with several such devices the address from the highest id is kept.
     */
    private void initEquil() {
        this.mPresenterSystem = PresenterSystem.getInstance(getPresenterCallback());
        mPresenterDelivery = PresenterDelivery.getInstance(getPresenterCallback());
        mPresenterMonitor = PresenterMonitor.getInstance(getPresenterCallback());

        for (int id = 0; id <= 6; id++) {
            EntityDevice device = mPresenterSystem.getDevice(id);
            if (device != null && device.getType() == 2) {
                //获取设备的所有信息
                mPresenterSystem.setDevice(id, mPresenterSystem.getDevice(id));
                mPresenterDelivery.setAddress(device.getAddress());
                mPresenterMonitor.setAddress(device.getAddress());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers again on every start. mPresenterSystem must already be set by initEquil, or
        // this throws.
        mPresenterSystem.registerEvent("event_on_remote_fail", getEventListener());
        mPresenterSystem.registerEvent("event_start_loading", getEventListener());
        mPresenterSystem.registerEvent("event_stop_loading", getEventListener());
    }

    /**
     * Called from onDestroy, before super.onDestroy().
     */
    protected void uninstallPresenter() {
        // Each removal matches its registration only if getEventListener returns the same listener
        // object on every call.
        mPresenterSystem.unregisterEvent("event_on_remote_fail", getEventListener());
        mPresenterSystem.unregisterEvent("event_start_loading", getEventListener());
        mPresenterSystem.unregisterEvent("event_stop_loading", getEventListener());

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a positive answer to the Bluetooth prompt starts delivery; a refusal skips it.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                PumpUtil.getInstance(this).initDelivery();
            }
        }

        // 图片选择结果
        if (requestCode == 188) {
            if (resultCode == Activity.RESULT_OK){
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                String imgPath = list.get(0).getCompressPath();
                //上传图片
                Log.e("akuy_ImgPath",imgPath);
                upLoadFile(imgPath);
            }
        }
    }



    /**
     * 上传文件
     */
    private void upLoadFile(String filePath) {
        // The progress dialog is closed in the callback whatever the outcome. from 0 shows result
        // as a toast, and any other value posts result in a FileImgUrlEvent.
        DialogMaker.showProgressDialog(mContext);
        File file = new File(filePath);
        new InterfaceMode(null).
                upLoadFile(file, new ModelInterface<String>() {
                    @Override
                    public void refreshData(int from, String result) {
                        DialogMaker.dismissProgressDialog();
                        if (from==0){
                            ToastUtils.s(mContext,result);
                        }else{
                            EventBus.getDefault().post(new FileImgUrlEvent(result));
                        }
                    }
                });
    }

    /**
     * EventBus runs this on the main thread. The tab bar and pager move to the same index.
     * isSeleteFood is set after both switch calls, and only for tab 1 (FoodBankFragment) with type
     * 2; for example, tab 1 with type 1 leaves it unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(TabSwitchEvent event) {
        mTabbar.setSelectTab(event.getTab());
        mPager.setCurrentItem(event.getTab());
        if (event.getTab() ==1&&event.getType() ==2){
            isSeleteFood = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen instead of finishing, so this activity stays
        // alive. The menu key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //按下的是返回建
            //执行返回主界面动作（不关闭）
            finishApp();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 回到桌面，不关闭应用
     */
    private void finishApp() {
        // Starting the home intent with NEW_TASK moves the app to the background without finishing
        // any activity.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home); // 回到桌面，不关闭应用
    }

    //检查版本更新信息
    private void checkAppUpdate(){
        // Compares versions by deleting the dots and parsing integers. Server "1.2.3" gives 123
        // and local "1.2.2" gives 122; since 123 > 122 the dialog appears, and confirming
        // downloads from Urls.APP_DOWN_LOAD_URL. A missing version returns early, and a parse
        // failure is logged with no dialog.
        new InterfaceMode(this).checkAppUpdateInfo(new StringCallback() {
            @Override
            protected void onSuccess(String body) {
                AppUpdateInfoBean bean = GsonUtil.getModel(body,AppUpdateInfoBean.class);
                if(bean == null || TextUtils.isEmpty(bean.getVersion())){
                    return;
                }
                try{
                    int version = Integer.parseInt(bean.getVersion().replace(".",""));
                    int versionThis = Integer.parseInt(AppUtils.getAppVersionName(MainActivity.this).replace(".",""));
                    if(version > versionThis){
                        DialogUtils.showDialogTips(MainActivity.this,
                                "版本更新：点击确定后进行下载，可在系统通知栏查看下载进度。",
                                "取消", "确认", new DialogUtils.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        DownLoadUtil.downLoadUrl(Urls.APP_DOWN_LOAD_URL);
                                    }
                                });
                    }
                }catch(Exception e){
                    Logger.e("检查版本更新信息",""+e.getMessage());
                }
            }
        });
    }
}
