/*
 * Lets the user pick a continuous glucose device with radio buttons and opens the matching binding
 * screen, passing a DeviceBean of type 1. The skip button jumps to the next setup step according
 * to the stored mode kind.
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
 * 类描述 : 动态血糖设备选择
 */
public class DynamicBloodSugarConfigActivity extends BaseActivity {
    private TextView nextTxt;
    private RadioButton weiTaiRadio, guiJiRadio;
    private UserDataBean userDataBean;

    @Override
    protected void initView() {
        setTitleVisible(View.VISIBLE);
        // Mode 1 skips to pump setup and every other mode to finger-blood setup. Unlike the next
        // button, this does not finish the screen. userDataBean is assigned just below, before any
        // click can happen.
        setRightTitleListener("跳过", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userDataBean.getModekind() == 1){
                    StartActivity(DynamicPumpConfigActivity.class);
                }else {
                    StartActivity(DynamicFingerBloodSugarConfigActivity.class);
                }
            }
        });
        userDataBean = MMKUtils.getUserdata();
        if (userDataBean.getModekind() == 1){
            setTitleStr("闭环模式配置");
        }else if(userDataBean.getModekind() == 2){
            setTitleStr("专业模式配置");
        }else {
            setTitleStr("指血模式配置");
        }
        nextTxt = findViewById(R.id.nextTxt);
        weiTaiRadio = findViewById(R.id.rb1);
        guiJiRadio = findViewById(R.id.gui_ji_radio);
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both choices send DeviceBean(1) under "data" and differ only in the target
                // screen. With neither option checked, a toast asks the user to choose and nothing
                // opens.
                if(weiTaiRadio.isChecked()){
                    DeviceBean deviceBean = new DeviceBean(1);
                    Intent intent= new Intent(mContext, BindingDeviceBasicActivity.class);
                    intent.putExtra("data",deviceBean);
                    startActivity(intent);
                }else if(guiJiRadio.isChecked()){
                    DeviceBean deviceBean = new DeviceBean(1);
                    Intent intent= new Intent(mContext, GuiJiBindingActivity.class);
                    intent.putExtra("data",deviceBean);
                    startActivity(intent);
                }else {
                    ToastUtils.s(mContext,"请选择设备");
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_dy_blood;
    }
}
