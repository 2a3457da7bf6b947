/*
 * Shows one month of health records of a single kind, chosen by the integer "type" intent extra,
 * in a RecyclerView. initView picks the title and a matching nested adapter over the shared raw
 * list mData, and sets the current month. The previous, next, today and calendar controls move
 * that month and then call initData. initData clears the list and either fills it locally (type 1)
 * or asks InterfaceMode for the month's records; each callback parses the JSON reply into beans
 * and replaces the list contents. The month is held twice and both copies must agree: the
 * "year年month月" label in timeTxt, which the previous/next steps parse back, and the
 * begindate/enddate strings sent with each request.
 */
package xin.yue.ailslet.activity.addrecord;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.BloodRecordBean;
import xin.yue.ailslet.bean.CWaterRecordBean;
import xin.yue.ailslet.bean.DrugsRequestBean;
import xin.yue.ailslet.bean.EmotionBean;
import xin.yue.ailslet.bean.InsulinRecordBean;
import xin.yue.ailslet.bean.MotionBean;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.ImgLoad;
import xin.yue.ailslet.util.TimeUtils;

public class RecordListActivity extends BaseActivity{
    private ImageView riliImg,nowImg;
    private TextView lastTxt,nextTxt,timeTxt;
    private RecyclerView recyclerView;

    /**
     * Created anew on every initData call, so the fetch methods depend on initData having run
     * before them.
     */
    private InterfaceMode interfaceMode = null;
    private QuickAdapter myQuickAdapter = null;
    /**
     * Raw list shared by reference with whichever adapter is built, so it is always changed in
     * place with clear/addAll and never reassigned. It stays null for type 2 and for unknown
     * types, which makes initData return early.
     */
    private List mData = null;
    /**
     * From the titles: 1 carbohydrate, 2 diet, 3 exercise, 4 oral medication, 5 insulin, 6
     * fingertip blood glucose, 7 mood.
     */
    private int type;

    /**
     * Inclusive bounds of the shown month, passed unchanged to every fetch. getNowDate builds
     * zero-padded months such as "2020-03-01". getLastDate and getNextDate build unpadded ones
     * such as "2020-3-01". The last day always comes from TimeUtils.getMonthLastDay.
     */
    private String begindate,enddate;

    @Override
    public int getContentView() {
        return R.layout.activity_recordlist;
    }

    @Override
    protected void initView() {
        setTitleVisible(View.VISIBLE);
        setBaseBgRes(R.mipmap.img_addbg);

        riliImg = findViewById(R.id.riliImg);
        nextTxt = findViewById(R.id.nextTxt);
        lastTxt = findViewById(R.id.lastTxt);
        nowImg = findViewById(R.id.nowImg);
        timeTxt = findViewById(R.id.timeTxt);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Runs before any click handler can fire, because the previous/next handlers parse timeTxt
        // and need it filled.
        getNowDate();
        // A missing extra falls back to 1, the carbohydrate list.
        type = getIntent().getIntExtra("type", 1);
        if (type==1){
            setTitleStr("碳水记录");
            mData = new ArrayList<>();
            myQuickAdapter = new CWaterQuickAdapter(mData);
        }else if (type==2){
            setTitleStr("饮食记录");
        }else if (type==3){
            setTitleStr("运动记录");
            mData = new ArrayList<>();
            myQuickAdapter = new MotionQuickAdapter(mData);
        }else if (type==4){
            setTitleStr("口服药记录");
            // Only the oral-medication list drops its background and takes margins of 15 on the
            // left, right and bottom. The setMargins values are in pixels, not dp.
            recyclerView.setBackgroundResource(R.color.transparent);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(15,0,15,15);
            recyclerView.setLayoutParams(layoutParams);
            mData = new ArrayList<>();
            myQuickAdapter = new MedicationQuickAdapter(mData);
        }else if (type==5){
            setTitleStr("胰岛素记录");
            mData = new ArrayList<>();
            myQuickAdapter = new InsulinQuickAdapter(mData);
        }else if (type==6){
            setTitleStr("指尖血糖记录");
            mData = new ArrayList<>();
            myQuickAdapter = new BloodQuickAdapter(mData);
        }else if (type==7){
            setTitleStr("情绪记录");
            mData = new ArrayList<>();
            myQuickAdapter = new EmotionQuickAdapter(mData);
        }
        // Type 2 and unknown types never build an adapter, so the list is left without one.
        if (myQuickAdapter!=null){
            recyclerView.setAdapter(myQuickAdapter);
        }
        onclick();
    }

