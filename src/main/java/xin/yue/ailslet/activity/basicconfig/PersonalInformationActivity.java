/*
 * First-time profile form: a nickname plus gender, birthday, height and weight chosen from picker
 * dialogs, prefilled from the stored user data. Next checks in order that each field is non-empty
 * and sends all five values to the server through saveInfo. Only when that call succeeds does it
 * copy them into the cached user data and move on to sugar control settings. Gender is shown as
 * 男/女 on screen but cached as "1"/"2".
 */
package xin.yue.ailslet.activity.basicconfig;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.MMKUtils;

/**
 * 个人信息首次填写
 */
public class PersonalInformationActivity extends BaseActivity {
    private EditText nickEdit;
    private TextView genderTxt,birthdayTxt,heightTxt,weightTxt,nextTxt;
    private UserDataBean userDataBean;

    @Override
    protected void initView() {
        setTitleVisible(View.VISIBLE);
        // Mode kind 1 gives the closed-loop title, 2 the professional title, and any other value
        // the finger-blood title.
        userDataBean = MMKUtils.getUserdata();
        if (userDataBean.getModekind() == 1) {
            setTitleStr("闭环模式配置");
        } else if (userDataBean.getModekind() == 2) {
            setTitleStr("专业模式配置");
        } else {
            setTitleStr("指血模式配置");
        }
        nextTxt = findViewById(R.id.nextTxt);
        heightTxt = findViewById(R.id.heightTxt);
        genderTxt = findViewById(R.id.genderTxt);
        weightTxt = findViewById(R.id.weightTxt);
        birthdayTxt = findViewById(R.id.birthdayTxt);
        nickEdit = findViewById(R.id.nickEdit);
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = nickEdit.getText().toString();
                String gender = genderTxt.getText().toString();
                String birthday = birthdayTxt.getText().toString();
                String height = heightTxt.getText().toString();
                String weight = weightTxt.getText().toString();
                // Fields are checked top to bottom and only the first empty one is reported, so a
                // form missing both nickname and weight shows just the nickname prompt.
                if (nickname.equals("")) {
                    ToastUtils.s(mContext,"请输入昵称");
                }else if (gender.equals("")) {
                    ToastUtils.s(mContext,"请选择性别");
                }else if (birthday.equals("")) {
                    ToastUtils.s(mContext,"请选择出生日期");
                }else if (height.equals("")) {
                    ToastUtils.s(mContext,"请选择身高");
                }else if (weight.equals("")) {
                    ToastUtils.s(mContext,"请选体重");
                }else {
                    // No callback besides onSuccess is overridden here, so outside onSuccess this
                    // screen neither updates the cache nor navigates.
                    new InterfaceMode(mContext).saveInfo(null, nickname, gender, birthday, height, weight,new StringCallback() {
                        @Override
                        protected void onSuccess(String response) {
                            userDataBean.setNickname(nickname);
                            // The text picked from the dialog is mapped back to a code: 男 becomes
                            // "1" and any other text, including 女, becomes "2". initData reverses
                            // this mapping.
                            userDataBean.setGender(gender.equals("男") ? "1" : "2");
                            userDataBean.setBirthday(birthday);
                            userDataBean.setHeight(height);
                            userDataBean.setWeight(weight);
                            MMKUtils.setUserData(userDataBean);
                            StartActivity(SugarControlSettingActivity.class);
                        }
                    });
                }
            }
        });
        genderTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickEdit.clearFocus();
                // The options are in the order 男, 女, and the dialog's value is written back as-is;
                // that text is what the save step later maps to a code.
                List<String> list = new ArrayList<>();
                list.add("男");
                list.add("女");
                DialogUtils.showDialogPicker1(PersonalInformationActivity.this, 0, "选择性别", list, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String value) {
                        genderTxt.setText(value );
                    }
                });
            }
        });

        birthdayTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickEdit.clearFocus();
                // The chosen date string is stored unchanged and later sent to the server as the
                // birthday.
                DialogUtils.showDialogPickerDate(PersonalInformationActivity.this, "选择出生日期", 3, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String value) {
                        birthdayTxt.setText( value );
                    }
                });
            }
        });
        heightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickEdit.clearFocus();
                List<String> list = new ArrayList<>();
                // Heights run from 50 to 200 inclusive, giving 151 entries; position 110 in this
                // list holds "160".
                for (int i = 50;i<=200;i++) {
                    list.add(i+"");
                }
                DialogUtils.showDialogPicker1(PersonalInformationActivity.this, 110, "选择身高", list, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String value) {
                        heightTxt.setText( value);
                    }
                });
            }
        });
        weightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickEdit.clearFocus();
                List<String> list = new ArrayList<>();
                // Weights run from 1 to 200 inclusive; because the list starts at 1, position 49
                // holds "50".
                for (int i = 1;i<=200;i++) {
                    list.add(i+"");
                }
                DialogUtils.showDialogPicker1(PersonalInformationActivity.this, 49, "选择体重", list, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String value) {
                        weightTxt.setText( value);
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        // This uses userDataBean and the views assigned in initView, so it depends on initView
        // having run first. Each field is filled only when its cached value is non-empty, and
        // otherwise keeps the layout default. A cached gender of "1" shows 男, and any other
        // non-empty value shows 女.
        if (!CommonUtils.isEmpty(userDataBean.getHeight())) {
            heightTxt.setText(userDataBean.getHeight()+"");
        }
        if (!CommonUtils.isEmpty(userDataBean.getGender())) {
            genderTxt.setText(userDataBean.getGender().equals("1")?"男" : "女");
        }
        if (!CommonUtils.isEmpty(userDataBean.getWeight())) {
            weightTxt.setText(userDataBean.getWeight()+"");
        }
        if (!CommonUtils.isEmpty(userDataBean.getBirthday())) {
            birthdayTxt.setText(userDataBean.getBirthday()+"");
        }
        if (!CommonUtils.isEmpty(userDataBean.getNickname())) {
            nickEdit.setText(userDataBean.getNickname()+"");
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_personal;
    }
}
