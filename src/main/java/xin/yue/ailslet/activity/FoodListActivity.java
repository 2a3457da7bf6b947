/*
 * Lists the foods of one FoodTypeBean received as the intent extra "data". initData calls
 * getFoodList, which requests the foods for the type id through InterfaceMode. On success it
 * replaces mData with the parsed JSON array and refreshes MyQuickAdapter. Each row shows an image,
 * the name and an energy and carbohydrate summary. Tapping a row opens FoodDetailsActivity with
 * that FoodBean as its "data" extra.
 */
package xin.yue.ailslet.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.FoodBean;
import xin.yue.ailslet.bean.FoodTypeBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.ImgLoad;
import xin.yue.ailslet.util.UMstatisticsUtil;

/**
 * 食物列表
 */
public class FoodListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MyQuickAdapter myQuickAdapter;
    private List<FoodBean> mData = new ArrayList<>();
    private FoodTypeBean data;

    @Override
    protected void initView() {
        data = (FoodTypeBean) getIntent().getSerializableExtra("data");
        setTitleStr(data.getName());
        setTitleVisible(View.VISIBLE);
        setBaseBgRes(R.mipmap.food_bg);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        myQuickAdapter = new MyQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);
    }

    @Override
    protected void initData() {
        getFoodList();
    }

    //获取健康饮食大的分类详细
    private void getFoodList() {
        // Counted on every load of the list.
        UMstatisticsUtil.onEventFood(1);
        // The type id is turned into a string by concatenation, and the first argument is passed
        // empty.
        new InterfaceMode(mContext).getFoodList("", (data.getId() + ""), new StringCallback() {
            @Override
            protected void onSuccess(String body) {
                // A body that is empty, "{}" or "[{}]" keeps the current list. Any other body
                // replaces it.
                if (!body.equals("") && !body.equals("{}") && !body.equals("[{}]")) {
                    ArrayList<FoodBean> list = GsonUtil.jsonToArrayList(body, new TypeToken<List<FoodBean>>() {
                    }.getType());
                    // Cleared and refilled in place because the adapter was built over this list.
                    mData.clear();
                    mData.addAll(list);
                    myQuickAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_foodlist;
    }

    public class MyQuickAdapter extends QuickAdapter<FoodBean> {
        public MyQuickAdapter(List<FoodBean> data) {
            super(data);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_food_list;
        }

        @Override
        public void convert(final VH holder, final FoodBean data, int position) {
            // Any failure while binding is swallowed. The title and click are set first, so only
            // the nutrient line then keeps whatever the recycled view already showed.
            try {
                TextView titleTxt = holder.getView(R.id.titleTxt);
                TextView contentTxt = holder.getView(R.id.contentTxt);
                ImageView iconImg = holder.getView(R.id.iconImg);
                ImgLoad.LoadImgCornerRadius(data.getImage(), iconImg, 10);
                titleTxt.setText(data.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, FoodDetailsActivity.class);
                        // FoodDetailsActivity reads this back with getSerializableExtra and casts
                        // it to FoodBean.
                        intent.putExtra("data", data);
                        startActivity(intent);
                    }
                });
                // Energy is shown as its raw string. Carbohydrate is parsed to a float and passed
                // through CommonUtils.format2, so a null or non-numeric value throws and lands in
                // the catch below. The two colors come from font tags read by Html.fromHtml.
                contentTxt.setText(Html.fromHtml(("<font color=\"#CC2222\">" + data.getEnergy() + "</font><font color=\"#333333\">千卡，</font><font color=\"#CC2222\">" + CommonUtils.format2(Float.parseFloat(data.getCarbohydrate())) + "</font><font color=\"#333333\">碳水/100克</font>")));
            } catch (Exception e) {
            }
        }
    }

}
