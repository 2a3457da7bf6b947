/*
 * Screen for resetting the six-character infusion password with a verification code. Tapping the
 * code button asks the server to send a code and, on success, shows the reply and starts a
 * countdown on that button. Saving checks, in order, that a code was entered, that both password
 * entries are exactly six characters after trimming, and that they match. Only then does it call
 * InterfaceMode.injectpwdSave, storing the new password in the local user data and closing the
 * screen on success.
 */
package xin.yue.ailslet.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.luck.picture.lib.tools.ToastUtils;

import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.MyCountDownTimer;

public class ChangeSzPsdActivity extends BaseActivity {
    private TextView saveBtn, getCodeTxt;
    private EditText codeEdit, psd1Edit, psd2Edit;
    /**
     * Created in initData, which BaseActivity runs after initView, so it already exists by the
     * time a code-request click can start it.
     */
    private MyCountDownTimer mCountDownTimerUtils;
    @Override
    public int getContentView() {
        return R.layout.activity_changepsd;
    }

    @Override
    protected void initView() {
        setTitleStr("更新密码");
        setTitleVisible(View.VISIBLE);
        saveBtn = findViewById(R.id.saveBtn);
        getCodeTxt = findViewById(R.id.getCodeTxt);
        psd1Edit = findViewById(R.id.psd1Edit);
        psd2Edit = findViewById(R.id.psd2Edit);
        codeEdit = findViewById(R.id.codeEdit);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String psd1=psd1Edit.getText().toString().trim();
                String psd2=psd2Edit.getText().toString().trim();
                String code=codeEdit.getText().toString().trim();
                if(CommonUtils.isEmpty(code)){
                    ToastUtils.s(mContext,"请输入验证码");
                    return;
                }
                // Length is checked after trim, so "12345 " becomes "12345" with five characters
                // and is rejected.
                if(CommonUtils.isEmpty(psd1)||psd1.length()!=6){
                    ToastUtils.s(mContext,"请输入6位输注密码");
                    return;
                }
                if(CommonUtils.isEmpty(psd2)||psd2.length()!=6){
                    ToastUtils.s(mContext,"请输入6位输注密码");
                    return;
                }
                if(!psd1.equals(psd2)){
                    ToastUtils.s(mContext,"两次密码输入不一致");
                    return;
                }
                new InterfaceMode(mContext).injectpwdSave(code, psd1, new StringCallback() {
                    @Override
                    protected void onSuccess(String message) {
                        ToastUtils.s(mContext,"密码保存成功");
                        // The local copy is updated only after the server accepts the change, so
                        // the stored password stays the old one if the request fails.
                        UserDataBean userdata=MMKUtils.getUserdata();
                        userdata.setInjectpwd(psd2);
                        MMKUtils.setUserData(userdata);
                        finish();
                    }
                });
            }
        });
        getCodeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InterfaceMode(mContext).getInjectpwdCode(new StringCallback() {
                    @Override
                    protected void onSuccess(String message) {
                        ToastUtils.s(mContext,message);
                        mCountDownTimerUtils.start();
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        // Given the code button, a 60000 ms total and a 1000 ms step, which is 60 steps of one
        // second each.
        mCountDownTimerUtils = new MyCountDownTimer(getCodeTxt,
                60000, 1000);
    }
}
