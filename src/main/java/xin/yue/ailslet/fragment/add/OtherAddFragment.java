/*
 * Shows a two-column grid of record kinds, and tapping one opens the matching add activity.
 * initView creates the adapter on mData before initData fills the list with types 3 to 7 and
 * refreshes it. Each item's icon and name come from its RecordBean, and the click handler maps the
 * type to an activity class.
 */
package xin.yue.ailslet.fragment.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.addrecord.AddCarbonWaterActivity;
import xin.yue.ailslet.activity.addrecord.AddDietActivity;
import xin.yue.ailslet.activity.addrecord.AddEmotionActivity;
import xin.yue.ailslet.activity.addrecord.AddFingertipBloodSugarActivity;
import xin.yue.ailslet.activity.addrecord.AddInsulinActivity;
import xin.yue.ailslet.activity.addrecord.AddOralMedicineActivity;
import xin.yue.ailslet.activity.addrecord.AddSportActivity;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.RecordBean;
import xin.yue.ailslet.fragment.BaseFragment;
import xin.yue.ailslet.util.ImgLoad;

public class OtherAddFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private List<RecordBean> mData = new ArrayList<>();
    private MyQuickAdapter myQuickAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(mActivity).inflate(R.layout.fragment_add2, null);
    }

    @Override
    protected void onNewCreate() {
        // initView must run first because initData calls notifyDataSetChanged on the adapter that
        // initView creates.
        initView();
        initData();
    }

    @Override
    protected void initData() {
        // The grid holds five entries, types 3 through 7, in this order.
        mData.add(new RecordBean(3));
        mData.add(new RecordBean(4));
        mData.add(new RecordBean(5));
        mData.add(new RecordBean(6));
        mData.add(new RecordBean(7));

        myQuickAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        // Two columns, so five items fill three rows and the last row has one item.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity,2));
        myQuickAdapter = new MyQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);
    }
    public class MyQuickAdapter extends QuickAdapter<RecordBean>{
        public MyQuickAdapter(List<RecordBean> data) {
            super(data);
        }

        @Override
        public void convert(VH holder, RecordBean data, int position) {
            holder.getView(R.id.addLayout);
            View itemLayout=holder.getView(R.id.itemLayout);
            TextView addNameTxt=holder.getView(R.id.addNameTxt);
            ImageView iconImg=holder.getView(R.id.iconImg);
            ImgLoad.LoadImgpic(data.getIcon(),iconImg);
            addNameTxt.setText(data.getAddName());
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Types 1 to 7 each open one add activity: carbs, diet, sport, oral medicine,
                    // insulin, fingertip blood sugar and emotion. Any other type does nothing.
                    if(data.getType()==1){
                        StartActivity(AddCarbonWaterActivity.class);
                    }else if(data.getType()==2){
                        StartActivity(AddDietActivity.class);
                    }else if(data.getType()==3){
                        StartActivity(AddSportActivity.class);
                    }else if(data.getType()==4){
                        StartActivity(AddOralMedicineActivity.class);
                    }else if(data.getType()==5){
                        StartActivity(AddInsulinActivity.class);
                    }else if(data.getType()==6){
                        StartActivity(AddFingertipBloodSugarActivity.class);
                    }else if(data.getType()==7){
                        StartActivity(AddEmotionActivity.class);
                    }
                }
            });
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_addrecord;
        }
    }
}
