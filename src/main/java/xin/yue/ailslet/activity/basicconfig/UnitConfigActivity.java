/*
 * Lets the user pick the glucose unit during mode setup, then saves the user data locally and
 * opens the password configuration screen. The radio group changes only the in-memory bean, and
 * nothing is saved until Next passes its check.
 */
package xin.yue.ailslet.activity.basicconfig;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.luck.picture.lib.tools.ToastUtils;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.util.MMKUtils;

public class UnitConfigActivity extends BaseActivity {

    private RadioGroup group;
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
        group = findViewById(R.id.group);
        nextTxt = findViewById(R.id.nextTxt);
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A unit already in the stored data passes this check even if no radio button was
                // touched on this screen.
                if (userDataBean.getUnit() == null || userDataBean.getUnit().equals("")) {
                    ToastUtils.s(mContext, "请选择单位");
                    return;
                }
                MMKUtils.setUserData(userDataBean);
                StartActivity(PsdConfigActivity.class);
            }
        });
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only rb1 and rb2 set a unit; any other checked id leaves the previous value.
                if (checkedId == R.id.rb1) {
                    userDataBean.setUnit("mmol/L");
                } else if (checkedId == R.id.rb2) {
                    userDataBean.setUnit("mg/dL");
                }
            }
        });
    }

    /**
     * Nothing is loaded here, so the radio group is not preselected from the stored unit.
     */
    @Override
    protected void initData() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_dy_unit;
    }


}
