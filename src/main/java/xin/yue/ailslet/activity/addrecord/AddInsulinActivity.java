/*
 * Form screen for an insulin record made of a dosing time, a drug name, a quantity, an optional
 * note and an optional photo. The image tap opens the picker with request code 188.
 * onActivityResult uploads the first pick's compressed file through upLoadFile. A successful
 * upload sets imgurl and shows the image in addImg. Confirm checks the time, name and quantity,
 * then sends them with the current imgurl and closes only on success.
 */
package xin.yue.ailslet.activity.addrecord;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ToastUtils;

import java.io.File;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.dialog.DialogMaker;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.mode.ModelInterface;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.ImgLoad;
import com.zenlator.library.ThreadUtil;

/**
 * 添加胰岛素信息
 */
public class AddInsulinActivity extends BaseActivity {

    private TextView quedingTxt;
    private TextView cancelTxt;
    private TextView timeTxt;
    private ImageView addImg;
    private EditText ypnameEdit;
    private EditText ypnumEdit;
    private EditText beizhuEdit;

    /**
     * Stays "" when no photo is added, and that value is still submitted. Each successful upload
     * replaces it, so only the latest image URL is kept.
     */
    private String imgurl = "";

    @Override
    protected void initView() {
        setTitleStr("添加胰岛素信息");
        setTitleVisible(View.VISIBLE);
        setBaseBgRes(R.mipmap.img_addbg);

        quedingTxt = findViewById(R.id.quedingTxt);
        cancelTxt = findViewById(R.id.cancelTxt);
        timeTxt = findViewById(R.id.timeTxt);
        addImg = findViewById(R.id.addImg);

        ypnumEdit = findViewById(R.id.ypnumEdit);

        beizhuEdit = findViewById(R.id.beizhuEdit);

        ypnameEdit = findViewById(R.id.ypnameEdit);

        onclick();
    }

    private void onclick() {

        // The request code 188 here must equal the one checked in onActivityResult, or the picked
        // image is never uploaded.
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去拍照或者相册
                ImgLoad.getGalleryTailoring(AddInsulinActivity.this, false, true, 188);
            }
        });

        timeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogPickerDate(AddInsulinActivity.this,
                        "用药时间", 2, new DialogUtils.OnEditClickListener() {
                            @Override
                            public void onClick(String s) {
                                // Confirm reads the dosing time back from timeTxt, so this text is
                                // the only store of the picked value.
                                timeTxt.setText(s);
                            }
                        });
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        quedingTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String datestr = timeTxt.getText().toString();
                String nameStr = ypnameEdit.getText().toString().trim();
                String numStr = ypnumEdit.getText().toString().trim();
                String beizhuStr = beizhuEdit.getText().toString().trim();

                // timeTxt shows "请选择" until a time is picked, so a match means none was chosen.
                // Name and quantity are trimmed, so input of only spaces counts as missing; the
                // note may be empty.
                if (datestr.equals("请选择")) {
                    ToastUtils.s(mContext, "请选择用药时间");
                    return;
                }

                if (nameStr.equals("")) {
                    ToastUtils.s(mContext, "请输入药品名称");
                    return;
                }

                // The quantity is only checked for presence and is sent as typed text, with no
                // number parsing.
                if (numStr.equals("")) {
                    ToastUtils.s(mContext, "请输入药品数量");
                    return;
                }

                // imgurl is read when confirm is tapped, so a photo whose upload has not yet
                // finished is not included. finish runs only inside onSuccess.
                new InterfaceMode(mContext).addInsulin(datestr,nameStr,
                        numStr,beizhuStr,imgurl, new StringCallback() {
                    @Override
                    protected void onSuccess(String result) {
                        ToastUtils.s(mContext, "添加成功");
                        finish();
                    }
                });

            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_addinsulin;
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍照取图/相册选择
        if (requestCode == 188) {
            if (resultCode == RESULT_OK) {
                List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                // Only the first picked image is uploaded, and it is the compressed path, not the
                // original file, that is sent.
                LocalMedia body = images.get(0);
                String path = body.getCompressPath();
                Log.e("demo_ImgPath", path);
                upLoadFile(path);
            }

        }
    }

    /**
     * 上传图片
     */
    private void upLoadFile(String pathFile){

        DialogMaker.showProgressDialog(mContext);
        File imgfile = new File(pathFile);
        new InterfaceMode(null).upLoadFile(imgfile, new ModelInterface<String>() {
            @Override
            public void refreshData(int what, String object) {
                DialogMaker.dismissProgressDialog();
                if(what ==0){
                    ToastUtils.s(mContext,object);
                }else{
                    imgurl = object;
                    ThreadUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            ImgLoad.LoadImg(imgurl,addImg);
                        }
                    });
                }
            }
        });
    }

}
