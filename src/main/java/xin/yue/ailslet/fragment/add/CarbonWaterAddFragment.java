/*
 * Records one meal, either as a bare carbohydrate total or as a list of food rows whose carb
 * values are summed into the total field. A row is filled from another tab: tapping its name
 * stores the row index in mPosition and posts a tab switch, and the chosen item comes back as a
 * FoodSelectEvent that replaces that row. Saving checks the inputs and asks for the six-character
 * infusion password held in user data, then sends one of two requests. On success AddOk feeds the
 * carbs into the APS core and either offers a suggested insulin dose or switches to tab 0. mData
 * is shared by the adapter, the event handlers and the save path.
 */
package xin.yue.ailslet.fragment.add;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.data.Profile;
import com.pelnevio.core.db.TempTarget;
import com.pelnevio.core.interfaces.Constraint;
import com.pelnevio.core.treatments.CarbsGenerator;
import com.pelnevio.core.treatments.TreatmentsPlugin;
import com.pelnevio.core.utils.DefaultValueHelper;
import com.pelnevio.core.utils.LocalProfile;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.SetSzPsdActivity;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.DrugsBean;
import xin.yue.ailslet.bean.FoodsBean;
import xin.yue.ailslet.bean.ModeConfBean;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.event.FileImgUrlEvent;
import xin.yue.ailslet.event.FoodSelectEvent;
import xin.yue.ailslet.event.NoticeEvent;
import xin.yue.ailslet.event.TabSwitchEvent;
import xin.yue.ailslet.fragment.BaseFragment;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.ApsUtil;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.ImgLoad;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.TimeUtils;

public class CarbonWaterAddFragment extends BaseFragment {

    private TextView saveTxt, cancelTxt;
    private EditText beizhuEdit, xsLongEdit, cwatertotallEdit;
    private ImageView addImg;
    private RadioGroup group,groupType;
    private RecyclerView recyclerView;

