/*
 * Collects one or more oral-medicine entries (each a name plus a usage), one medication time, an
 * optional note and an optional photo, and submits them together in a single addDrugs request. The
 * list mData belongs to the activity and is shared with the inner adapter. Rows are added or
 * removed through each row's icon, and each row is edited through bottom dialogs that write
 * straight back into its DrugsBean. A picked photo is uploaded at once, and the returned string is
 * kept in imgurl so the submit handler can attach it to every request item.
 */
package xin.yue.ailslet.activity.addrecord;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.DrugsBean;
import xin.yue.ailslet.bean.DrugsRequestBean;
import xin.yue.ailslet.dialog.DialogMaker;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.mode.ModelInterface;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.ImgLoad;
import com.zenlator.library.ThreadUtil;

/**
 * Des: 添加口服药信息
 */
public class AddOralMedicineActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private List<DrugsBean> mData = new ArrayList<>();
    private MyQuickAdapter myQuickAdapter;

    private ImageView addImg;
    private EditText beizhuEdit;
    private TextView timeTxt;
    private TextView quedingTxt;
    private TextView cancelTxt;

    @Override
    protected void initView() {
        setTitleStr("添加口服药信息");
        setTitleVisible(View.VISIBLE);
        setBaseBgRes(R.mipmap.img_addbg);

        addImg = findViewById(R.id.addImg);
        beizhuEdit = findViewById(R.id.beizhuEdit);
        timeTxt = findViewById(R.id.timeTxt);
        quedingTxt = findViewById(R.id.quedingTxt);
        cancelTxt = findViewById(R.id.cancelTxt);
        recyclerView = findViewById(R.id.recyclerView);
        //设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // Seeds one blank row so the list starts with a row at position 0, whose icon is the only
        // way to add more rows.
        mData.add(new DrugsBean("",""));

        myQuickAdapter = new MyQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);

        onclick();
    }

    @Override
    protected void initData() {

    }

    private void onclick(){
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 188 must match the check in onActivityResult, which is what starts
                // the upload.
                ImgLoad.getGalleryTailoring(AddOralMedicineActivity.this, false,true,188);
            }
        });
        timeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogPickerDate(AddOralMedicineActivity.this, "用药时间", 2, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        // Replacing the text is also what lets submission pass, since the submit
                        // check rejects the time while it still reads 请选择.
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
                String beizhuStr = beizhuEdit.getText().toString().trim();
                // The time is validated first, so with no time picked the drug rows are never
                // examined.
                if(timeTxtStr.equals("请选择")){
                    ToastUtils.s(mContext,"请选择用药时间");
                    return;
                }
                List<DrugsRequestBean> drugs = new ArrayList<>();
                // Rows missing either a name or a usage are skipped silently rather than rejected;
                // for example rows (A, 1 tablet), (B, empty) and (empty, empty) yield one request
                // item.
                for (DrugsBean drugsBean : mData) {
                    if(drugsBean.getDrugs() != null && !drugsBean.getDrugs().equals("") && drugsBean.getUsage() != null && !drugsBean.getUsage().equals("")){
                        // Each kept row becomes its own request item, and the same photo URL, note
                        // and time are copied into every item, so three filled rows send imgurl
                        // three times.
                        drugs.add(new DrugsRequestBean(imgurl,beizhuStr,drugsBean.getDrugs(),drugsBean.getUsage(),timeTxtStr));
                    }
                }
                // Reached when every row is blank or half filled, including when only the
                // untouched seed row exists.
                if(drugs.size() <= 0){
                    ToastUtils.s(mContext,"请添加药品名称及用量");
                    return;
                }
                new InterfaceMode(mContext).addDrugs(drugs, new StringCallback() {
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
        // Only a confirmed result for request code 188 is handled; anything else just goes to the
        // superclass.
        if (requestCode == 188 && resultCode == RESULT_OK) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            // Only the first selected item is used, and its compressed path is uploaded rather
            // than the original file.
            String ImgPath=list.get(0).getCompressPath();
            Log.e("akuy_ImgPath", ImgPath);
            upLoadFile(ImgPath);
        }
    }

    /**
     * Shows a progress dialog and uploads the file; code 0 is treated as failure and the returned
     * data is shown as a toast, while any other code stores data as the image URL and loads it
     * into addImg through runOnMain so the view is touched on the main thread.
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
     * Holds the uploaded image URL; it stays empty until an upload succeeds, so a record saved
     * without a photo sends an empty string.
     */
    private String imgurl = "";
    /**
     * 适配器
     */
    public class MyQuickAdapter extends QuickAdapter<DrugsBean> {

        /**
         * Wraps the activity's own mData list, so changes made to mData followed by
         * notifyDataSetChanged appear in the list.
         */
        public MyQuickAdapter(List<DrugsBean> data) {
            super(data);
        }

        @Override
        public void convert(VH holder, DrugsBean item, final int position) {
            TextView nameTxt = holder.getView(R.id.nameTxt);
            TextView usageTxt = holder.getView(R.id.usageTxt);
            ImageView addImg = holder.getView(R.id.addImg);
            nameTxt.setText(item.getDrugs());
            usageTxt.setText(item.getUsage());

            // Row 0 always shows the add icon and every other row a remove icon, so the first row
            // can never be removed and the list keeps at least one row.
            if (position == 0){
                ImgLoad.LoadImgpic(R.mipmap.icon_add2,addImg);
            }else {
                ImgLoad.LoadImgpic(R.mipmap.icon_jian,addImg);
            }
            addImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0){
                        // New rows are appended blank at the end; with two rows, tapping row 0's
                        // icon gives three, the new one at position 2.
                        mData.add(new DrugsBean("",""));
                        MyQuickAdapter.this.notifyDataSetChanged();
                    }else {
                        // Removes by the position captured when this row was bound, then rebinds
                        // every row so later rows get their new positions.
                        mData.remove(position);
                        MyQuickAdapter.this.notifyDataSetChanged();
                    }
                }
            });

            nameTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String s = nameTxt.getText().toString();
                    // An empty current name is passed as null so the dialog opens without
                    // prefilled text; otherwise the existing name is offered for editing.
                    DialogUtils.showDialogBottom(AddOralMedicineActivity.this, 1, "请输入药品名称", "名称", s.equals("")?null:s, new DialogUtils.OnEditViewClickListener() {
                        @Override
                        public void onClick(String content, Dialog dialog) {
                            nameTxt.setText(content);
                            // Writing into mData, not only into the TextView, is what makes the
                            // value count, because the submit loop reads mData and never the row
                            // views.
                            mData.get(position).setDrugs(content);
                            dialog.dismiss();
                        }
                    });
                }
            });

            usageTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String s = usageTxt.getText().toString();
                    DialogUtils.showDialogBottom(AddOralMedicineActivity.this, 3, "请输入用量", "用量", s.equals("")?null:s, new DialogUtils.OnEditViewClickListener() {
                        @Override
                        public void onClick(String content, Dialog dialog) {
                            usageTxt.setText(content);
                            // The usage goes into the same DrugsBean as the name at this position,
                            // so both must be set on one row for it to be submitted.
                            mData.get(position).setUsage(content);
                            dialog.dismiss();
                        }
                    });
                }
            });

        }

        @Override
        public int getLayoutId(int viewType) {
            // Every row, whatever its view type, uses this one layout, which must contain nameTxt,
            // usageTxt and addImg.
            return R.layout.item_add_oralmedicine;
        }

    }

    @Override
    public int getContentView() {
        return R.layout.activity_addoral;
    }
}
