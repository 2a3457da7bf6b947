/*
 * Lets the user set a six-character infusion password, or, once one is cached, routes them to the
 * change screen instead. initView reads the cached user data from MMKUtils and sets HasPsd, which
 * decides both how the screen looks and what the single button does. On a new password, both
 * entries are checked, sent through InterfaceMode.injectpwdSave, and written back into the cached
 * UserDataBean only when the request succeeds.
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

public class SetSzPsdActivity extends BaseActivity {

    private TextView psdBtn;
    private EditText psd1Edit;
    private EditText psd2Edit;
    private View qurenView;
    private UserDataBean userDataBean;
    /**
     * True only when the cached user data already has a non-empty infusion password. It is set
     * once in initView and read by the button handler on every tap.
     */
    private boolean HasPsd = false;

    @Override
    protected void initView() {
        setTitleStr("输注密码");
        setTitleVisible(View.VISIBLE);
        psdBtn = findViewById(R.id.psdBtn);
        psd1Edit = findViewById(R.id.psd1Edit);
        psd2Edit = findViewById(R.id.psd2Edit);
        qurenView = findViewById(R.id.qurenView);

        //是否设置过输注密码
        userDataBean = MMKUtils.getUserdata();
        if (!CommonUtils.isEmpty(userDataBean.getInjectpwd())) {
            HasPsd = true;
        }
        // In change mode the confirm row is hidden and the stored password fills the first field,
        // so the button is only a way to open ChangeSzPsdActivity.
        if (HasPsd) { //修改密码
            qurenView.setVisibility(View.GONE);
            psd1Edit.setText(userDataBean.getInjectpwd());
            psdBtn.setText("修改密码");
        }
        psdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HasPsd) {
                    StartActivity(ChangeSzPsdActivity.class);
                } else {
                    // Both entries are trimmed before checking. For example, " 123456 " passes as
                    // six characters, "12345" stops at the first length check, and "123456" with
                    // "123457" stops at the equality check.
                    String psd1 = psd1Edit.getText().toString().trim();
                    final String psd2 = psd2Edit.getText().toString().trim();
                    if (CommonUtils.isEmpty(psd1) || psd1.length() != 6) {
                        ToastUtils.s(mContext, "请输入6位输注密码");
                        return;
                    }
                    if (CommonUtils.isEmpty(psd2) || psd2.length() != 6) {
                        ToastUtils.s(mContext, "请输入6位输注密码");
                        return;
                    }
                    if (!psd1.equals(psd2)) {
                        ToastUtils.s(mContext, "两次密码输入不一致");
                        return;
                    }

                    // The cached password is updated and the screen closed only inside onSuccess,
                    // so the local copy changes only after the server accepts it.
                    new InterfaceMode(mContext).injectpwdSave(null, psd1, new StringCallback() {
                        @Override
                        protected void onSuccess(String res) {
                            ToastUtils.s(mContext, "密码保存成功");
                            // psd2 is final so the callback can read it, and by this point it
                            // equals psd1.
                            userDataBean.setInjectpwd(psd2);
                            MMKUtils.setUserData(userDataBean);
                            finish();
                        }
                    });
                }
            }
        });


    }

    @Override
    protected void initData() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_setpsd;
    }

}
