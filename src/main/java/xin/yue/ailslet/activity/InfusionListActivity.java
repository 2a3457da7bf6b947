/*
 * Shows one list that combines infusion records with temporary basal rate records, loaded by two
 * server calls made one after the other. initView connects the RecyclerView to an adapter built on
 * mData. initData fills mData, starting the rate-list call from inside the infusion call's success
 * handler. Each rate entry is tagged with duration "1" so the adapter can print it in its own
 * format. The list is redrawn only once the second call has finished.
 */
package xin.yue.ailslet.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.tools.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.BaseRateBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.okhttp.callback.StringErrorCallback;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.GsonUtil;

public class InfusionListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MyQuickAdapter myQuickAdapter;
    /**
     * The adapter holds this same list instance, so it is always changed in place and then
     * followed by notifyDataSetChanged, never replaced.
     */
    private List<BaseRateBean> mData = new ArrayList<>();

    @Override
    protected void initView() {
        setTitleStr("输注列表");
        setTitleVisible(View.VISIBLE);
        setBaseBgRes(R.mipmap.img_addbg);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        myQuickAdapter = new MyQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);
    }

    @Override
    protected void initData() {
        new InterfaceMode(mContext).infusionList(new StringCallback() {
            @Override
            protected void onSuccess(String result) {
                // Cleared first so a repeated load starts from nothing instead of adding to the
                // rows already shown.
                mData.clear();
                if (!CommonUtils.isEmpty(result)) {
                    Type typeOf = new TypeToken<List<BaseRateBean>>() {
                    }.getType();
                    ArrayList<BaseRateBean> list = GsonUtil.jsonToArrayList(result, typeOf);
                    mData.addAll(list);
                }

                // Nesting this call puts every rate row after the infusion rows, and nothing is
                // redrawn between the two calls.
                new InterfaceMode(mContext).getFoundationrateList2(new StringErrorCallback() {
                    @Override
                    protected void onFailed(String errorMessage) {
                        ToastUtils.s(mContext, errorMessage);
                        // On failure the infusion rows already added are still shown, just without
                        // any rate rows.
                        myQuickAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onSuccess(String result) {
                        // Skips bodies that hold no usable entries: an empty string, an empty
                        // object, or an array holding only an empty object.
                        if (!result.equals("") && !result.equals("[{}]") && !result.equals("{}")) {
                            Type typeOf = new TypeToken<List<BaseRateBean>>() {
                            }.getType();
                            List<BaseRateBean> rateList = GsonUtil.jsonToArrayList(result, typeOf);
                            for (BaseRateBean bean : rateList) {
                                // Marks the entry as a rate row. convert shows the rate text in
                                // U/H only when duration is exactly "1". A null or any other value
                                // gets the infusion text in U.
                                bean.setDuration("1");
                            }
                            mData.addAll(rateList);
                        }
                        myQuickAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

    }

    @Override
    public int getContentView() {
        return R.layout.activity_remoteln_infusion;
    }

    public class MyQuickAdapter extends QuickAdapter<BaseRateBean> {

        public MyQuickAdapter(List<BaseRateBean> list) {
            super(list);
        }

        @Override
        public void convert(VH holder, BaseRateBean data, int position) {
            TextView contentTxt = holder.getView(R.id.contentTxt);
            if (data.getDuration() != null && data.getDuration().equals("1")) {
                contentTxt.setText("临时基础率设置时间：" + data.getTime() + "\n临时基础率：" + data.getValue() + "U/H");
            } else {
                contentTxt.setText("输注时间：" + data.getTime() + "\n输注量：" + data.getValue() + "U");
            }
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_sz;
        }
    }
}
