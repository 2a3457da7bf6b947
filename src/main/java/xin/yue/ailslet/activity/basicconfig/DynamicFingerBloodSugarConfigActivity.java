/*
 * Shows the finger-blood device step of the setup flow: the title follows the stored user's mode
 * kind, Next opens device binding for device type 3, and Skip jumps ahead, to algorithm
 * configuration in mode kind 1 and straight to the finish screen otherwise.
 */
package xin.yue.ailslet.activity.basicconfig;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.bean.DeviceBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.util.MMKUtils;

/**
 * 指血设备配置
 */
public class DynamicFingerBloodSugarConfigActivity extends BaseActivity {

    private UserDataBean userDataBean;
    private TextView nextTxt;
    @Override
    protected void initView() {
        // Mode kind 1 gives the closed-loop title, 2 the professional title, and any other value
        // the finger-blood title; the same mapping is repeated in each setup screen.
        userDataBean = MMKUtils.getUserdata();
        if (userDataBean.getModekind() == 1) {
            setTitleStr("闭环模式配置");
        } else if (userDataBean.getModekind() == 2) {
            setTitleStr("专业模式配置");
        } else {
            setTitleStr("指血模式配置");
        }
        setTitleVisible(View.VISIBLE);
        setRightTitleListener("跳过", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userDataBean.getModekind() == 1) {
                    StartActivity(AlgorithmConfigActivity.class);
                }else {
                    StartActivity(FinishConfigActivity.class);
                }
            }
        });
        nextTxt = findViewById(R.id.nextTxt);

        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 3 is the code GuiJiBindingActivity labels as finger-blood device
                // connection; the bean travels to the binding screen under the "data" extra.
                DeviceBean deviceBean = new DeviceBean(3);
                Intent intent = new Intent(mContext,BindingDeviceBasicActivity.class);
                intent.putExtra("data", deviceBean);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_dy_fingerblood;
    }

}
