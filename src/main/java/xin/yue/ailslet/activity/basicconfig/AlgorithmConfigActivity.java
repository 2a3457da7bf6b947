/*
 * Lets the user pick the dosing algorithm for the current mode and submits it to the server.
 * initView loads the stored user data and its mode configuration, titles the screen from the mode
 * kind, and keeps the chosen algorithm in modeConfBean through the radio group listener. The next
 * button serialises that bean to JSON and sends it with setInfusion. Only on success is the bean
 * written back into the stored user data, after which the screen either closes back to
 * MainActivity or moves on to FinishConfigActivity.
 */
package xin.yue.ailslet.activity.basicconfig;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.luck.picture.lib.tools.ToastUtils;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.activity.MainActivity;
import xin.yue.ailslet.bean.ModeConfBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.MMKUtils;

public class AlgorithmConfigActivity extends BaseActivity {

    /**
     * Holds the algorithm choice; falls back to a fresh bean when the user data has no mode
     * configuration yet.
     */
    private ModeConfBean modeConfBean;
    private RadioGroup group;
    private RadioButton rb1, rb2;
    /**
     * Set from the "type" extra; the value "MyConfig" switches the success path from continuing
     * setup to closing back to the main screen.
     */
    private String MyConfig = "";
    private UserDataBean userDataBean;
    private TextView nextTxt;

    @Override
    protected void initView() {
        setTitleVisible(View.VISIBLE);
        if (getIntent().hasExtra("type")) {
            MyConfig = getIntent().getStringExtra("type");
        }
        this.userDataBean = MMKUtils.getUserdata();
        this.modeConfBean = userDataBean.getModeconf() == null ? new ModeConfBean() : userDataBean.getModeconf();
        // Mode kind 1 gets the closed-loop title and 2 the professional title; any other value,
        // including 0, gets the fingerstick title.
        if (userDataBean.getModekind() == 1) {
            setTitleStr("闭环模式配置");
        } else if (userDataBean.getModekind() == 2) {
            setTitleStr("专业模式配置");
        } else {
            setTitleStr("指血模式配置");
        }
        group = findViewById(R.id.group);
        rb1 = findViewById(R.id.rb1);
        rb2 = findViewById(R.id.rb2);
        // Checking rb1 here happens before the group listener is attached, so the listener never
        // sees it and the algorithm must be set by hand on the next line.
        rb1.setChecked(true);
        modeConfBean.setAlgorithm("baserate");
        rb2.setEnabled(false);
        nextTxt = findViewById(R.id.nextTxt);
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks submission when the algorithm is empty, showing a prompt to choose one.
                if (modeConfBean.getAlgorithm().equals("")) {
                    ToastUtils.s(mContext, "请选择所需算法");
                    return;
                }

                String json = GsonUtil.getJson(modeConfBean);
                new InterfaceMode(mContext).setInfusion(json, new StringCallback() {
                    @Override
                    protected void onSuccess(String s) {
                        // The local copy is changed and persisted only here, after the server has
                        // accepted the JSON, so stored data matches what was sent.
                        userDataBean.setModeconf(modeConfBean);
                        MMKUtils.setUserData(userDataBean);
                        // Finishes this screen and then every activity in getmActivityList that is
                        // not a MainActivity, leaving the main screen on top.
                        if (MyConfig.equals("MyConfig")) {
                            finish();
                            for (Activity activity : getmActivityList()) {
                                if (!(activity instanceof MainActivity)) {
                                    activity.finish();
                                }
                            }
                        } else {
                            StartActivity(FinishConfigActivity.class);
                        }
                    }
                });
            }
        });
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Maps each radio id to the algorithm key sent to the server: rb1 to "baserate",
                // rb2 to "autohighdose".
                if (checkedId == R.id.rb1) {
                    modeConfBean.setAlgorithm("baserate");
                } else if (checkedId == R.id.rb2) {
                    modeConfBean.setAlgorithm("autohighdose");
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_dy_suanfa;
    }
}
