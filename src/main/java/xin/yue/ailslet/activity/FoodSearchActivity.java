/*
 * Searches a remote food list by name and shows the matches in a RecyclerView, with a locally
 * stored search history that can be reused or wiped. initView binds the views and wires the clear
 * actions. initData then adds the search button handler and loads history through getHistory,
 * which must happen before any search click because that handler loops over mFoodNoteList. Every
 * search, typed or picked from a history label, goes through getFoodList, which refills mData and
 * refreshes the shared MyQuickAdapter. Tapping a result row opens FoodDetailsActivity for that
 * food.
 */
package xin.yue.ailslet.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.labels.LabelsView;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.FoodBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.ImgLoad;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.UMstatisticsUtil;

public class FoodSearchActivity  extends BaseActivity {


    private MyQuickAdapter myQuickAdapter;
    private RecyclerView recyclerView;
    private ImageView fanhuiImg,clearImg;
    private TextView searchTxt,clearHistoryTxt;
    private EditText searchEdit;
    /**
     * Backing list shared with myQuickAdapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps reading the same list.
     */
    private List<FoodBean> mData=new ArrayList<>();
    private LabelsView labelsView;
    private View historyView,serachView;
    /**
     * Null until getHistory runs; after that it is never null, and it mirrors the notes saved
     * through MMKUtils.
     */
    private List<String> mFoodNoteList=null;
    @Override
    protected void initView() {
        setTitleVisible(View.GONE);
        setBaseBgRes(R.mipmap.food_bg);
        serachView=findViewById(R.id.serachView);
        fanhuiImg=findViewById(R.id.fanhuiImg);
        fanhuiImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearImg=findViewById(R.id.clearImg);
        searchTxt=findViewById(R.id.searchTxt);
        clearHistoryTxt=findViewById(R.id.clearHistoryTxt);
        searchEdit=findViewById(R.id.searchEdit);
        recyclerView=findViewById(R.id.recyclerView);
        labelsView=findViewById(R.id.labels);
        historyView=findViewById(R.id.historyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        myQuickAdapter=new MyQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);

        clearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the box, empties the results and re-reads the saved history, so the
                // history labels come back when any notes exist.
                searchEdit.setText("");
                mData.clear();
                myQuickAdapter.notifyDataSetChanged();
                getHistory();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the box holds at least one character, spaces
                // included.
                if(searchEdit.getText().toString().length()>0){
                    clearImg.setVisibility(View.VISIBLE);
                }else{
                    clearImg.setVisibility(View.GONE);
                }
            }
        });
        clearHistoryTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wipes both the stored notes and the in-memory copy, so the next search starts a
                // fresh history.
                MMKUtils.setFoodNotes(new ArrayList<>());
                mFoodNoteList=new ArrayList<>();
                historyView.setVisibility(View.GONE);
            }
        });
    }

    private void getHistory() {
        mFoodNoteList= MMKUtils.getFoodNotes();
        if(mFoodNoteList==null){
            mFoodNoteList=new ArrayList<>();
        }
        // With no saved notes, the history panel's visibility is left as it was.
        if(mFoodNoteList.size()>0){

            labelsView.setLabels(mFoodNoteList);

            historyView.setVisibility(View.VISIBLE);
            labelsView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
                @Override
                public void onLabelClick(TextView label, Object data, int position) {
                    // position indexes mFoodNoteList, the same list passed to setLabels, so each
                    // label maps to its own term.
                    String name =mFoodNoteList.get(position);
                    searchEdit.setText(name);
                    getFoodList(name);

                }

            });
        }




    }

    @Override
    public int getContentView() {
        return R.layout.activity_foodsearch;
    }

    @Override
    protected void initData() {
        searchTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so a box holding only spaces counts as empty and shows the
                // prompt toast.
                String content=searchEdit.getText().toString().trim();
                if(content.equals("")){
                    ToastUtils.s(mContext,"请输入内容");
                    return;
                }
                boolean isContant=false;

                // Keeps duplicates out: with history ["rice"], searching " rice " trims to "rice",
                // matches, and nothing is saved; a new term is appended at the end and persisted.
                for(String name:mFoodNoteList){
                    if(name.equals(content)){
                        isContant=true;
                    }
                }
                if(!isContant){
                    mFoodNoteList.add(content);
                    MMKUtils.setFoodNotes(mFoodNoteList);
                }


                getFoodList(content);
            }
        });
        // Runs after the click handler is set, so mFoodNoteList is non-null by the time a click
        // reaches the loop above.
        getHistory();
    }

    private void getFoodList(String name) {
        // Each search, whether typed or taken from history, records a food event with argument 0.
        UMstatisticsUtil.onEventFood(0);
        new InterfaceMode(mContext).getFoodList(name, "", new StringCallback() {
            @Override
            protected void onSuccess(String data) {
                // The server answers with an empty body, "{}" or "[{}]" when nothing matches
                if(data.equals("")||data.equals("{}")||data.equals("[{}]")){
                    ToastUtils.s(mContext,"没有搜到相关数据");
                    mData.clear();
                    myQuickAdapter.notifyDataSetChanged();
                    return;
                }
                // Any other response is parsed as a JSON array of FoodBean and replaces the
                // current results.
                ArrayList<FoodBean> list=GsonUtil.jsonToArrayList(data, new TypeToken<List<FoodBean>>(){}.getType());
                mData.clear();
                mData.addAll(list);
                myQuickAdapter.notifyDataSetChanged();
                // History is hidden only when the parsed list has items; an empty array leaves it
                // unchanged.
                if(mData.size()>0){
                    historyView.setVisibility(View.GONE);
                }
            }
        });
    }

    public class MyQuickAdapter extends QuickAdapter<FoodBean> {


        public MyQuickAdapter(List<FoodBean> datas) {
            super(datas);

        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_food_list;
        }

        @Override
        public void convert(VH holder, FoodBean data, int position) {


            // Float.parseFloat throws for a missing or non-numeric carbohydrate value; the catch
            // then ends binding for this row after the image load, so its texts and click listener
            // are not set.
            try {


                TextView nameTxt=holder.getView(R.id.titleTxt);
                TextView descContent=holder.getView(R.id.contentTxt);
                ImageView iconImg=holder.getView(R.id.iconImg);
                ImgLoad.LoadImgCornerRadius(data.getImage(),iconImg,10);
                // Red figures with grey units: energy 52 and carbohydrate "13.8" give 52 followed
                // by 千卡，, then format2 of 13.8 followed by 碳水/100克.
                String contantString="<font color=\"#CC2222\">"+data.getEnergy()+"</font><font color=\"#333333\">千卡，</font><font color=\"#CC2222\">"+ CommonUtils.format2(Float.parseFloat(data.getCarbohydrate()))+"</font><font color=\"#333333\">碳水/100克</font>";

                descContent.setText(Html.fromHtml(contantString));
                nameTxt.setText(data.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext,FoodDetailsActivity.class);
                        // The tapped bean goes to the details screen under the "data" key.
                        intent.putExtra("data",data);
                        startActivity(intent);
                    }
                });

            } catch (Exception e) {

            }
        }
    }
}
