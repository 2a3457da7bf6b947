/*
 * Shows the food categories as a three-column grid fetched from the server, with a search bar that
 * opens FoodSearchActivity. Setup runs once through BaseFragment's deferred trigger: initView
 * builds the grid over mData, then initData fetches the categories. Each cell shows the category's
 * image, or its icon when no image is set, and a tap opens FoodListActivity with that category's
 * bean under the "data" extra.
 */
package xin.yue.ailslet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.FoodListActivity;
import xin.yue.ailslet.activity.FoodSearchActivity;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.FoodTypeBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.ImgLoad;

/**
 * 食物数据库
 */
public class FoodBankFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private View searchView;

    /**
     * Refilled in place on each fetch; it is the list the adapter was built with.
     */
    private List<FoodTypeBean> mData = new ArrayList<>();
    /**
     * Created in initView before any fetch, so the success callback can notify it.
     */
    private MyQuickAdapter myQuickAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(mActivity).inflate(R.layout.fragment_tab2,null);
    }

    @Override
    protected void onNewCreate() {
        initView();
        // initData runs after initView because the fetch callback uses myQuickAdapter, which
        // initView creates.
        initData();
    }

    @Override
    protected void initData() {
        getFoodKind();
    }

    @Override
    protected void initView() {
        searchView = findViewById(R.id.searchView);
        recyclerView = findViewById(R.id.recyclerView);
        // Span count 3: items fill rows of three, so 7 categories take 3 rows.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity,3));
        myQuickAdapter = new MyQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);


        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity(FoodSearchActivity.class);
            }
        });
    }

    private void getFoodKind(){
        new InterfaceMode(mActivity).getFoodKind(new StringCallback() {
            @Override
            protected void onSuccess(String json) {
                ArrayList<FoodTypeBean> list = GsonUtil.jsonToArrayList(json, new TypeToken<List<FoodTypeBean>>() {
                }.getType());
                // Cleared before addAll so a repeated fetch replaces the categories instead of
                // appending to them.
                mData.clear();
                mData.addAll(list);
                // A full refresh notice, since every item may have changed.
                myQuickAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Inner rather than static, so it can use mActivity and startActivity of the enclosing
     * fragment.
     */
    public class MyQuickAdapter extends QuickAdapter<FoodTypeBean>{

        public MyQuickAdapter(List<FoodTypeBean> data) {
            super(data);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_food_type;
        }

        @Override
        public void convert(VH holder, FoodTypeBean data, int position) {
            TextView contentTxt = holder.getView(R.id.contentTxt);
            ImageView iconImg = holder.getView(R.id.iconImg);

            // The image field is trimmed first, so one holding only spaces counts as missing and
            // the icon is loaded through LoadImgpic instead.
            if (CommonUtils.isEmpty(data.getImage().trim())){
                ImgLoad.LoadImgpic(data.getIcon(),iconImg);
            }else {
                ImgLoad.LoadImg(data.getImage(),iconImg);
            }
            contentTxt.setText(data.getName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, FoodListActivity.class);
                    // putExtra accepts the bean only because FoodTypeBean is Serializable or
                    // Parcelable.
                    intent.putExtra("data",data);
                    startActivity(intent);
                }
            });
        }
    }

}
