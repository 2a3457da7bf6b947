/*
 * Edits the user's profile: avatar, nickname, gender, birthday, height and weight. initView loads
 * the cached UserDataBean and wires each row to a dialog that writes its choice straight into that
 * row's TextView. initData then runs upView, which fills the rows from the bean, so the bean must
 * be loaded before initData. Tapping the avatar opens the gallery with request code 188; the
 * chosen image's compressed file is uploaded and the returned address replaces the avatar in the
 * bean. The save action reads the five TextViews, confirms with a dialog and sends them with the
 * avatar through InterfaceMode.saveInfo. It writes the bean back to MMKUtils only on success.
 */
package xin.yue.ailslet.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.dialog.DialogMaker;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.mode.ModelInterface;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.ImgLoad;
import xin.yue.ailslet.util.MMKUtils;
import com.zenlator.library.ThreadUtil;

public class UserInfoActivity extends BaseActivity {

    private ImageView headImg;
    private View headLayout;
    private View nicknameView;
    private View genderView;
    private View birthdayView;
    private View heightView;
    private View weightView;
    private TextView birthdayTxt;
    private TextView heightTxt;
    private TextView weightTxt;
    private TextView genderTxt;
    private TextView nicknameTxt;

    /**
     * Loaded from MMKUtils at the start of initView. It is updated in memory by the avatar upload
     * and by a successful save, and written back to storage only in the save callback.
     */
    private UserDataBean userDataBean;

