/*
 * Lists today's carbohydrate entries and lets a long press delete one. initData asks
 * InterfaceMode.getBehaviorCwaterList for a range that starts and ends on today's date. It loads
 * the JSON array into the shared mData list that the adapter reads. Each row decodes the entry's
 * own data string into a CWaterBean to show its duration and amount. A confirmed delete removes
 * the entry on the server, in ApsUtil and in mData, in that order.
 */
package xin.yue.ailslet.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.BehaviorBean;
import xin.yue.ailslet.bean.CWaterBean;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.ApsUtil;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.TimeUtils;

public class CwaterListActivity extends BaseActivity{

    /**
     * This single list instance is handed to the adapter. Refreshes must change it in place with
     * clear and addAll, because reassigning the field would leave the adapter showing the old
     * list.
     */
    private List<BehaviorBean> mData = new ArrayList<>();
    private RecyclerView recyclerView;
    private MyQuickAdapter myQuickAdapter;

    @Override
    public int getContentView() {
        return R.layout.activity_remoteln_infusion;
    }

    @Override
    protected void initData() {
        // The same yyyy-MM-dd string is used as both range ends, so only entries for the current
        // day are requested.
        String now = TimeUtils.getNowTimeString("yyyy-MM-dd");
        new InterfaceMode(mContext).getBehaviorCwaterList(now, now, new StringCallback() {
            @Override
            protected void onSuccess(String s) {
                // An empty reply returns early and leaves whatever the list already shows.
                if (CommonUtils.isEmpty(s)) {
                    return;
                }
                ArrayList<BehaviorBean> result = GsonUtil.jsonToArrayList(s, new TypeToken<List<BehaviorBean>>() {
                }.getType());
                mData.clear();
                mData.addAll(result);
                // This relies on initView having created myQuickAdapter before the callback runs.
                myQuickAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initView() {
        setTitleStr("碳水列表");
        setTitleVisible(View.VISIBLE);
        setBaseBgRes(R.mipmap.img_addbg);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        myQuickAdapter = new MyQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);
    }

    public class MyQuickAdapter extends QuickAdapter<BehaviorBean> {
        public MyQuickAdapter(List<BehaviorBean> data) {
            super(data);
        }

        @Override
        public void convert(VH holder, BehaviorBean data, final int position) {
            TextView contentTxt = holder.getView(R.id.contentTxt);

            // The entry's data field holds JSON that is decoded again every time the row is bound.
            // It is not cached.
            CWaterBean cWaterBean = GsonUtil.getModel(data.getData(), CWaterBean.class);
            // For example, a duration of 3 and a total of 45 give the lines "吸收时长：3h" and
            // "碳水量：45g" under the entry's time.
            contentTxt.setText("时间：" + data.getTime() + "\n吸收时长：" + cWaterBean.getDuration() + "h" + "\n碳水量：" + cWaterBean.getTotal() + "g");
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    DialogUtils.showDialogTips(CwaterListActivity.this, "确定删除当前项？", "", "",
                            new DialogUtils.OnClickListener() {
                                @Override
                                public void onClick() {
                                    // Removes the entry on the server, then from ApsUtil's local
                                    // data by its time, then from the list. The entry itself is
                                    // removed, not its bind-time position, which an earlier reply
                                    // may have shifted.
                                    new InterfaceMode(mContext).deteleBehaviorList(data.getType(), data.getId(), new StringCallback() {
                                        @Override
                                        protected void onSuccess(String s) {
                                            // ApsUtil's local copy is matched by the entry's time
                                            // string, not by its server id.
                                            ApsUtil.deleteCwData(data.getTime());
                                            mData.remove(data);
                                            myQuickAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                    );
                    // Returning false leaves the long click unconsumed. The confirmation dialog
                    // has already been shown by this point.
                    return false;
                }
            });
        }

        @Override
        public int getLayoutId(int viewType) {
            // Every row, whatever its view type, uses the same item_sz layout with its single
            // contentTxt view.
            return R.layout.item_sz;
        }
    }
}
