/*
 * Lets the user pick one of three modes, closed-loop, professional or finger-blood, from a list,
 * and saves the choice. The chosen mode is held in model, which starts from the stored modekind.
 * Tapping a row sets model to the row's position plus one, and initData rebuilds the rows so the
 * one matching model is highlighted. The change button either opens the basic infusion settings
 * first, when mode 1 has no infusion config, or stores the mode locally, sends it with
 * saveModeKind and closes the screen from its success callback.
 */
package xin.yue.ailslet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.basicconfig.InfusionSettingBasicActivity;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.ModeBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.ImgLoad;
import xin.yue.ailslet.util.MMKUtils;

public class MyConfigActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private MyQuickAdapter myQuickAdapter;
    private TextView changeTxt;
    private List<ModeBean> mData = new ArrayList<>();
    /**
     * 0 when no user data is stored, so no row is highlighted until one is tapped.
     */
    private int model = 0;
    private UserDataBean userDataBean;

    @Override
    protected void initView() {
        setTitleStr("我的配置");
        setTitleVisible(View.VISIBLE);
        userDataBean = MMKUtils.getUserdata();
        if (userDataBean!=null){
            model = userDataBean.getModekind();
        }
        changeTxt = findViewById(R.id.changeTxt);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        myQuickAdapter = new MyQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);

        changeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without stored user data there is nothing to save the mode to.
                if (userDataBean == null) {
                    return;
                }
                // Mode 1 without an infusion config opens InfusionSettingBasicActivity with type
                // "MyConfig" instead of saving; on this path the mode is not stored.
                if (model ==1&&(userDataBean.getModeconf()==null||userDataBean.getModeconf().getInfusion()==null)){
                    Intent intent =new Intent(mContext, InfusionSettingBasicActivity.class);
                    intent.putExtra("type","MyConfig");
                    startActivity(intent);
                }else{
                    // Stored locally before the request is sent; finish runs only from onSuccess,
                    // so the screen stays open otherwise.
                    userDataBean.setModekind(model);
                    MMKUtils.setUserData(userDataBean);
                    new InterfaceMode(mContext).saveModeKind(""+userDataBean.getModekind(), new StringCallback() {
                        @Override
                        protected void onSuccess(String body) {
                            finish();
                        }
                    });
                }

            }
        });

    }

    @Override
    protected void initData() {
        // Rebuilt from scratch each time, so only the row whose mode number equals model has
        // isStyle set. For example, model 2 highlights only the second row.
        mData.clear();
        mData.add(new ModeBean("闭环模式","动态+泵结合使用，实时查看血糖状态 并自动给药",R.mipmap.icon_bihuan,model==1));
        mData.add(new ModeBean("专业模式","功能全面，支持连接动态和指血设备",R.mipmap.icon_zhuanye,model==2));
        mData.add(new ModeBean("指血模式","专为指血用户打造的模式，统计分析 不在话下",R.mipmap.icon_zhixue,model==3));
        myQuickAdapter.notifyDataSetChanged();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_myconfig;
    }

    public class MyQuickAdapter extends QuickAdapter<ModeBean> {

        public MyQuickAdapter(List<ModeBean> data) {
            super(data);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_config;
        }

        @Override
        public void convert(final VH holder, ModeBean item, final int position) {
            View itemLayout = holder.getView(R.id.itemLayout);
            TextView title = holder.getView(R.id.titleTxt);
            TextView contentTxt = holder.getView(R.id.contentTxt);
            ImageView icon =holder.getView(R.id.iconImg);
            ImgLoad.LoadImgpic(item.getIcon(),icon);
            contentTxt.setText(item.getContent());

            title.setText(item.getTitle());

            // Both branches set the background and both text colours, so a recycled row never
            // keeps the previous item's style.
            if (item.isStyle()){
               itemLayout.setBackgroundResource(R.drawable.bg_68be83_7);
               title.setTextColor(getResources().getColor(R.color.white));
               contentTxt.setTextColor(getResources().getColor(R.color.white));
            }else{
                itemLayout.setBackgroundResource(R.drawable.bg_efefef_7);
                title.setTextColor(getResources().getColor(R.color.text6));
                contentTxt.setTextColor(getResources().getColor(R.color.text6));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 (mode 1) needs moderange "1", which no stored user data can give.
                    // Otherwise model = position + 1, so position 2 selects mode 3.
                    if ((userDataBean == null || !userDataBean.getModerange().equals("1"))&&position==0){
                        ToastUtils.s(mContext,"闭环模式-没有权限");
                    }else{
                        model = position+1;
                        initData();
                    }
                }
            });
        }
    }
}
