/*
 * Lists three device slots taken from the locally stored user data, and lets the user open a slot
 * for binding or start a dressing change. initData turns each stored device string into a row, or
 * adds a placeholder row when the slot is empty. It runs again on every resume, so the list shows
 * what other screens have saved. The adapter draws each row as bound or unbound from its state,
 * and shows the change button only for a bound row whose type is 2. Tapping a row sends the whole
 * row to BindingDeviceActivity.
 */
package xin.yue.ailslet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.DeviceBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.PumpUtil;

public class IntelligentHardwareActivity extends BaseActivity {
    private UserDataBean userDataBean;
    private RecyclerView recyclerView;
    private DeviceMyQuickAdapter myQuickAdapter;
    /**
     * Shared with the adapter. After initData it holds exactly three rows, in slot order 1, 2, 3.
     */
    private List<DeviceBean> mData = new ArrayList<>();

    @Override
    protected void initView() {
        setTitleStr("智能硬件");
        setTitleVisible(View.VISIBLE);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        myQuickAdapter = new DeviceMyQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);
    }

    @Override
    protected void initData() {
        userDataBean = MMKUtils.getUserdata();
        String device1 = userDataBean.getDevice1();
        String device2 = userDataBean.getDevice2();
        String device3 = userDataBean.getDevice3();
        // Clearing first keeps the count at three when onResume loads the rows again.
        mData.clear();
        if (device1 != null && !device1.equals("")) {
            // The string must split on "_" into at least three parts, because indexes 0 to 2 are
            // read. String.split drops trailing empty parts, so "a_b_" gives only two parts.
            // "x_y_z" gives deviceStr = [x, y, z].
            String[] deviceStr = device1.split("_");
            mData.add(new DeviceBean(1, 2, deviceStr[0], deviceStr[1], deviceStr[2]));
        } else {
            // Placeholder row with "-" in all three text fields. It is built with 1 as its second
            // argument, and convert draws getState() == 1 as unbound.
            mData.add(new DeviceBean(1, 1, "-", "-", "-"));
        }

        if (device2 != null && !device2.equals("")) {
            String[] deviceStr = device2.split("_");
            mData.add(new DeviceBean(2, 2, deviceStr[0], deviceStr[1], deviceStr[2]));
        } else {
            mData.add(new DeviceBean(2, 1, "-", "-", "-"));
        }

        if (device3 != null && !device3.equals("")) {
            String[] deviceStr = device3.split("_");
            mData.add(new DeviceBean(3, 2, deviceStr[0], deviceStr[1], deviceStr[2]));
        } else {
            mData.add(new DeviceBean(3, 1, "-", "-", "-"));
        }
        myQuickAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the rows each time the screen returns to the front, for example after coming
        // back from BindingDeviceActivity.
        initData();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_intelligenthardware;
    }

    public class DeviceMyQuickAdapter extends QuickAdapter<DeviceBean> {

        public DeviceMyQuickAdapter(List<DeviceBean> list) {
            super(list);
        }

        @Override
        public void convert(VH holder, DeviceBean data, int position) {
            TextView changeTxt = holder.getView(R.id.changeTxt);
            TextView bindTypeTxt = holder.getView(R.id.bindTypeTxt);
            ImageView deviceImg = holder.getView(R.id.deviceImg);
            TextView deviceNameTxt = holder.getView(R.id.deviceNameTxt);
            TextView bindTxt = holder.getView(R.id.bindTxt);
            TextView deviceBrandTxt = holder.getView(R.id.deviceBrandTxt);
            TextView brandNameTxt = holder.getView(R.id.brandNameTxt);
            TextView deviceModelTxt = holder.getView(R.id.deviceModelTxt);
            TextView modelNameTxt = holder.getView(R.id.modelNameTxt);
            TextView bindTimeTxt = holder.getView(R.id.bindTimeTxt);


            deviceImg.setImageResource(data.getIcon());
            // Any state other than 1 is drawn as bound, not only 2.
            if (data.getState() == 1) {
                bindTxt.setText("绑定设备");
                bindTxt.setBackgroundResource(R.drawable.bg_68be83_7);
                bindTypeTxt.setText("未绑定");
                bindTypeTxt.setBackgroundResource(R.drawable.bg_bind2);
            } else {
                bindTxt.setText("断开绑定");
                bindTxt.setBackgroundResource(R.drawable.bg_bind3);
                bindTypeTxt.setText("已绑定");
                bindTypeTxt.setBackgroundResource(R.drawable.bg_bind1);
            }

            //换药
            if (data.getType() == 2 && data.getState() == 2) {
                changeTxt.setVisibility(View.VISIBLE);
            } else {
                changeTxt.setVisibility(View.GONE);
            }
            // Row views are recycled, so listeners are set again on every bind. Otherwise a view
            // would keep the handler of the row it showed before.
            changeTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.showDialogTips(IntelligentHardwareActivity.this, "是否确定换药？", "取消", "确定", new DialogUtils.OnClickListener() {
                        @Override
                        public void onClick() {
                            // The pump is told to rewind only after the user confirms, and before
                            // the dressing change screen opens.
                            PumpUtil.getInstance(IntelligentHardwareActivity.this).setRewinding();
                            StartActivity(DressingChangeActivity.class);
                        }
                    });
                }
            });

            deviceNameTxt.setText(data.getDeviceName());
            deviceBrandTxt.setText(data.getDeviceBrand());
            brandNameTxt.setText(data.getBrandName());
            deviceModelTxt.setText(data.getDeviceModel());
            modelNameTxt.setText(data.getModelName());
            bindTimeTxt.setText(data.getBindTime());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BindingDeviceActivity.class);
                    // An object passed to putExtra must be Serializable or Parcelable, so
                    // DeviceBean must be one of them. The target screen gets the row under the key
                    // "data".
                    intent.putExtra("data", data);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_devices;
        }
    }
}