    /**
     * cwater and xslong are read from the inputs when save is tapped, and AddOk and
     * insertAPSCoreCob read them again later from the request callback; imgurl stays empty until a
     * picked image arrives.
     */
    private String cwater, xslong,imgurl="";
    /**
     * Empty until a meal-type radio button is chosen, and saving is refused while it is empty.
     */
    private String eatType = "";
    private MyQuickAdapter myQuickAdapter;
    private List<DrugsBean> mData = new ArrayList<>();
    /**
     * -1 means no row is waiting for a food selection; otherwise it holds the index of the row
     * whose name was last tapped, and it stays at that row after the selection arrives.
     */
    private int mPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(mActivity).inflate(R.layout.fragment_add1, null);
    }

    @Override
    protected void onNewCreate() {
        registerEventBus();
        initView();
        initData();
    }

    /**
     * Writes the selected food into the remembered row, then adds up every non-empty carb string.
     * For example, rows holding "20" and "35.5" give 55.5. The total field is overwritten only
     * when that sum is positive, so a total typed by hand stays when no row carries carbs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getFoodData(FoodSelectEvent event) {
        if (mPosition != -1) {
            mData.set(mPosition, event.getBean());
            myQuickAdapter.notifyDataSetChanged();

            float cwaterSum = 0;
            for (DrugsBean bean : mData) {
                if (bean.getCwater() != null && !bean.getCwater().equals("")) {
                    cwaterSum += Float.parseFloat(bean.getCwater());
                }
            }
            if(cwaterSum>0){
                cwatertotallEdit.setText(cwaterSum+"");
            }

        }
    }
    /**
     * Keeps the image URL so that save can send it with the record, and shows the image in place
     * of the placeholder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getImgUrl(FileImgUrlEvent event) {
        imgurl=event.getImgurl();
        ImgLoad.LoadImg(imgurl,addImg);
    }
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        saveTxt = findViewById(R.id.saveTxt);
        cancelTxt = findViewById(R.id.cancelTxt);
        beizhuEdit = findViewById(R.id.beizhuEdit);
        xsLongEdit = findViewById(R.id.xsLongEdit);
        cwatertotallEdit = findViewById(R.id.cwatertotallEdit);
        group = findViewById(R.id.group);
        groupType = findViewById(R.id.groupType);
        addImg = findViewById(R.id.addImg);
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));


        // The list starts with one empty row because the adapter turns row 0's icon into the
        // add-row button.
        mData.add(new DrugsBean("", ""));

        myQuickAdapter = new MyQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);

        onclick();

    }
    private void onclick(){
        // Choosing rb_cwater hides the food list. Save later checks that visibility to choose
        // between the carbs-only request and the diet request.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rb_cwater){
                    recyclerView.setVisibility(View.GONE);
                }else{
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Maps each of the four radio ids to a meal label. Any other id leaves eatType as it was.
        groupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rb1){
                    eatType="早餐";
                }else if(checkedId==R.id.rb2){
                    eatType="午餐";
                }else if(checkedId==R.id.rb3){
                    eatType="晚餐";
                }else if(checkedId==R.id.rb4){
                    eatType="加餐";
                }
            }
        });

        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the gallery picker with cropping, using request code 188.
                ImgLoad.getGalleryTailoring(mActivity, false, true, 188);
            }
        });

        saveTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in this order: meal type, carb total present and at most 100,
                // absorption time present and at most 10, then a stored infusion password. The
                // first failing check shows a toast and stops the save.
                if(eatType.equals("")){
                    ToastUtils.s(mActivity,"请选择用餐类型");
                    return;
                }

                cwater = cwatertotallEdit.getText().toString().trim();

                xslong = xsLongEdit.getText().toString().trim();


                String beizhu = beizhuEdit.getText().toString().trim();



                if (cwater.equals("")) {
                    ToastUtils.s(mActivity, "请输入碳水总量");
                    return;
                }
                // The limit is inclusive: "100" passes and "100.5" is refused.
                if (Float.parseFloat(cwater)>100f) {
                    ToastUtils.s(mActivity, "碳水总量不可超过100");
                    return;
                }

                if (xslong.equals("")) {
                    ToastUtils.s(mActivity, "请输入吸收时长");
                    return;
                }
                if (Float.parseFloat(xslong)>10f) {
                    ToastUtils.s(mActivity, "吸收时长不可超过10");
                    return;
                }
                // Without a stored password the user is sent to set one, and nothing is saved.
                if(CommonUtils.isEmpty(MMKUtils.getUserdata().getInjectpwd())){
                    ToastUtils.s(mActivity,"请先设置输注密码");
                    StartActivity(SetSzPsdActivity.class);
                    return;
                }
                DialogUtils.showDialogBottom(mActivity, 1, "请输入密码", "密码", "", new DialogUtils.OnEditViewClickListener() {
                    @Override
                    public void onClick(String msg, Dialog mSubmitDialog) {
                        // Input that is empty or not exactly six characters long is rejected
                        // before it is compared with the stored password, and the dialog stays
                        // open.
                        if (CommonUtils.isEmpty(msg) || msg.length()!=6) {
                            ToastUtils.s(mActivity,"请输入正确密码");
                            return;
                        }
                        if (MMKUtils.getUserdata().getInjectpwd().equals(msg)) {
                            mSubmitDialog.dismiss();


                            // A hidden list means carbs-only mode, so only the total, absorption
                            // time, note, meal type and image are sent.
                            if (recyclerView.getVisibility() == View.GONE) {



                                String nowTimeString = TimeUtils.getNowTimeString();
                                // recordTime is parsed from the same string that is sent to the
                                // server, so the APS entries created in AddOk share the record's
                                // timestamp.
                                long recordTime=TimeUtils.string2Millis(nowTimeString);
                                new InterfaceMode(mActivity).addCarbonwater(nowTimeString,xslong,cwater,beizhu,eatType,imgurl,new StringCallback() {
                                    @Override
                                    protected void onSuccess(String data) {
                                        // After a successful save it posts NoticeEvent(1), runs
                                        // AddOk and then clears the form; clearView runs last
                                        // because AddOk still reads cwater.
                                        EventBus.getDefault().post(new NoticeEvent(1));
                                        AddOk(recordTime);
                                        ToastUtils.s(mActivity,"添加成功");
                                        clearView();
                                    }
                                });
                            } else {
                                List<FoodsBean> mbeans=new ArrayList<>();
                                // Only rows with both a name and a usage become FoodsBean entries,
                                // and partly filled rows are dropped. If no row qualifies, the
                                // save stops after the password dialog has already closed.
                                for (DrugsBean bean:mData){
                                    if(bean.getDrugs()!=null&&!bean.getDrugs().equals("")&&bean.getUsage()!=null&&!bean.getUsage().equals("")){
                                        mbeans.add(new FoodsBean(bean.getDrugs(),bean.getUsage(),""));
                                    }
                                }
                                if(mbeans.size()<=0){
                                    ToastUtils.s(mActivity,"请添加食物");
                                    return;
                                }
                                String nowTimeString = TimeUtils.getNowTimeString();
                                long recordTime=TimeUtils.string2Millis(nowTimeString);
                                new InterfaceMode(mActivity).addDiet(nowTimeString,xslong,cwater,beizhu,eatType,imgurl,mbeans,new StringCallback() {
                                    @Override
                                    protected void onSuccess(String data) {
                                        ToastUtils.s(mActivity,"添加成功");
                                        AddOk(recordTime);
                                        EventBus.getDefault().post(new NoticeEvent(1));
                                        clearView();
                                    }
                                });

                            }



                        }else{
                            ToastUtils.s(mActivity,"密码错误");
                        }

                    }
                });
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearView();
            }
        });
    }

    /**
     * The carbs are always pushed into the APS core first. The dose dialog appears only when
     * ApsUtil.check() passes; otherwise the view just returns to tab 0.
     */
    private void AddOk(long recordTime) {
        insertAPSCoreCob(recordTime);

        if(ApsUtil.check()){
            List<ModeConfBean.SugarControlBean.CarbFactorBean> mlist= MMKUtils.getUserdata().getModeconf().getSugarControl().getCarbFactor();
            // Removing the colon turns the time into a comparable integer; for example "13:05"
            // becomes 1305.
            int timeinit=Integer.parseInt(TimeUtils.getNowTimeString("HH:mm").replace(":",""));

            int positionTime=0;//对应时段
            // Picks the last entry, in list order, whose start time is at or before now. With
            // starts 00:00, 11:00 and 17:00 and a time of 13:05, this gives index 1. If no entry
            // matches, index 0 is used.
            for (int i=0;i<mlist.size();i++){
                if(timeinit>=Integer.parseInt(mlist.get(i).getTime().replace(":",""))){
                    positionTime=i;
                }
            }
            // The dose is the carb total divided by the slot's factor; for example, 60 g with a
            // factor of 10 gives 6.0 U.
            double xinsulin=Float.parseFloat(cwater)/Float.parseFloat(mlist.get(positionTime).getFactor());



            String msg="推荐输注量："+ CommonUtils.format1(xinsulin)+"U。（因食物产区、烹饪方式、称重形式、个人身体状态不同等原因，此剂量仅供参考，不作为医疗建议）";
            DialogUtils.showDialogTips2(mActivity,msg, "跳过", "", new DialogUtils.OnClickListener() {
                @Override
                public void onClick() {
                    EventBus.getDefault().post(new TabSwitchEvent(0));
                }
            }, new DialogUtils.OnClickListener() {
                @Override
                public void onClick() {
                    // The second button carries the formatted dose to tab 2, sticky so that the
                    // tab gets it once it is loaded; the first only switches to tab 0.
                    EventBus.getDefault().postSticky(new TabSwitchEvent(2,1,CommonUtils.format1(xinsulin)));
                }
            });
        }else{
            EventBus.getDefault().post(new TabSwitchEvent(0));

        }

    }

    /**
     * Resets the form to one empty food row and the placeholder image, without a photo. eatType
     * and the radio selections are left as they are.
     */
    private void clearView() {
        beizhuEdit.setText("");
        xsLongEdit.setText("");
        cwatertotallEdit.setText("");
        ImgLoad.LoadImgpic(R.mipmap.addimg_zw,addImg);
        imgurl="";
        mData.clear();
        // An empty row is put back so that row 0's add icon stays available.
        mData.add(new DrugsBean("", ""));
        myQuickAdapter.notifyDataSetChanged();
    }



    /**
     * Each row shows a food name and usage. Row 0's icon adds a row and every other row's icon
     * removes its own row; either action then recomputes the total the same way getFoodData does.
     */
    public class MyQuickAdapter extends QuickAdapter<DrugsBean> {
        public MyQuickAdapter(List<DrugsBean> data) {
            super(data);
        }

        @Override
        public void convert(VH holder, DrugsBean data, int position) {

            TextView nameTxt = holder.getView(R.id.nameTxt);
            TextView usageTxt = holder.getView(R.id.usageTxt);

            ImageView addImg = holder.getView(R.id.addImg);
            if (position == 0) {
                ImgLoad.LoadImgpic(R.mipmap.icon_add2, addImg);
            } else {
                ImgLoad.LoadImgpic(R.mipmap.icon_jian, addImg);
            }
            nameTxt.setText(data.getDrugs());
            if (!CommonUtils.isEmpty(data.getUsage())) {
                // The usage is shown with a "g" suffix and left blank when empty.
                usageTxt.setText(data.getUsage() + "g");
            } else {
                usageTxt.setText("");
            }

            addImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0) {
                        mData.add(new DrugsBean("", ""));
                        myQuickAdapter.notifyDataSetChanged();
                    } else {
                        // Removal uses the position captured at bind time; notifyDataSetChanged
                        // rebinds every row, so the remaining rows get fresh positions.
                        mData.remove(position);
                        myQuickAdapter.notifyDataSetChanged();
                    }

                  float cwaterSum = 0;
                    for (DrugsBean bean : mData) {
                        if (bean.getCwater() != null && !bean.getCwater().equals("")) {
                            cwaterSum += Float.parseFloat(bean.getCwater());
                        }
                    }
                    // When the sum is zero the field is left unchanged, so removing every carb row
                    // keeps the last total.
                    if(cwaterSum>0){
                        cwatertotallEdit.setText(cwaterSum+"");
                    }

                }
            });

            nameTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remembers the row to fill, then posts TabSwitchEvent(1, 2) to move to food
                    // selection; getFoodData later writes the chosen item into this row.
                    mPosition = position;
                    EventBus.getDefault().post(new TabSwitchEvent(1, 2));
                }
            });
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_add_cwater;
        }
    }
    /**
     * 插入APS记录
     */
    private void insertAPSCoreCob(long recordTime) {
        // Any exception is caught and shown as a toast. AddOk then continues to its dialog or tab
        // switch either way.
        try {
            Profile profile = LocalProfile.getDefaultProfile();
            // Without a default profile, nothing is added to the APS core.
            if (profile == null) return;
            String units = profile.getUnits();
            DefaultValueHelper defaultValueHelper = new DefaultValueHelper();

            int eatingSoonTTDuration = defaultValueHelper.determineEatingSoonTTDuration();
            double eatingSoonTT = defaultValueHelper.determineEatingSoonTT(units);
            if(CommonUtils.isEmpty(cwater)||CommonUtils.isEmpty(xslong))return;
            // Carbs and absorption time are taken as whole numbers; the total may be written as "60.0".
            int rinsert=(int) Float.parseFloat(cwater);
            // The entered carbs pass through the core's constraint checker, so the stored amount
            // can be lower than the amount typed.
            int carbs= (int) ApsCore.getConstraintChecker().applyCarbsConstraints(new Constraint<>(rinsert)).value();
            // An eating-soon temporary target is added only for positive constrained carbs. Its
            // low and high are the same value converted to mg/dL from the profile's units, and it
            // lasts the helper's default duration.
            if (carbs > 0) {
                TempTarget tempTarget = new TempTarget().date(recordTime).duration(eatingSoonTTDuration).reason(ApsCore.gs(R.string.eatingsoon)).source(3)
                        .low(Profile.toMgdl(eatingSoonTT, profile.getUnits())).high(Profile.toMgdl(eatingSoonTT, profile.getUnits()));
                TreatmentsPlugin.getPlugin().addToHistoryTempTarget(tempTarget);
            }
            // The absorption time is truncated, so "2.5" becomes 2. generateCarbs runs even when
            // the constrained carbs are 0.
            int xsInsert=(int) Float.parseFloat(xslong);
            CarbsGenerator.generateCarbs(carbs, recordTime,xsInsert,"");
        } catch (Exception e) {
            ToastUtils.s(mActivity, "碳水未能计入闭环：" + e.getMessage());
        }

    }
}
