/*
 * Last screen of the setup flow: it sets the title from the stored mode kind and opens
 * MainActivity on Next. The password step leads here, and so does the finger-blood step's Skip
 * outside mode kind 1.
 */
package xin.yue.ailslet.activity.basicconfig;

import android.view.View;
import android.widget.TextView;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.activity.MainActivity;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.util.MMKUtils;

/**
 * 配置完成
 */
public class FinishConfigActivity extends BaseActivity {
    private TextView nextTxt;
    private UserDataBean userDataBean;

    @Override
    protected void initView() {
        setTitleVisible(View.VISIBLE);
        userDataBean = MMKUtils.getUserdata();
        if (userDataBean.getModekind() == 1) {
            setTitleStr("闭环模式配置");
        } else if (userDataBean.getModekind() == 2) {
            setTitleStr("专业模式配置");
        } else {
            setTitleStr("指血模式配置");
        }
        nextTxt = findViewById(R.id.nextTxt);
        // Nothing is written here, since the click only navigates, so every setting must already
        // be stored by the screens before it.
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity(MainActivity.class);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_dy_wancheng;
    }
}
