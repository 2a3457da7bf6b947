/*
 * Device binding screen that labels itself by the device type passed in the "data" extra. Its Skip
 * routes by mode kind: mode kind 1 goes to pump configuration and any other value goes to the
 * finger-blood step.
 */
package xin.yue.ailslet.activity.basicconfig;

import android.view.View;
import android.widget.TextView;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.bean.DeviceBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.util.MMKUtils;

/**
 * 设备绑定
 */
public class GuiJiBindingActivity extends BaseActivity {
    private TextView stitleTxt,nextTxt;
    private DeviceBean deviceBean;
    private UserDataBean userDataBean;

    @Override
    protected void initView() {
        setTitleVisible(View.VISIBLE);
        setRightTitleListener("跳过", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userDataBean is assigned further down in initView, but the listener only reads
                // it when clicked, which is after initView has finished.
                if (userDataBean.getModekind() == 1) {
                    StartActivity(DynamicPumpConfigActivity.class);
                }else {
                    StartActivity(DynamicFingerBloodSugarConfigActivity.class);
                }
            }
        });
        userDataBean = MMKUtils.getUserdata();
        if (userDataBean.getModekind() == 1) {
            setTitleStr("闭环模式配置");
        } else if (userDataBean.getModekind() == 2) {
            setTitleStr("专业模式配置");
        } else {
            setTitleStr("指血模式配置");
        }
        stitleTxt = findViewById(R.id.stitleTxt);
        nextTxt = findViewById(R.id.nextTxt);
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void initData() {
        // The intent must carry a DeviceBean under "data". Type 1 labels a dynamic glucose meter
        // connection, 2 an insulin pump connection and 3 a finger-blood device connection, while
        // any other type leaves the subtitle as the layout set it. stitleTxt comes from initView,
        // so this relies on initView having run first.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("data");
        if (deviceBean.getType() == 1) {
            stitleTxt.setText("动态血糖仪设备连接");
        }else if (deviceBean.getType() == 2) {
            stitleTxt.setText("胰岛素泵设备连接");
        }else if (deviceBean.getType() == 3) {
            stitleTxt.setText("指血设备连接");
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_guiji_binding;
    }
}
