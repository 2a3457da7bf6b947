/*
 * Shows the nutrient table for one FoodBean received as the intent extra "data", and returns a
 * chosen amount when the main screen is selecting food. Each edit of the gram field calls
 * LoadData, which rebuilds mData row by row through getnum and refreshes MyQuickAdapter. initData
 * seeds the table at 100 g. Confirm parses the grams, finishes this screen and every listed
 * activity other than MainActivity, then posts a TabSwitchEvent and a FoodSelectEvent. That event
 * carries the name, the typed text and the carbohydrate amount for those grams.
 */
package xin.yue.ailslet.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.tools.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import xin.yue.ailslet.R;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.DrugsBean;
import xin.yue.ailslet.bean.FoodBean;
import xin.yue.ailslet.bean.ItemAddBean;
import xin.yue.ailslet.event.FoodSelectEvent;
import xin.yue.ailslet.event.TabSwitchEvent;
import xin.yue.ailslet.util.UMstatisticsUtil;

/**
 * 食物详细
 */
public class FoodDetailsActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MyQuickAdapter myQuickAdapter;
    /**
     * The adapter is built over this same list, so LoadData mutates it in place and then notifies
     * rather than replacing the reference.
     */
    private List<ItemAddBean> mData = new ArrayList<>();
    private EditText numEdit;
    private FoodBean data;
    private TextView quedingTxt;

    @Override
    protected void initView() {
        // A missing extra leaves data null, and the getName call below then throws.
        data = (FoodBean) getIntent().getSerializableExtra("data");
        // This screen sends 2 on open and 3 after a typed amount parses, while FoodListActivity
        // sends 1 per load.
        UMstatisticsUtil.onEventFood(2);
        setTitleStr(data.getName());
        setTitleVisible(View.VISIBLE);
        setBaseBgRes(R.mipmap.food_bg);
        numEdit = findViewById(R.id.numEdit);
        quedingTxt = findViewById(R.id.quedingTxt);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        myQuickAdapter = new MyQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);
        numEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String num = numEdit.getText().toString().trim();
                // An empty field falls back to the default per-100 g table. A value that is not a
                // plain int leaves the table as it was.
                if (!num.equals("")) {
                    try {
                        LoadData(Integer.parseInt(num));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Sent only after a successful parse. Zero or a negative int also parses and
                    // scales the table, so "0" gives 0.00 for every nutrient.
                    UMstatisticsUtil.onEventFood(3);
                } else {
                    LoadData(100);
                }
            }
        });
        // The static flag is read once here, so later changes to it do not update the button until
        // the screen is reopened.
        if (MainActivity.isSeleteFood) {
            quedingTxt.setVisibility(View.VISIBLE);
        } else {
            quedingTxt.setVisibility(View.GONE);
        }
        quedingTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same int parse as the watcher. Empty or non-int text shows a toast and
                // the screen stays open.
                String num = numEdit.getText().toString().trim();
                int grams;
                try {
                    grams = Integer.parseInt(num);
                } catch (NumberFormatException e) {
                    ToastUtils.s(mContext, "请输入克数");
                    return;
                }
                finish();
                // Every activity in getmActivityList other than MainActivity is finished, so
                // control returns to MainActivity before the events are posted.
                for (Activity activity : getmActivityList()) {
                    if (activity instanceof MainActivity) {

                    } else {
                        activity.finish();
                    }
                }
                EventBus.getDefault().post(new TabSwitchEvent(3, 2));
                // The amount is sent as the trimmed text, while the carbohydrate figure uses the
                // parsed int. For example, "050" is sent as "050" and computed with 50 g.
                EventBus.getDefault().post(new FoodSelectEvent(new DrugsBean(data.getName(), num, getnum(data.getCarbohydrate(), grams))));
            }
        });
    }

    @Override
    protected void initData() {
        LoadData(100);
    }

    //加载当前数据
    private void LoadData(int num) {
        // The list is cleared first. If a nutrient fails to parse, only the rows added so far are
        // shown.
        try {
            mData.clear();
            // Row 0 is the header, and the adapter colors position 0 with colorPrimary.
            mData.add(new ItemAddBean("营养元素", ("每" + num + "克")));
            mData.add(new ItemAddBean("热量", (getnum(data.getEnergy(), num) + "千卡")));
            mData.add(new ItemAddBean("蛋白质", (getnum(data.getProtein(), num) + "克")));
            mData.add(new ItemAddBean("脂肪", (getnum(data.getFat(), num) + "克")));
            mData.add(new ItemAddBean("碳水化合物", (getnum(data.getCarbohydrate(), num) + "克")));
            mData.add(new ItemAddBean("膳食纤维", (getnum(data.getDietaryfiber(), num) + "克")));
            mData.add(new ItemAddBean("维生素A", (getnum(data.getVitamina(), num) + "微克")));
            mData.add(new ItemAddBean("维生素C", (getnum(data.getVitaminc(), num) + "微克")));
            mData.add(new ItemAddBean("维生素E", (getnum(data.getVitamine(), num) + "微克")));
            myQuickAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            myQuickAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Nutrient strings are per 100 g. Value × grams / 100, kept to 2 decimals, rounding half up.
     * "1.234" with 50 g gives 61.700 / 100, so 0.62. A null or non-numeric value throws.
     */
    public String getnum(String value, int grams) {
        // The scale-2 division always yields two decimals, so a value of "52" at 100 g shows as
        // 52.00, not 52.
        return new BigDecimal(value).multiply(new BigDecimal(grams)).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).toString();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_fooddetails;
    }

    /**
     * A non-static inner class, so it uses the activity's mContext for colors.
     */
    public class MyQuickAdapter extends QuickAdapter<ItemAddBean> {
        public MyQuickAdapter(List<ItemAddBean> data) {
            super(data);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_food_details;
        }

        @Override
        public void convert(final VH holder, final ItemAddBean data, int position) {
            TextView titleTxt = holder.getView(R.id.titleTxt);
            TextView contentTxt = holder.getView(R.id.contentTxt);
            // Both colors are reset on every bind because rows are recycled. Otherwise a header or
            // carbohydrate color would carry over to other rows.
            titleTxt.setTextColor(mContext.getResources().getColor(R.color.text7));
            contentTxt.setTextColor(mContext.getResources().getColor(R.color.text7));
            if (position == 0) {
                titleTxt.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                contentTxt.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            }
            // The carbohydrate row is matched by its label text, so renaming that label in
            // LoadData drops the highlight. This check runs after the position test, so it wins if
            // both hold.
            if (data.getKey().equals("碳水化合物")) {
                titleTxt.setTextColor(mContext.getResources().getColor(R.color.text8));
                contentTxt.setTextColor(mContext.getResources().getColor(R.color.text8));
            }
            titleTxt.setText(data.getKey());
            contentTxt.setText(data.getValue());
        }
    }

}
