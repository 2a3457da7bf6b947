/*
 * Lists the user's glucose reports and opens the tapped one in HealthDataDetailsActivity. initView
 * binds an adapter to the mData list, and initData's response clears and refills that same list
 * before notifying the adapter, so both share one list object. Reports without an expiry time are
 * dropped, and a toast appears when the response is empty or nothing remains after filtering.
 */
package xin.yue.ailslet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.HealDataBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.GsonUtil;

public class HealthDataListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter by reference, so it must be cleared and refilled in place rather
     * than replaced by a new list.
     */
    private List<HealDataBean>mData=new ArrayList<>();
    private MyQuickAdapter myQuickAdapter;

    @Override
    protected void initView() {
        setTitleStr("健康数据");
        setTitleVisible(View.VISIBLE);
        recyclerView=findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        myQuickAdapter=new MyQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);
    }

    @Override
    protected void initData() {
        new InterfaceMode(mContext).glucometerList(new StringCallback() {
            @Override
            protected void onSuccess(String data) {
                // An empty body shows the no-data toast and leaves the current list untouched.
                if (data.equals("")||data.equals("{}")||data.equals("[{}]")){
                    ToastUtils.s(mContext,"暂无数据");
                    return;
                }
                List<HealDataBean>recordList= GsonUtil.jsonToArrayList(data,new TypeToken<List<HealDataBean>>(){}.getType());
                mData.clear();
                for (HealDataBean bean:recordList){
                    // Keeps only reports whose expiry text is non-empty; the getter is expected to
                    // return non-null text here.
                    if (!bean.getExpiretime().equals("")){
                        mData.add(bean);
                    }
                }
                if (mData.size()==0){
                    ToastUtils.s(mContext,"暂无数据");
                    return;
                }
                // Only reached when at least one report survived filtering.
                myQuickAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_healthdata;
    }

    public class MyQuickAdapter extends QuickAdapter<HealDataBean>{

        public MyQuickAdapter(List<HealDataBean> mData) {
            super(mData);
        }

        @Override
        public void convert(VH holder, final HealDataBean data, int position) {
            TextView titleTxt=holder.getView(R.id.titleTxt);
            TextView cgqnameTxt=holder.getView(R.id.cgqnameTxt);
            TextView timeTxt=holder.getView(R.id.timeTxt);
            // Titles each row with the expiry date followed by the report suffix, and shows the
            // period as start-expiry.
            titleTxt.setText(data.getExpiretime()+"健康报告");
            cgqnameTxt.setText(data.getSpec());
            timeTxt.setText(data.getStarttime()+"-"+data.getExpiretime());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext,HealthDataDetailsActivity.class);
                    // Passes the whole bean under "data", the key HealthDataDetailsActivity reads
                    // back with getSerializableExtra in its initView.
                    intent.putExtra("data",data);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_health_data;
        }
    }
}