    @Override
    protected void initView() {
        userDataBean = MMKUtils.getUserdata();

        setTitleStr("个人资料");
        setTitleVisible(View.VISIBLE);
        // The listener is set before the TextViews are looked up further down. It reads them only
        // when clicked, by which time they are assigned.
        setRightTitleListener("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String nickname = nicknameTxt.getText().toString();
                final String gender = genderTxt.getText().toString();
                final String birthday = birthdayTxt.getText().toString();
                final String height = heightTxt.getText().toString();
                final String weight = weightTxt.getText().toString();

                // A field still showing "-" has never been set, either from cached data in upView
                // or from a dialog, so saving stops at the first such field with a toast.
                if (nickname.equals("-")) {
                    ToastUtils.s(mContext,"请输入昵称");
                    return;
                }

                if (gender.equals("-")) {
                    ToastUtils.s(mContext,"请选择性别");
                    return;
                }

                if (birthday.equals("-")) {
                    ToastUtils.s(mContext,"请选择出生日期");
                    return;
                }

                if (height.equals("-")) {
                    ToastUtils.s(mContext,"请选择身高");
                    return;
                }

                if (weight.equals("-")) {
                    ToastUtils.s(mContext,"请选体重");
                    return;
                }

                DialogUtils.showDialogTips(UserInfoActivity.this, "确定保存个人信息？", "", "", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        InterfaceMode interfaceMode= new InterfaceMode(mContext) ;
                        // Gender is sent as "1" for 男 and "2" for anything else. This mirrors
                        // upView, which shows 男 only for "1".
                        interfaceMode.saveInfo(userDataBean.getAvatar(), nickname, gender.equals("男") ? "1" : "2",
                                birthday,height,weight, new StringCallback() {
                                    @Override
                                    protected void onSuccess(String res) {
                                        // The bean is updated with the same gender mapping used in
                                        // the request, so the cached copy matches what the server
                                        // was sent.
                                        userDataBean.setNickname(nickname);
                                        userDataBean.setGender(gender.equals("男") ? "1" : "2");
                                        userDataBean.setBirthday(birthday);
                                        userDataBean.setHeight(height);
                                        userDataBean.setWeight(weight);
                                        MMKUtils.setUserData(userDataBean);
                                        ToastUtils.s(mContext,"保存成功");
                                        finish();
                                    }
                                });
                    }
                });
            }
        });

        headImg = findViewById(R.id.headImg);
        nicknameView = findViewById(R.id.nicknameView);
        genderView = findViewById(R.id.genderView);
        birthdayView = findViewById(R.id.birthdayView);
        heightView = findViewById(R.id.heightView);
        weightView = findViewById(R.id.weightView);
        birthdayTxt = findViewById(R.id.birthdayTxt);
        heightTxt = findViewById(R.id.heightTxt);
        weightTxt = findViewById(R.id.weightTxt);
        genderTxt = findViewById(R.id.genderTxt);
        nicknameTxt = findViewById(R.id.nicknameTxt);

        headLayout = findViewById(R.id.headLayout);
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 188 must match the check in onActivityResult, or the picked image
                // is ignored.
                ImgLoad.getGalleryTailoring(UserInfoActivity.this, true, true, 188);
            }
        });

        nicknameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickname = nicknameTxt.getText().toString();
                DialogUtils.showDialogBottom(UserInfoActivity.this, 1, "请输入昵称", "昵称",
                        nickname.equals("-") || nickname.equals("请输入")? null : nickname, new DialogUtils.OnEditViewClickListener() {
                            @Override
                            public void onClick(String text, Dialog alert) {
                                nicknameTxt.setText(text);
                                alert.dismiss();
                            }
                        });
            }
        });
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> gender = new ArrayList<>();
                gender.add("男");
                gender.add("女");
                // Gender choices are 男 and 女, in that order. The text picked is what the save
                // action later maps to "1" or "2".
                DialogUtils.showDialogPicker1(UserInfoActivity.this, 0, "选择性别",
                        gender, new DialogUtils.OnEditClickListener() {
                            @Override
                            public void onClick(String text) {
                                genderTxt.setText(text);
                            }
                        });
            }
        });
        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showDialogPickerDate(UserInfoActivity.this, "选择出生日期", 3,
                        new DialogUtils.OnEditClickListener() {
                            @Override
                            public void onClick(String text) {
                                birthdayTxt.setText(text);
                            }
                        });
            }
        });
        heightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> height = new ArrayList<>();
                // Heights run from 50 to 200 inclusive, 151 entries. Entry 110 in the list is 160,
                // because the values start at 50.
                for (int i = 50; i <= 200; i++) {
                    height.add(i + "");
                }
                DialogUtils.showDialogPicker1(UserInfoActivity.this, 110, "选择身高",
                        height, new DialogUtils.OnEditClickListener() {
                            @Override
                            public void onClick(String text) {
                                heightTxt.setText(text);
                            }
                        });
            }
        });
        weightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> weight = new ArrayList<>();
                // Weights run from 1 to 200 inclusive. Entry 49 in the list is 50, because the
                // values start at 1.
                for (int i = 1; i <= 200; i++) {
                    weight.add(i + "");
                }
                DialogUtils.showDialogPicker1(UserInfoActivity.this, 49, "选择体重",
                        weight, new DialogUtils.OnEditClickListener() {
                            @Override
                            public void onClick(String text) {
                                weightTxt.setText(text);
                            }
                        });

            }
        });
    }

    @Override
    protected void initData() {
        upView();
    }

    /**
     * Only non-empty cached values replace the layout text, so an empty field keeps whatever the
     * layout shows, such as "-", and the save check then asks for it.
     */
    private void upView() {
        if(!CommonUtils.isEmpty(userDataBean.getHeight())){
            heightTxt.setText(userDataBean.getHeight()+"");
        }
        if(!CommonUtils.isEmpty(userDataBean.getGender())){
            genderTxt.setText(userDataBean.getGender().equals("1") ? "男" : "女");
        }
        if(!CommonUtils.isEmpty(userDataBean.getWeight())){
            weightTxt.setText(userDataBean.getWeight()+"");
        }
        if(!CommonUtils.isEmpty(userDataBean.getBirthday())){
            birthdayTxt.setText(userDataBean.getBirthday()+"");
        }
        if(!CommonUtils.isEmpty(userDataBean.getNickname())){
            nicknameTxt.setText(userDataBean.getNickname()+"");
        }

        // The avatar is loaded as a circular image whether or not the cached value is empty.
        ImgLoad.LoadImgCirclePic(userDataBean.getAvatar(), headImg);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_basicdata;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 188) {
            if (resultCode == RESULT_OK) {
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Only the first selected item is used, and its compressed path is what gets
                // uploaded.
                String imgPath = selectList.get(0).getCompressPath();
                Log.e("akuy_ImgPath", imgPath);
                upLoadFile(imgPath);
            }
        }
    }

    /**
     * Shows a progress dialog until the upload callback returns. The new avatar reaches the server
     * only with the next save, and local storage only when that save succeeds.
     */
    private void upLoadFile(String filePath) {
        DialogMaker.showProgressDialog(mContext);
        File file = new File(filePath);
        InterfaceMode interfaceMode = new InterfaceMode(null);
        interfaceMode.upLoadFile(file, new ModelInterface<String>() {
            @Override
            public void refreshData(int errcode, String mcontent) {
                DialogMaker.dismissProgressDialog();
                // An errcode of 0 shows the returned text as a toast. Any other code treats the
                // returned text as the new avatar address.
                if (errcode == 0) {
                    ToastUtils.s(mContext, mcontent);
                } else {
                    userDataBean.setAvatar(mcontent);
                    // The circular image reload is posted to the main thread, because it touches
                    // headImg from the upload callback.
                    ThreadUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            ImgLoad.LoadImgCirclePic(userDataBean.getAvatar(), headImg);
                        }
                    });
                }
            }
        });
    }

}
