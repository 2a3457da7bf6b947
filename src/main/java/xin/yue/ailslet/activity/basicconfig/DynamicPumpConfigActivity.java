/*
 * Lets the user pick an insulin pump from six radio buttons and moves on to device binding only
 * for the one supported choice. Next first checks that some button is checked, then requires rb6
 * and sends a type 2 device bean to the binding screen. Skip always goes to the finger-blood step,
 * whatever the mode kind.
 */
package xin.yue.ailslet.activity.basicconfig;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.luck.picture.lib.tools.ToastUtils;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.bean.DeviceBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.util.MMKUtils;

/**
 * 微泰胰岛素泵设备连接
 */
public class DynamicPumpConfigActivity extends BaseActivity {
    private TextView nextTxt;
    private RadioButton rb1,rb2,rb3,rb4,rb5,rb6;
    private UserDataBean userDataBean;

    @Override
    protected void initView() {
        setTitleVisible(View.VISIBLE);

        rb1 = findViewById(R.id.rb1);
        rb2 = findViewById(R.id.rb2);
        rb3 = findViewById(R.id.rb3);
        rb4 = findViewById(R.id.rb4);
        rb5 = findViewById(R.id.rb5);
        rb6 = findViewById(R.id.rb6);
        setRightTitleListener("跳过", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity(DynamicFingerBloodSugarConfigActivity.class);
            }
        });
        userDataBean = MMKUtils.getUserdata();
        // Same title mapping as the other setup screens: mode kind 1 gives closed-loop, 2 gives
        // professional, and anything else gives finger-blood.
        if (userDataBean.getModekind() == 1) {
            setTitleStr("闭环模式配置");
        } else if (userDataBean.getModekind() == 2) {
            setTitleStr("专业模式配置");
        } else {
            setTitleStr("指血模式配置");
        }
        nextTxt = findViewById(R.id.nextTxt);
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nothing is checked, a prompt asks the user to choose a pump. This guard
                // runs before the rb6 test, so an empty choice is never reported as unsupported.
                if (!rb1.isChecked() && !rb2.isChecked() && !rb3.isChecked()
                 && !rb4.isChecked() && !rb5.isChecked() && !rb6.isChecked()) {
                    ToastUtils.s(mContext,"请选择胰岛素泵");
                }else {
                    if (rb6.isChecked()) {
                        // GuiJiBindingActivity labels type 2 as insulin pump device connection.
                        // Choosing rb1 to rb5 falls through to the toast saying that only one pump
                        // brand is supported for now.
                        DeviceBean deviceBean = new DeviceBean(2);
                        Intent intent = new Intent(mContext,BindingDeviceBasicActivity.class);
                        intent.putExtra("data", deviceBean);
                        startActivity(intent);
                    }else {
                        ToastUtils.s(mContext,"目前仅支持微泰泵设备");
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_dy_pump;
    }
}
