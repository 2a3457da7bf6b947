/*
 * First setup screen, where the user picks one of three modes. initView reads the stored mode kind
 * into model, and initData builds one card per mode, highlighting the card whose number equals
 * model. Tapping a card sets model to its position plus one and rebuilds the list. The change
 * button stores that kind locally, sends it with saveModeKind and, on success, opens
 * PersonalInformationActivity. Back navigation is disabled, so a mode can only be left through
 * that button. initData relies on myQuickAdapter, which initView creates.
 */
package xin.yue.ailslet.activity.basicconfig;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.ModeBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.ImgLoad;
import xin.yue.ailslet.util.MMKUtils;

public class BasicConfigActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private MyQuickAdapter myQuickAdapter;
    private TextView changeTxt;
    private List<ModeBean> mData = new ArrayList<>();
    private UserDataBean userDataBean;
    /**
     * Selected mode kind: 0 means nothing chosen yet; 1, 2 and 3 match rows 0, 1 and 2 and the
     * titles used by AlgorithmConfigActivity.
     */
    private int model = 0;

    @Override
    protected void initView() {
        setTitleStr("基础配置");
        setTitleVisible(View.VISIBLE);
        setBackVisiable(View.INVISIBLE);
        userDataBean = MMKUtils.getUserdata();
        // Without stored user data, model stays 0, so no card starts highlighted.
        if (userDataBean != null) {
            model = userDataBean.getModekind();
        }
        changeTxt = findViewById(R.id.changeTxt);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        myQuickAdapter = new MyQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);
        changeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zero means no card was tapped and no kind was stored, so a prompt is shown
                // instead of saving.
                if (model != 0) {
                    // The kind is persisted locally before the request is sent, so the stored
                    // value changes even before the server replies.
                    userDataBean.setModekind(model);
                    MMKUtils.setUserData(userDataBean);
                    new InterfaceMode(mContext).saveModeKind(userDataBean.getModekind() + "", new StringCallback() {
                        @Override
                        protected void onSuccess(String s) {
                            StartActivity(PersonalInformationActivity.class);
                        }
                    });

                } else {
                    ToastUtils.s(mContext, "请选择模式");
                }
            }
        });
    }

    @Override
    protected void initData() {
        mData.clear();
        // The last argument is the highlight flag; with model 2 only the professional card gets
        // true.
        mData.add(new ModeBean("闭环模式", "动态+泵结合使用，实时查看血糖状态 并自动给药", R.mipmap.icon_bihuan, model == 1));
        mData.add(new ModeBean("专业模式", "功能全面，支持连接动态和指血设备", R.mipmap.icon_zhuanye, model == 2));
        mData.add(new ModeBean("指血模式", "专为指血用户打造的模式，统计分析 不在话下", R.mipmap.icon_zhixue, model == 3));
        myQuickAdapter.notifyDataSetChanged();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_baseconfig;
    }

    /**
     * Left empty so the system back key does nothing on this screen, matching the hidden back
     * button.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Renders each ModeBean as a card and feeds taps back into the outer model field.
     */
    public class MyQuickAdapter extends QuickAdapter<ModeBean> {

        public MyQuickAdapter(List<ModeBean> mData) {
            super(mData);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_config;
        }

        @Override
        public void convert(VH holder, ModeBean data, int position) {
            View itemLayout = holder.getView(R.id.itemLayout);
            TextView titleTxt = holder.getView(R.id.titleTxt);
            TextView contentTxt = holder.getView(R.id.contentTxt);
            ImageView iconImg = holder.getView(R.id.iconImg);
            ImgLoad.LoadImgpic(data.getIcon(), iconImg);
            contentTxt.setText(data.getContent());
            titleTxt.setText(data.getTitle());
            // Highlighted cards get the green background and white text; the rest get the grey
            // background and text6 colour.
            if (data.isStyle()) {
                itemLayout.setBackgroundResource(R.drawable.bg_68be83_7);
                titleTxt.setTextColor(getResources().getColor(R.color.white));
                contentTxt.setTextColor(getResources().getColor(R.color.white));
            } else {
                itemLayout.setBackgroundResource(R.drawable.bg_efefef_7);
                titleTxt.setTextColor(getResources().getColor(R.color.text6));
                contentTxt.setTextColor(getResources().getColor(R.color.text6));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unless moderange is exactly "1", a tap on the first card (closed-loop) is
                    // refused with a toast and model stays unchanged.
                    if (!userDataBean.getModerange().equals("1")) {
                        if (position == 0) {
                            ToastUtils.s(mContext, "闭环模式-没有权限");
                            return;
                        }
                    }
                    // Example: tapping the second card (position 1) sets model to 2, and initData
                    // rebuilds all three beans so only that card is highlighted.
                    model = position + 1;
                    initData();
                }
            });

        }
    }
}
