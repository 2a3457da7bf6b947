/*
 * Collects a six-character password for the injection pump, stores it in the cached user data and
 * goes to the finish screen. The title follows the stored mode kind like the other setup screens.
 */
package xin.yue.ailslet.activity.basicconfig;

import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.tools.ToastUtils;
import com.songsenior.verifyedittext.VerifyEditText;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.util.MMKUtils;

/**
 * 注射泵的密码
 */
public class PsdConfigActivity extends BaseActivity {
    private TextView nextTxt;
    private VerifyEditText verifyEdit;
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
        verifyEdit = findViewById(R.id.verifyEdit);

        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: exactly 6 characters pass, so 5 or 7 both show the
                // prompt to enter a correct password, and the characters themselves are not
                // checked here.
                String psd = verifyEdit.getContent();
                if (psd.length() != 6) {
                    ToastUtils.s(mContext,"请输入正确密码");
                }else {
                    // The password is written to the cached user data before navigating, so the
                    // finish screen is reached only after it is stored.
                    userDataBean.setInjectpwd(psd);
                    MMKUtils.setUserData(userDataBean);
                    StartActivity(FinishConfigActivity.class);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_dy_psd;
    }
}
