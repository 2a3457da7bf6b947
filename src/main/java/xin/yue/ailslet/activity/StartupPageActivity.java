/*
 * Shows a full-screen startup image, then, after three seconds or on a tap, asks for runtime
 * permissions and routes the user. A java.util.Timer fires on its own thread and hands control to
 * the main thread through ThreadUtil.runOnMain before LoadPermission runs. Whatever the permission
 * result, goInfo picks the next screen from the MMKUtils flags: the guide, the login screen, or a
 * profile fetch. That fetch ends in MainActivity or BasicConfigActivity. Each route finishes this
 * activity, except when the profile reply can't be parsed.
 */
package xin.yue.ailslet.activity;

import android.Manifest;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.luck.picture.lib.tools.ToastUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.Timer;
import java.util.TimerTask;

import rx.functions.Action1;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.basicconfig.BasicConfigActivity;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringErrorCallback;
import xin.yue.ailslet.util.JsonSaveUtil;
import xin.yue.ailslet.util.MMKUtils;
import com.zenlator.library.ThreadUtil;

public class StartupPageActivity extends BaseActivity{
    private ImageView startupImg;

    /**
     * Created in initData and cancelled by a tap or by onPause. A cancelled Timer accepts no new
     * tasks, so after a pause only a tap moves the screen on.
     */
    private Timer timer = null;

    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startupImg = findViewById(R.id.startupImg);
        startupImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling first keeps the scheduled task from calling LoadPermission a second
                // time after the tap has already started it.
                timer.cancel();
                LoadPermission();
            }
        });
    }

    @Override
    protected void initData() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's background thread, so the permission
                // request and navigation are posted to the main thread.
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        LoadPermission();
                    }
                });
            }
        };
        timer = new Timer();
        // The delay is 1000 * 3 = 3000 ms before the automatic move on.
        timer.schedule(task, 1000*3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_startup;
    }

    /**
     * Below Android M there are no runtime permissions, so routing starts at once. From Android S
     * the Bluetooth scan and connect permissions are requested as well.
     */
    private void LoadPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                getPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECEIVE_MMS,
                        Manifest.permission.READ_SMS,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION);
            }else{
                getPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECEIVE_MMS,
                        Manifest.permission.READ_SMS,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }else{
            goInfo();
        }
    }

    /**
     * RxPermissions emits one Boolean for the whole request, true only when every permission
     * listed is granted. goInfo runs in both cases, and a refusal only adds a toast.
     */
    public void getPermission(String... permissions) {
        RxPermissions.getInstance(mContext)
                .request(permissions)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuccess) {
                        goInfo();
                        if (!isSuccess) {
                            ToastUtils.s(mContext,"为正常使用请打开相应权限");
                        }
                    }
                });
    }

    private void goInfo() {
        // ISGUIDE false means the guide has not been completed, so GuideActivity comes before any
        // login logic.
        if (MMKUtils.getBoolean(MMKUtils.ISGUIDE)) {
            if (!MMKUtils.getString(MMKUtils.account).equals("")){ //之前登陆过
                // The saved account becomes MMKUtils.userdata_key before getInfo is requested and
                // before setUserData runs in the success callback.
                MMKUtils.userdata_key = MMKUtils.getString(MMKUtils.account);
                new InterfaceMode(mContext).getInfo(new StringErrorCallback() {
                    @Override
                    protected void onFailed(String err) {
                        ToastUtils.s(mContext,"StartUpPage："+err);
                        StartActivity(MainActivity.class);
                        finish();
                    }

                    @Override
                    protected void onSuccess(String mcontent) {
                        UserDataBean userDataBean = JsonSaveUtil.saveUserInfoJson(null,mcontent);

                        // When parsing gives null, a toast is shown and this screen stays open
                        // without navigating; the stored user data is kept.
                        if (userDataBean == null) {
                            ToastUtils.s(mContext,"解析错误");
                            return;
                        }
                        MMKUtils.setUserData(userDataBean);
                        // A profile without modeconf goes to basic configuration first. Otherwise
                        // the user goes straight to the main screen.
                        if (userDataBean.getModeconf() == null) { //没有配置信息，需要配置基础信息
                            StartActivity(BasicConfigActivity.class);
                        }else {
                            StartActivity(MainActivity.class);
                        }
                        finish();
                    }
                });
            }else { //之前没登陆过
                StartActivity(LoginActivity.class);
                finish();
            }
        } else {
            StartActivity(GuideActivity.class);
            finish();
        }
    }
}
