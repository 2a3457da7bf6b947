/*
 * Records one exercise entry: type, time, exercise duration, effect duration, note and an optional
 * photo, all sent in one addSport call. initData requests the sport categories into mDataKind, and
 * the type picker is built from their names, so the picker only offers choices after that response
 * has arrived. Picking a photo opens the gallery with request code 188; onActivityResult uploads
 * the compressed file, and upLoadFile stores the returned string in imgurl for the submit call.
 * Submission checks four fields in order and closes the screen on success.
 */
package xin.yue.ailslet.activity.addrecord;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.bean.SportKindBean;
import xin.yue.ailslet.dialog.DialogMaker;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.mode.ModelInterface;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.ImgLoad;
import com.zenlator.library.ThreadUtil;

/**
 * Des: 添加运动信息
 */
public class AddSportActivity extends BaseActivity {

    private ImageView addImg;
    private EditText beizhuEdit;
    private TextView timeTxt;
    private TextView typeTxt;
    private EditText ydLongEdit;
    private EditText yxLongEdit;
    private TextView quedingTxt;
    private TextView cancelTxt;

    @Override
    protected void initView() {
        setTitleStr("添加运动信息");
        setTitleVisible(View.VISIBLE);
        setBaseBgRes(R.mipmap.img_addbg);

        addImg = findViewById(R.id.addImg);
        beizhuEdit = findViewById(R.id.beizhuEdit);
        yxLongEdit = findViewById(R.id.yxLongEdit);
        ydLongEdit = findViewById(R.id.ydLongEdit);
        typeTxt = findViewById(R.id.typeTxt);
        timeTxt = findViewById(R.id.timeTxt);
        quedingTxt = findViewById(R.id.quedingTxt);
        cancelTxt = findViewById(R.id.cancelTxt);

        onclick();
    }

    @Override
    protected void initData() {
        getSportKind();
    }

    /**
     * Stays empty until the getSportKind response arrives; the type handler checks its size and
     * shows a toast instead of opening an empty picker.
     */
    private List<SportKindBean> mDataKind = new ArrayList<>();

    private void getSportKind() {
        new InterfaceMode(mContext).getSportKind(new StringCallback() {
            @Override
            protected void onSuccess(String response) {
                // An empty body or [{}] is taken to mean there are no categories and a toast is
                // shown, but parsing below still runs afterwards.
                if(response.equals("") || response.equals("[{}]")){
                    ToastUtils.s(mContext,"暂无运动分类");
                }
                ArrayList<SportKindBean> sportKindBeans = GsonUtil.jsonToArrayList(response, new TypeToken<List<SportKindBean>>(){}.getType());
                // Entries are appended, so each call to getSportKind adds to what is already
                // there; here it is called once, from initData.
                mDataKind.addAll(sportKindBeans);
            }
        });
    }

    private void onclick(){

        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImgLoad.getGalleryTailoring(AddSportActivity.this, false,true,188);
            }
        });

        typeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDataKind.size() == 0){
                    ToastUtils.s(mContext,"暂无运动分类");
                    return;
                }
                // The names keep the order of mDataKind, and only the chosen name text is stored
                // in typeTxt, which is what gets sent as the type.
                List<String> strings = new ArrayList<>();
                for (SportKindBean sportKindBean : mDataKind) {
                    strings.add(sportKindBean.getName());
                }
                DialogUtils.showDialogPicker1(AddSportActivity.this, 0, "运动类型", strings, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        typeTxt.setText(content);
                    }
                });
            }
        });
        timeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogPickerDate(AddSportActivity.this, "运动时间", 2, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        timeTxt.setText(content);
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
                String timeTxtStr = timeTxt.getText().toString();
                String typeTxtStr = typeTxt.getText().toString();
                String beizhuStr = beizhuEdit.getText().toString().trim();
                String ydLongEditStr = ydLongEdit.getText().toString().trim();
                String yxLongEditStr = yxLongEdit.getText().toString().trim();
                // Checks run in the order time, type, exercise duration, effect duration, and the
                // first failure stops; with both time and type unpicked only the time message
                // appears.
                if(timeTxtStr.equals("请选择")){
                    ToastUtils.s(mContext,"请选择运动时间");
                    return;
                }
                if(typeTxtStr.equals("请选择")){
                    ToastUtils.s(mContext,"请选择运动类型");
                    return;
                }
                // Durations are checked only for being non-empty after trimming and are passed on
                // as text.
                if(ydLongEditStr.equals("")){
                    ToastUtils.s(mContext,"请输入运动时长");
                    return;
                }
                if(yxLongEditStr.equals("")){
                    ToastUtils.s(mContext,"请输入影响时长");
                    return;
                }
                // Arguments go in the order exercise duration, image URL, effect duration, note,
                // time, type; imgurl is empty if no photo was uploaded.
                new InterfaceMode(mContext).addSport(ydLongEditStr, imgurl, yxLongEditStr, beizhuStr, timeTxtStr, typeTxtStr, new StringCallback() {
                    @Override
                    protected void onSuccess(String response) {
                        ToastUtils.s(mContext,"添加成功");
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result for request code 188, the code used by the addImg handler, is
        // handled.
        if (requestCode == 188 && resultCode == RESULT_OK) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            String ImgPath=list.get(0).getCompressPath();
            Log.e("akuy_ImgPath", ImgPath);
            upLoadFile(ImgPath);
        }
    }

    /**
     * Shows a progress dialog and uploads the file; code 0 shows data as a toast, any other code
     * keeps data as the image URL and shows it in addImg on the main thread.
     */
    private void upLoadFile(String path){
        DialogMaker.showProgressDialog(mContext);
        File file = new File(path);
        new InterfaceMode(null).upLoadFile(file, new ModelInterface<String>() {
            @Override
            public void refreshData(int code, String data) {
                DialogMaker.dismissProgressDialog();
                if(code == 0){
                    ToastUtils.s(mContext,data);
                }else{
                    imgurl = data;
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

    /**
     * Empty until an upload succeeds; each later successful upload replaces it, so only the last
     * photo is sent.
     */
    private String imgurl = "";

    @Override
    public int getContentView() {
        // The layout must contain every view id looked up in initView.
        return R.layout.activity_addsport;
    }
}