    /**
     * Each handler updates begindate/enddate before calling initData. The fetches read those
     * fields at call time, so reversing the order would load the previous month.
     */
    private void onclick(){
        lastTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLastDate();
                initData();
            }
        });

        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNextDate();
                initData();
            }
        });
        nowImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNowDate();
                initData();
            }
        });
        riliImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker answers with "yyyy-MM", per the comment below. "2020-03" becomes the
                // label "2020年03月", which getNextDate later parses as month 3 and turns into
                // "2020年4月".
                DialogUtils.showDialogPickerDate(RecordListActivity.this, "选择时间", 0, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String msg) {//格式2020-03
                        int lastDay = TimeUtils.getMonthLastDay(msg);
                        begindate = msg+"-01";
                        enddate = msg+"-"+lastDay;
                        timeTxt.setText(msg.replace("-","年")+"月");
                        initData();
                    }
                });
            }
        });
    }

    /**
     * Resets to the device's current month. For example, a clock in March 2020 gives the label
     * "2020年03月" and the range "2020-03-01" to "2020-03-" plus the last day.
     */
    private void getNowDate(){
        String now = TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM");
        timeTxt.setText(now.replace("-","年")+"月");
        int lastDay = TimeUtils.getMonthLastDay(now);
        begindate = now+"-01";
        enddate = now+"-"+lastDay;
    }
    /**
     * Reads the month back from the label by stripping 月 and splitting on 年, so it relies on that
     * exact "year年month月" text. January wraps to December of the previous year, so "2021年1月"
     * becomes 2020 and 12.
     */
    private void getLastDate(){
        String now = timeTxt.getText().toString().replace("月","");
        String[] nows = now.split("年");
        int year = Integer.parseInt(nows[0]);
        int month = Integer.parseInt(nows[1]);
        if (month==1){
            year = year -1;
            month = 12;
        }else{
            month = month-1;
        }
        timeTxt.setText(year+"年"+month+"月");
        int lastDay = TimeUtils.getMonthLastDay(year+"-"+month);
        begindate = year+"-"+month+"-01";
        enddate = year+"-"+month+"-"+lastDay;
    }

    /**
     * Mirror of getLastDate: December wraps to January of the next year, so "2020年12月" becomes
     * "2021年1月". Other months just add one, and the label is written without zero-padding.
     */
    private void getNextDate(){
        String now = timeTxt.getText().toString().replace("月","");
        String[] nows = now.split("年");
        int year = Integer.parseInt(nows[0]);
        int month = Integer.parseInt(nows[1]);
        if (month==12){
            year = year +1;
            month = 1;
        }else{
            month = month+1;
        }
        timeTxt.setText(year+"年"+month+"月");
        int lastDay = TimeUtils.getMonthLastDay(year+"-"+month);
        begindate = year+"-"+month+"-01";
        enddate = year+"-"+month+"-"+lastDay;
    }

    @Override
    protected void initData() {
        // Built before the null check, so it exists even when the type has no list.
        interfaceMode = new InterfaceMode(mContext);
        if (mData==null||myQuickAdapter==null){
            return;
        }
        // Emptying and notifying first makes the previous month's rows disappear at once, while a
        // request is still pending.
        mData.clear();
        myQuickAdapter.notifyDataSetChanged();
        if (type==1){
            // Type 1 makes no request. It adds three fixed beans whose time text already contains
            // the line break the carbohydrate adapter shows as-is.
            mData.add(new CWaterRecordBean("11月12日\n2:10","早餐：低碳水","1","121","122","123","吃的不多"));
            mData.add(new CWaterRecordBean("11月12日\n2:10","午餐：低碳水","1","121","122","123","吃的不多"));
            mData.add(new CWaterRecordBean("11月12日\n2:10","晚餐：低碳水","1","121","122","123","吃的不多"));
        }else if (type==2){

        }else if (type==3){
            getSportList();
        }else if (type==4){
            getDrugsList();
        }else if (type==5){
            getInsulinList();
        }else if (type==6){
            getBloodsugarList();
        }else if (type==7){
            getEmotionList();
        }
        // For types 3–7 this notify runs right after the request is issued. Each callback clears,
        // refills and notifies again when it runs.
        myQuickAdapter.notifyDataSetChanged();
    }

    /**
     * Same pattern as the four fetches below: request the begindate..enddate range, and on success
     * replace mData with the parsed beans.
     */
    private void getBloodsugarList(){
        interfaceMode.getBloodsugarList(begindate,enddate, new StringCallback() {
            @Override
            protected void onSuccess(String s) {
                // An empty reply body means no records: a "no data" toast, then the list is
                // emptied and redrawn before returning, so parsing is skipped.
                if (s.equals("")){
                    ToastUtils.s(mContext,"暂无数据");
                    mData.clear();
                    myQuickAdapter.notifyDataSetChanged();
                    return;
                }
                // The parsed list is copied into mData rather than assigned, because the adapter
                // holds the mData reference from initView.
                List<BloodRecordBean> bloodList = GsonUtil.jsonToArrayList(s, new TypeToken<List<BloodRecordBean>>() {}.getType());
                mData.clear();
                mData.addAll(bloodList);
                myQuickAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Insulin records for the shown month; same flow as getBloodsugarList, parsed as
     * InsulinRecordBean.
     */
    private void getInsulinList(){
        interfaceMode.getInsulinList(begindate,enddate, new StringCallback() {
            @Override
            protected void onSuccess(String s) {
                if (s.equals("")){
                    ToastUtils.s(mContext,"暂无数据");
                    mData.clear();
                    myQuickAdapter.notifyDataSetChanged();
                    return;
                }
                List<InsulinRecordBean> insulinList = GsonUtil.jsonToArrayList(s, new TypeToken<List<InsulinRecordBean>>() {}.getType());
                mData.clear();
                mData.addAll(insulinList);
                myQuickAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Mood records for the shown month; same flow, parsed as EmotionBean.
     */
    private void getEmotionList(){
        interfaceMode.getEmotionList(begindate,enddate, new StringCallback() {
            @Override
            protected void onSuccess(String s) {
                if (s.equals("")){
                    ToastUtils.s(mContext,"暂无数据");
                    mData.clear();
                    myQuickAdapter.notifyDataSetChanged();
                    return;
                }
                List<EmotionBean> emotionList = GsonUtil.jsonToArrayList(s, new TypeToken<List<EmotionBean>>() {}.getType());
                mData.clear();
                mData.addAll(emotionList);
                myQuickAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Exercise records for the shown month; same flow, parsed as MotionBean.
     */
    private void getSportList(){
        interfaceMode.getSportList(begindate,enddate, new StringCallback() {
            @Override
            protected void onSuccess(String s) {
                if (s.equals("")){
                    ToastUtils.s(mContext,"暂无数据");
                    mData.clear();
                    myQuickAdapter.notifyDataSetChanged();
                    return;
                }
                List<MotionBean> sportList = GsonUtil.jsonToArrayList(s, new TypeToken<List<MotionBean>>() {}.getType());
                mData.clear();
                mData.addAll(sportList);
                myQuickAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Oral-medication records for the shown month; same flow, parsed as DrugsRequestBean.
     */
    private void getDrugsList(){
        interfaceMode.getDrugsList(begindate,enddate, new StringCallback() {
            @Override
            protected void onSuccess(String s) {
                if (s.equals("")){
                    ToastUtils.s(mContext,"暂无数据");
                    mData.clear();
                    myQuickAdapter.notifyDataSetChanged();
                    return;
                }
                List<DrugsRequestBean> drugsList = GsonUtil.jsonToArrayList(s, new TypeToken<List<DrugsRequestBean>>() {}.getType());
                mData.clear();
                mData.addAll(drugsList);
                myQuickAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Renders one glucose reading per row: the time on two lines, then the value, the meter brand
     * and the meal state.
     */
    public class BloodQuickAdapter extends QuickAdapter<BloodRecordBean>{

        public BloodQuickAdapter(List<BloodRecordBean> datas) {
            super(datas);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_record_blood;
        }

        @Override
        public void convert(@NonNull VH holder, BloodRecordBean item, int position) {
            TextView timeTxt = holder.getView(R.id.timeTxt);
            TextView contentTxt = holder.getView(R.id.contentTxt);
            // The stored time string goes to millis through TimeUtils.string2Millis and is
            // rewritten as "MM月dd日 HH:mm". Splitting on the single space puts the date and the
            // clock time on separate lines, for example "11月12日\n02:10".
            String time = TimeUtils.millis2String(TimeUtils.string2Millis(item.getTime()),"MM月dd日 HH:mm");
            String[] times = time.split(" ");
            timeTxt.setText(times[0]+"\n"+times[1]);
            // The value is labelled in mmol/L and tab-separated from the brand. The meal state
            // goes on a second line.
            contentTxt.setText("血糖值："+item.getMeter()+"mmol/L\t\t"+item.getBrand()+"\n就餐状态："+item.getEat());
        }
    }

    /**
     * Insulin row: a two-line time, an optional photo, the insulin name with its dose in U, and
     * the note.
     */
    public class InsulinQuickAdapter extends QuickAdapter<InsulinRecordBean>{

        public InsulinQuickAdapter(List<InsulinRecordBean> datas) {
            super(datas);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_record_insulin;
        }

        @Override
        public void convert(@NonNull VH holder, InsulinRecordBean item, int position) {
            TextView timeTxt = holder.getView(R.id.timeTxt);
            TextView contentTxt = holder.getView(R.id.contentTxt);
            ImageView picImg = holder.getView(R.id.picImg);
            String time = TimeUtils.millis2String(TimeUtils.string2Millis(item.getTime()),"MM月dd日 HH:mm");
            String[] times = time.split(" ");
            // Visibility is set in both branches because row holders are reused. A row without an
            // image must hide a view that an earlier row may have shown.
            if (!item.getImage().equals("")){
                picImg.setVisibility(View.VISIBLE);
                ImgLoad.LoadImg(item.getImage(),picImg);
            }else{
                picImg.setVisibility(View.GONE);
            }
            timeTxt.setText(times[0]+"\n"+times[1]);
            contentTxt.setText(item.getInsulin()+"胰岛素\t\t\t\t"+item.getUsage()+"U\n备注："+item.getNote());
        }
    }

    /**
     * Mood row. It reuses the insulin row layout, so it relies on the same timeTxt, contentTxt and
     * picImg ids.
     */
    public class EmotionQuickAdapter extends QuickAdapter<EmotionBean>{

        public EmotionQuickAdapter(List<EmotionBean> datas) {
            super(datas);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_record_insulin;
        }

        /**
         * Same time split and image handling as the insulin row. The content shows the mood, its
         * duration in hours and the note.
         */
        @Override
        public void convert(@NonNull VH holder, EmotionBean item, int position) {
            TextView timeTxt = holder.getView(R.id.timeTxt);
            TextView contentTxt = holder.getView(R.id.contentTxt);
            ImageView picImg = holder.getView(R.id.picImg);
            String time = TimeUtils.millis2String(TimeUtils.string2Millis(item.getTime()),"MM月dd日 HH:mm");
            String[] times = time.split(" ");
            if (!item.getImage().equals("")){
                picImg.setVisibility(View.VISIBLE);
                ImgLoad.LoadImg(item.getImage(),picImg);
            }else{
                picImg.setVisibility(View.GONE);
            }
            timeTxt.setText(times[0]+"\n"+times[1]);
            contentTxt.setText("情绪状态："+item.getMood()+"\t\t\t\t影响时长："+item.getDuration()+"h\n备注："+item.getNote());
        }
    }

    /**
     * Exercise row, also built on the insulin row layout and its view ids.
     */
    public class MotionQuickAdapter extends QuickAdapter<MotionBean>{

        public MotionQuickAdapter(List<MotionBean> datas) {
            super(datas);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_record_insulin;
        }

        @Override
        public void convert(@NonNull VH holder, MotionBean item, int position) {
            TextView timeTxt = holder.getView(R.id.timeTxt);
            TextView contentTxt = holder.getView(R.id.contentTxt);
            ImageView picImg = holder.getView(R.id.picImg);
            String time = TimeUtils.millis2String(TimeUtils.string2Millis(item.getTime()),"MM月dd日 HH:mm");
            String[] times = time.split(" ");
            if (!item.getImage().equals("")){
                picImg.setVisibility(View.VISIBLE);
                ImgLoad.LoadImg(item.getImage(),picImg);
            }else{
                picImg.setVisibility(View.GONE);
            }
            timeTxt.setText(times[0]+"\n"+times[1]);
            // Shows two durations in different units: the influence in hours ("h") and the
            // exercise itself in minutes (分钟).
            contentTxt.setText("运动类型："+item.getType()+"\t\t\t\t影响时长："+item.getInfluence()+"h\n"+"运动时长："+item.getDuration()+"分钟\n备注："+item.getNote());
        }
    }

    /**
     * Carbohydrate row with seven text views. The bean's time text is shown as-is, without
     * reformatting.
     */
    public class CWaterQuickAdapter extends QuickAdapter<CWaterRecordBean>{

        public CWaterQuickAdapter(List<CWaterRecordBean> datas) {
            super(datas);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_record_cwater;
        }

        @Override
        public void convert(@NonNull VH holder, CWaterRecordBean item, int position) {
            TextView timeTxt = holder.getView(R.id.timeTxt);
            TextView content1Txt = holder.getView(R.id.content1Txt);
            TextView content2Txt = holder.getView(R.id.content2Txt);
            TextView content3Txt = holder.getView(R.id.content3Txt);
            TextView content4Txt = holder.getView(R.id.content4Txt);
            TextView content5Txt = holder.getView(R.id.content5Txt);
            TextView content6Txt = holder.getView(R.id.content6Txt);
            timeTxt.setText(item.getTime());
            content1Txt.setText(item.getTitle());
            content2Txt.setText("碳水："+item.getCwater());
            content3Txt.setText("脂肪："+item.getFat());
            content4Txt.setText("吸收时长："+item.getLtime());
            content5Txt.setText("蛋白质："+item.getProtein());
            content6Txt.setText("备注："+item.getRemarks());
        }
    }

    /**
     * Oral-medication row using its own layout: drug name, amount, optional photo, time and note.
     */
    public class MedicationQuickAdapter extends QuickAdapter<DrugsRequestBean>{

        public MedicationQuickAdapter(List<DrugsRequestBean> datas) {
            super(datas);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_record_medication;
        }

        @Override
        public void convert(@NonNull VH holder, DrugsRequestBean item, int position) {
            TextView nameTxt = holder.getView(R.id.nameTxt);
            TextView totalTxt = holder.getView(R.id.totalTxt);
            ImageView picImg = holder.getView(R.id.picImg);
            TextView timeTxt = holder.getView(R.id.timeTxt);
            TextView noteTxt = holder.getView(R.id.noteTxt);
            // Same reuse rule as the other rows: picImg is set visible or gone for every bind.
            if (!item.getImage().equals("")){
                picImg.setVisibility(View.VISIBLE);
                ImgLoad.LoadImg(item.getImage(),picImg);
            }else{
                picImg.setVisibility(View.GONE);
            }
            noteTxt.setText(item.getNote());
            nameTxt.setText(item.getDrugs());
            // The usage value is shown with a "g" unit appended.
            totalTxt.setText(item.getUsage()+"g");
            // Unlike the other rows, the full date and time go on one line as "yyyy-MM-dd HH:mm".
            timeTxt.setText(TimeUtils.millis2String(TimeUtils.string2Millis(item.getTime()),"yyyy-MM-dd HH:mm"));
        }
    }
}
