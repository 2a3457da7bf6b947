/*
 * Shows and edits the insulin-infusion configuration held in the locally stored user data, and
 * saves it to the server behind a six-character infusion password. initView loads UserDataBean and
 * its ModeConfBean and the nested sugar-control, infusion and restriction beans. initData fills
 * the switches and five row lists, and the listeners from onclick() write each change into those
 * same shared bean objects. Each edit to a list rebuilds the matching bean list from every row, so
 * the beans always match the screen. Edits stay in memory until the server accepts the JSON sent
 * by saveInfusionSetting; only then is the user data written back locally and the delivery and
 * plugin state refreshed.
 */
package xin.yue.ailslet.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnevio.core.ApsCore;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.adapter.ItemViewActionListener;
import xin.yue.ailslet.bean.ItemAddBean;
import xin.yue.ailslet.bean.ModeConfBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringErrorCallback;
import xin.yue.ailslet.util.ApsUtil;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.NumericalUtil;
import xin.yue.ailslet.util.PumpUtil;
import xin.yue.ailslet.util.UMstatisticsUtil;
import xin.yue.ailslet.widget.ItemAddRecycleView;

/**
 * 输注设置页
 */

public class InfusionSettingActivity extends BaseActivity {
    /**
     * In-memory user data that every handler mutates through setModeconf, setModestate and
     * setPumpstate; it is written back to MMKUtils only inside the save success callback, so
     * leaving the screen without a successful save drops the edits.
     */
    private UserDataBean userDataBean;
    private Switch switch_bihuan, switch_beng;

    private ItemAddRecycleView recycleView_xt, recycleView_ts, recycleView_szxz, recycleView_yds_jichu, recycleView_yds_mingan;
    /**
     * Each row list backs one recycler view as key/value pairs, where the key is a start time such
     * as "00:00". Four of these lists always keep a row at index 0 (a "请选择" placeholder when
     * nothing is stored), and the add buttons rely on that when they call get(0).
     */
    private List<ItemAddBean> mData_xt = new ArrayList<>();
    private List<ItemAddBean> mData_ts = new ArrayList<>();
    /**
     * Holds exactly two rows, maximum base rate then maximum infusion volume, rebuilt by
     * InfusionUpview; the restriction click handler matches on positions 0 and 1 in that order.
     */
    private List<ItemAddBean> mData_szxz = new ArrayList<>();
    private List<ItemAddBean> mData_yds_jichu = new ArrayList<>();
    private List<ItemAddBean> mData_yds_mingan = new ArrayList<>();
    private TextView ztyzTxt, cqmsTxt, ydsmxTxt;
    private RadioGroup group;
    private RadioButton rb1, rb2;

    /**
     * The handlers below share these bean objects by reference. Changing sugarControl or infusion
     * changes what modeConfBean serialises only once the matching setter has attached that object
     * to modeConfBean.
     */
    private ModeConfBean modeConfBean;
    private ModeConfBean.SugarControlBean sugarControl;
    private ModeConfBean.InfusionBean infusion;
    //INFUSION_RESTRICTION 限制输注
    private ModeConfBean.InfusionBean.InfusionRestrictionBean infusionRestrictionBean;

    /**
     * Each add button either fills the placeholder row 0 or appends a new timed row, depending on
     * whether row 0 still shows "请选择".
     */
    private ImageView bloodsugarAddImg,carbonwaterAddImg,ydsBaseAddImg,ydsMinGanAddImg;

    @Override
    public int getContentView() {
        return R.layout.activity_infusion_setting;
    }

    @Override
    protected void initView() {

        userDataBean = MMKUtils.getUserdata();
        // Each level falls back to a fresh bean when the stored one is null, so later getters can
        // be called without null checks. A fallback bean is attached to its parent only when a
        // handler calls setSugarControl, setInfusion or setInfusionRestriction.
        modeConfBean = userDataBean.getModeconf()==null?new ModeConfBean():userDataBean.getModeconf();
        infusion=modeConfBean.getInfusion()==null?new ModeConfBean.InfusionBean():modeConfBean.getInfusion();
        infusionRestrictionBean = infusion.getInfusionRestriction() == null ? new ModeConfBean.InfusionBean.InfusionRestrictionBean() : infusion.getInfusionRestriction();
        sugarControl = modeConfBean.getSugarControl() == null ? new ModeConfBean.SugarControlBean() : modeConfBean.getSugarControl();

        setTitleStr("输注设置");
        setTitleVisible(View.VISIBLE);
        setBaseBgRes(R.mipmap.img_addbg);

        //闭环管理区域

        switch_bihuan = findViewById(R.id.switch_bihuan);

        switch_beng = findViewById(R.id.switch_beng);
        ydsmxTxt=findViewById(R.id.ydsmxTxt);
        bloodsugarAddImg=findViewById(R.id.bloodsugarAddImg);
        ydsBaseAddImg=findViewById(R.id.ydsBaseAddImg);
        ydsMinGanAddImg=findViewById(R.id.ydsMinGanAddImg);
        carbonwaterAddImg=findViewById(R.id.carbonwaterAddImg);

        ztyzTxt = findViewById(R.id.ztyzTxt);
        cqmsTxt = findViewById(R.id.cqmsTxt);

        // getPauseThreshold() is dereferenced directly, so a non-null string is expected here; an
        // empty value shows the "请选择" prompt instead.
        ztyzTxt.setText(sugarControl.getPauseThreshold().equals("") ? "请选择" : sugarControl.getPauseThreshold());

        // Only the lower bound is null-checked, and the label is shown as "lower-upper". That is
        // the same format the preprandial picker callback later splits on "-".
        if (sugarControl.getPreprandialBloodGlucose() != null && sugarControl.getPreprandialBloodGlucose().getLower() != null) {
            cqmsTxt.setText(sugarControl.getPreprandialBloodGlucose().getLower() + "-" + sugarControl.getPreprandialBloodGlucose().getUpper());
        } else {
            cqmsTxt.setText("请选择");
        }

        group = findViewById(R.id.group);
        rb1 = findViewById(R.id.rb1);
        rb2 = findViewById(R.id.rb2);
        // The second radio button can still show as checked when the stored algorithm is
        // "autohighdose", but the user cannot pick it.
        rb2.setEnabled(false);
        // Any algorithm string other than the two known ones only checks rb1 on screen; the stored
        // value stays unchanged until the user changes the selection.
        if (modeConfBean.getAlgorithm().equals("baserate")) {
            rb1.setChecked(true);
        } else if (modeConfBean.getAlgorithm().equals("autohighdose")) {
            rb2.setChecked(true);
        } else {
            rb1.setChecked(true);
        }

        // The listener is registered after the initial setChecked calls, so filling the screen
        // never writes the algorithm back. Only a user selection changes modeConfBean.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb1) { // 基础率模式
                    modeConfBean.setAlgorithm("baserate");
                } else if (checkedId == R.id.rb2) { // 自动模式
                    modeConfBean.setAlgorithm("autohighdose");
                }
                userDataBean.setModeconf(modeConfBean);
            }
        });

        recycleView_xt = findViewById(R.id.recyclerView_xuetang);  //目标血糖范围
        recycleView_ts = findViewById(R.id.recyclerView_tanshui);  //碳水化合物系数
        recycleView_szxz = findViewById(R.id.recyclerView_szxz);  //输注限制
        recycleView_yds_jichu = findViewById(R.id.recyclerView_yds_jichu); //胰岛素基础率
        recycleView_yds_mingan = findViewById(R.id.recyclerView_yds_mingan); //胰岛素敏感度系数

        onclick();
        // Saving takes two steps. An infusion password must already exist, and the entered value
        // must match it before saveInfusionSetting runs.
        setRightTitleListener("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored password is read fresh from MMKUtils, not from the in-memory
                // userDataBean, so the check uses the last saved copy. With no password set, the
                // user is sent to SetSzPsdActivity and nothing is saved.
                if (CommonUtils.isEmpty(MMKUtils.getUserdata().getInjectpwd())) {
                    ToastUtils.s(mContext, "请先设置输注密码");
                    StartActivity(SetSzPsdActivity.class);
                    return;
                }
                DialogUtils.showDialogBottom(InfusionSettingActivity.this, 1, "请输入密码", "密码", "", new DialogUtils.OnEditViewClickListener() {
                    @Override
                    public void onClick(String str, Dialog dialog) {
                        // Input that is empty or not exactly six characters is rejected before any
                        // comparison, and the dialog stays open.
                        if (CommonUtils.isEmpty(str) || str.length() != 6) {
                            ToastUtils.s(mContext, "请输入正确密码");
                            return;
                        }
                        if (MMKUtils.getUserdata().getInjectpwd().equals(str)) {
                            // The dialog is closed only on a match; on a mismatch it stays open so
                            // the user can try again.
                            dialog.dismiss();
                            saveInfusionSetting();
                        } else {
                            ToastUtils.s(mContext, "密码错误");
                        }
                    }
                });
            }
        });
    }

    /***
     * 保存配置
     */
    private void saveInfusionSetting() {
        // Sends the whole mode configuration as one JSON string, along with the closed-loop and
        // pump switch states, which come from userDataBean rather than from modeConfBean.
        String modeConfStr = GsonUtil.getJson(modeConfBean);
        InterfaceMode interfaceMode = new InterfaceMode(mContext);
        // getModestate() is an int (0 or 1), so it is concatenated to a string here, while
        // getPumpstate() is already a "1"/"0" string.
        interfaceMode.setInfusionAll(modeConfStr, "" + userDataBean.getModestate(), userDataBean.getPumpstate(), new StringErrorCallback() {
            @Override
            protected void onFailed(String message) {
                // On failure nothing is persisted locally; the edits remain in memory and the
                // screen stays open for another attempt.
                ToastUtils.s(mContext, message);
            }

            // After the server accepts the settings, the in-memory user data is persisted and
            // delivery is initialised again, so the pump side picks up the new configuration
            // before the screen closes.
            @Override
            protected void onSuccess(String body) {
                //保存成功
                MMKUtils.setUserData(userDataBean);
                PumpUtil.getInstance(InfusionSettingActivity.this).initDelivery();
                // The plugin is started only when the closed-loop switch is on. Its boolean
                // argument is true only for the "autohighdose" algorithm, so "baserate" or any
                // other value starts it with false.
                if (userDataBean.getModestate() == 1) {
                    //开启闭环
                    if (modeConfBean.getAlgorithm().equals("autohighdose")) {
                        ApsCore.startPlugin(true);
                    } else {
                        ApsCore.startPlugin(false);
                    }
                }
                // finish() only schedules the close, so the toast, statistics event and coverage
                // reload after it still run.
                finish();
                ToastUtils.s(mContext, "保存成功");
                ApsUtil.POSITION = -2;
                UMstatisticsUtil.onEventInfusion("infusion_save", "保存了输注配置");
                ApsUtil.LoadCoverageData(1);
            }
        });
    }

    @Override
    protected void initData() {
        //闭环Contral
        if (userDataBean.getModestate() == 1) {
            // Programmatic setChecked here does not touch userDataBean, because the switch
            // listeners ignore changes the user did not press.
            switch_bihuan.setChecked(true);
        } else {
            switch_bihuan.setChecked(false);
        }

        //泵状态Contral
        if (userDataBean.getPumpstate().equals("1")) {
            // Pump state is compared as the string "1"; any other value, including "0", shows the
            // switch off.
            switch_beng.setChecked(true);
        } else {
            switch_beng.setChecked(false);//或关闭
        }

        if (sugarControl.getTargetBloodGlucoseRange() != null) {
            for (ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean rangeBean : sugarControl.getTargetBloodGlucoseRange()) {
                // Each target range becomes a row with its time as key and "lower-upper" as value.
                // Later handlers split that value on "-" to get the two bounds back.
                ItemAddBean xuetang = new ItemAddBean(rangeBean.getTime(), rangeBean.getLower() + "-" + rangeBean.getUpper());
                mData_xt.add(xuetang);
            }
        }
        // Guarantees row 0 exists. Every later get(0) and position-0 branch depends on it, and
        // long-press deletion refuses position 0 so the row is never removed.
        if (mData_xt.size() == 0) {
            ItemAddBean xuetang = new ItemAddBean("00:00", "请选择");
            mData_xt.add(xuetang);
        }
        recycleView_xt.updateView(mData_xt, true);

        if (sugarControl.getCarbFactor() != null) {
            for (ModeConfBean.SugarControlBean.CarbFactorBean bean : sugarControl.getCarbFactor()) {
                // Carb factors, basal rates and sensitivity coefficients store a single value per
                // row, unlike the two-bound target ranges.
                ItemAddBean tanshui = new ItemAddBean(bean.getTime(), bean.getFactor());
                mData_ts.add(tanshui);
            }
        }
        if (mData_ts.size() == 0) {
            ItemAddBean tanshui = new ItemAddBean("00:00", "请选择");
            mData_ts.add(tanshui);
        }
        recycleView_ts.updateView(mData_ts, true);

        //INFUSION_RESTRICTION 模块
        InfusionUpview();
        // getInsulinMetabolismModel() is dereferenced directly; an empty string shows the "请选择"
        // prompt.
        ydsmxTxt.setText(infusion.getInsulinMetabolismModel().equals("") ? "请选择" : infusion.getInsulinMetabolismModel());

        if (infusion.getBasicInsulinRate() != null) {
            for (ModeConfBean.InfusionBean.BasicInsulinRateBean bean : infusion.getBasicInsulinRate()) {
                ItemAddBean jichu = new ItemAddBean(bean.getTime(), bean.getRate());
                mData_yds_jichu.add(jichu);
            }
        }
        if (mData_yds_jichu.size() == 0) {
            ItemAddBean yds_jichu = new ItemAddBean("00:00", "请选择");
            mData_yds_jichu.add(yds_jichu);
        }
        recycleView_yds_jichu.updateView(mData_yds_jichu, true);

        if (infusion.getInsulinSensitivityCoefficient() != null) {
            for (ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean coefficientBean : infusion.getInsulinSensitivityCoefficient()) {
                ItemAddBean mingan = new ItemAddBean(coefficientBean.getTime(), coefficientBean.getCoefficient());
                mData_yds_mingan.add(mingan);
            }
        }
        if (mData_yds_mingan.size() == 0) {
            ItemAddBean yds_mingan = new ItemAddBean("00:00", "请选择");
            mData_yds_mingan.add(yds_mingan);
        }
        recycleView_yds_mingan.updateView(mData_yds_mingan, true);
    }

    /**
     * Rebuilds the two restriction rows from infusionRestrictionBean. It clears first, so repeated
     * calls after each edit replace the rows instead of appending, and an empty stored value shows
     * "请选择".
     */
    private void InfusionUpview() {
        mData_szxz.clear();
        mData_szxz.add(new ItemAddBean("最大基础率(U/小时)", infusionRestrictionBean.getMaximumBaseRate().equals("") ? "请选择" : infusionRestrictionBean.getMaximumBaseRate()));
        mData_szxz.add(new ItemAddBean("最大输注量（U）", !infusionRestrictionBean.getMaximumInfusionVolume().equals("") ? infusionRestrictionBean.getMaximumInfusionVolume() : "请选择"));
        recycleView_szxz.updateView(mData_szxz, true);
    }


    private void onclick() {
        switch_bihuan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // isPressed() is true only while the user is touching the switch, so setChecked
                // calls from initData do not overwrite the stored state.
                if (!compoundButton.isPressed()) {  //非点击触发则忽略
                    return;
                }
                // Closed-loop state is stored as int 1/0, while the pump state below uses the
                // strings "1"/"0"; saveInfusionSetting sends both.
                userDataBean.setModestate(isChecked ? 1 : 0);
            }
        });

        switch_beng.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!compoundButton.isPressed()) {
                    return;
                }
                userDataBean.setPumpstate(isChecked ? "1" : "0");
            }
        });

        //目标血糖范围
        recycleView_xt.setItemViewActionListener(new ItemViewActionListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                List<String> list = NumericalUtil.getXuetang();
                // Row 0 is pinned to "00:00", so the picker is told whether this is a later row,
                // where a time is also chosen, or the first row, where only the range is chosen.
                boolean isUpdate=position!=0;
                DialogUtils.showDialogTime_Picker2(InfusionSettingActivity.this,isUpdate , "目标血糖", list, list, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String str) {
                        if (position != 0) { //做修改
                            // For a later row the callback string holds three "-" parts, time then
                            // lower then upper. For example "07:30-4.4-7.8" becomes key "07:30"
                            // and value "4.4-7.8".
                            String[] strings = str.split("-");
                            // The duplicate-time scan runs only when the time actually changed, so
                            // saving a row with its own unchanged time is not reported as a clash
                            // with itself.
                            if (!mData_xt.get(position).getKey().equals(strings[0])) {
                                for (ItemAddBean s : mData_xt) {
                                    if (s.getKey().equals(strings[0])) {
                                        ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                        return;
                                    }
                                }
                            }
                            mData_xt.set(position, new ItemAddBean(strings[0], strings[1] + "-" + strings[2]));
                        } else { //集合第一个
                            // For row 0 the string has only two parts, lower and upper, and the
                            // key is forced back to "00:00".
                            String[] strings = str.split("-");
                            mData_xt.set(position, new ItemAddBean("00:00", strings[0] + "-" + strings[1]));
                        }
                        recycleView_xt.updateView(mData_xt, true);
                        //修改数据 保存
                        List<ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean> targetList = new ArrayList<>();
                        // The bean list is rebuilt from every row after each edit, which assumes
                        // each row value holds exactly one "lower-upper" pair.
                        for (ItemAddBean s : mData_xt) {
                            String[] strings = s.getValue().split("-");
                            targetList.add(new ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean(s.getKey(), strings[0], strings[1]));
                        }
                        sugarControl.setTargetBloodGlucoseRange(targetList);
                        modeConfBean.setSugarControl(sugarControl);
                        userDataBean.setModeconf(modeConfBean);
                    }
                });
            }

            @Override
            public void onItemLongClick(int position, Object obj) {
                // Row 0 cannot be deleted, which keeps the non-empty invariant the add buttons
                // depend on.
                if (position == 0) return;
                DialogUtils.showDialogTips(InfusionSettingActivity.this, "确定删除当前项？", "", "", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        // The position captured at long-press time is the one removed when the
                        // confirmation is accepted, and the bean list is then rebuilt from what is
                        // left.
                        mData_xt.remove(position);
                        recycleView_xt.updateView(mData_xt, true);
                        //修改数据 保存
                        List<ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean> targetList = new ArrayList<>();
                        for (ItemAddBean s : mData_xt) {
                            String[] strings = s.getValue().split("-");
                            targetList.add(new ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean(s.getKey(), strings[0], strings[1]));
                        }
                        sugarControl.setTargetBloodGlucoseRange(targetList);
                        modeConfBean.setSugarControl(sugarControl);
                        userDataBean.setModeconf(modeConfBean);
                    }
                });
            }
        });


        //碳水化合物系数
        recycleView_ts.setItemViewActionListener(new ItemViewActionListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                boolean isUpdate=position!=0;
                // Carb factor rows use the single-value picker; only the flag for row 0 versus a
                // later row is passed.
                DialogUtils.showDialogTime_Picker1(InfusionSettingActivity.this, isUpdate, "碳水化合物系数", NumericalUtil.getCwater(), new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String str) {
                        // A later row returns "time-value", e.g. "12:00-10" becomes key "12:00"
                        // and value "10", and the same duplicate-time rule as the target ranges
                        // applies.
                        if (position != 0) {
                            String[] strings = str.split("-");
                            if (!mData_ts.get(position).getKey().equals(strings[0])) {
                                for (ItemAddBean s : mData_ts) {
                                    if (s.getKey().equals(strings[0])) {
                                        ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                        return;
                                    }
                                }
                            }
                            mData_ts.set(position, new ItemAddBean(strings[0], strings[1]));
                        } else {
                            // Row 0 gets the whole callback string as its value, with the key kept
                            // at "00:00".
                            mData_ts.set(position, new ItemAddBean("00:00", str));
                        }
                        recycleView_ts.updateView(mData_ts, true);
                        List<ModeConfBean.SugarControlBean.CarbFactorBean> tshui = new ArrayList<>();
                        for (ItemAddBean m : mData_ts) {
                            tshui.add(new ModeConfBean.SugarControlBean.CarbFactorBean(m.getKey(), m.getValue()));
                        }
                        sugarControl.setCarbFactor(tshui);
                        modeConfBean.setSugarControl(sugarControl);
                        userDataBean.setModeconf(modeConfBean);
                    }
                });
            }

            @Override
            public void onItemLongClick(int position, Object obj) {
                if (position == 0) return;
                DialogUtils.showDialogTips(InfusionSettingActivity.this, "确定删除当前项？", "", "", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        mData_ts.remove(position);
                        recycleView_ts.updateView(mData_ts, true);
                        //修改数据 保存
                        List<ModeConfBean.SugarControlBean.CarbFactorBean> targetList = new ArrayList<>();
                        for (ItemAddBean s : mData_ts) {
                            targetList.add(new ModeConfBean.SugarControlBean.CarbFactorBean(s.getKey(), s.getValue()));
                        }
                        sugarControl.setCarbFactor(targetList);
                        modeConfBean.setSugarControl(sugarControl);
                        userDataBean.setModeconf(modeConfBean);
                    }
                });
            }
        });

        //目标血糖添加事件
        bloodsugarAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = NumericalUtil.getXuetang();

                // isUpdate here means row 0 is still the placeholder, so the picker gets
                // !isUpdate. A placeholder is filled in as the "00:00" row; otherwise a new timed
                // row is appended after a duplicate-time check.
                boolean isUpdate=mData_xt.get(0).getValue().equals("请选择");
                DialogUtils.showDialogTime_Picker2(InfusionSettingActivity.this, !isUpdate, "目标血糖", list, list, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String str) {
                        String[] strings = str.split("-");
                        if (isUpdate) {
                            mData_xt.set(0, new ItemAddBean("00:00", strings[0] + "-" + strings[1]));
                        } else {
                            for (ItemAddBean s : mData_xt) { //判断时间是否重复
                                if (s.getKey().equals(strings[0])) {
                                    ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                    return;
                                }
                            }
                            // New rows are appended at the end without sorting, so rows stay in
                            // the order they were added.
                            mData_xt.add(new ItemAddBean(strings[0], strings[1] + "-" + strings[2]));
                        }
                        recycleView_xt.updateView(mData_xt, true);
                        //修改数据 保存
                        List<ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean> targetList = new ArrayList<>();
                        for (ItemAddBean s : mData_xt) {
                            String[] strs = s.getValue().split("-");
                            targetList.add(new ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean(s.getKey(), strs[0], strs[1]));
                        }
                        sugarControl.setTargetBloodGlucoseRange(targetList);
                        modeConfBean.setSugarControl(sugarControl);
                        userDataBean.setModeconf(modeConfBean);
                    }
                });
            }
        });

        //碳水化合物添加事件
        carbonwaterAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same placeholder test as for the target ranges: fill row 0 while it shows "请选择",
                // otherwise append a timed "time-value" row.
                boolean isUpdate=mData_ts.get(0).getValue().equals("请选择");
                DialogUtils.showDialogTime_Picker1(InfusionSettingActivity.this, !isUpdate, "碳水化合物系数", NumericalUtil.getCwater(), new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String str) {
                        String[] strings = str.split("-");
                        if (isUpdate) {
                            mData_ts.set(0, new ItemAddBean("00:00", str));
                        } else {
                            for (ItemAddBean s : mData_ts) {
                                if (s.getKey().equals(strings[0])) {
                                    ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                    return;
                                }
                            }
                            mData_ts.add(new ItemAddBean(strings[0], strings[1]));
                        }
                        recycleView_ts.updateView(mData_ts, true);

                        List<ModeConfBean.SugarControlBean.CarbFactorBean> targetList = new ArrayList<>();
                        for (ItemAddBean s : mData_ts) {
                            targetList.add(new ModeConfBean.SugarControlBean.CarbFactorBean(s.getKey(), s.getValue()));
                        }
                        sugarControl.setCarbFactor(targetList);
                        modeConfBean.setSugarControl(sugarControl);
                        userDataBean.setModeconf(modeConfBean);

                    }
                });
            }
        });

        //暂停阈值
        ztyzTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked string is stored unchanged as the pause threshold and shown in the
                // same text view.
                DialogUtils.showDialogPicker1(InfusionSettingActivity.this, 0, "血糖安全限制", NumericalUtil.getPT_BM(), new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String str) {
                        ztyzTxt.setText(str);
                        sugarControl.setPauseThreshold(str);
                        modeConfBean.setSugarControl(sugarControl);
                        userDataBean.setModeconf(modeConfBean);
                    }
                });
            }
        });

        //餐前模式
        cqmsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = NumericalUtil.getCanQian();
                // The preprandial range has no time, so the picker is told false, and the result
                // "lower-upper" is split into the two bean fields.
                DialogUtils.showDialogTime_Picker2(InfusionSettingActivity.this, false, "餐前模式", list, list, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String str) {
                        cqmsTxt.setText(str);
                        String[] strings = str.split("-");
                        sugarControl.setPreprandialBloodGlucose(new ModeConfBean.SugarControlBean.PreprandialBloodGlucoseBean(strings[0], strings[1]));
                        modeConfBean.setSugarControl(sugarControl);
                        userDataBean.setModeconf(modeConfBean);
                    }
                });
            }
        });

        //输注限制模块
        recycleView_szxz.setItemViewActionListener(new ItemViewActionListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                // Row positions match the fixed order built by InfusionUpview: 0 is the maximum
                // base rate and 1 is the maximum infusion volume.
                if (position == 0) {  //选择最大基础率事件
                    DialogUtils.showDialogPicker1(InfusionSettingActivity.this, 0, "最大基础率", NumericalUtil.getMaxbaseInfusion(), new DialogUtils.OnEditClickListener() {
                        @Override
                        public void onClick(String str) {
                            // A new limit below an existing basal row is refused, as a basal row
                            // above the limit is.
                            if (NumericalUtil.anyBasalAbove(mData_yds_jichu, str)) {
                                ToastUtils.s(mContext, mContext.getResources().getString(R.string.yds_maxbase));
                                return;
                            }
                            // Only a limit that passes the check is stored, and the restriction
                            // rows are rebuilt so the new value shows straight away.
                            infusionRestrictionBean.setMaximumBaseRate(str);
                            infusion.setInfusionRestriction(infusionRestrictionBean);
                            modeConfBean.setInfusion(infusion);
                            userDataBean.setModeconf(modeConfBean);
                            InfusionUpview();
                        }
                    });
                } else if (position == 1) { //最大输注量
                    DialogUtils.showDialogPicker1(InfusionSettingActivity.this, 0, "最大输注量", NumericalUtil.getMaximumInfusion(), new DialogUtils.OnEditClickListener() {
                        @Override
                        public void onClick(String str) {
                            // The maximum infusion volume is stored without being checked against
                            // any other row.
                            infusionRestrictionBean.setMaximumInfusionVolume(str);
                            infusion.setInfusionRestriction(infusionRestrictionBean);
                            modeConfBean.setInfusion(infusion);
                            userDataBean.setModeconf(modeConfBean);
                            InfusionUpview();
                        }
                    });
                }
            }

            // Long-press does nothing here, so the two restriction rows can never be deleted.
            @Override
            public void onItemLongClick(int position, Object obj) {

            }
        });

        //胰岛素基础率添加
        ydsBaseAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Basal rates are compared with the maximum base rate, so adding is blocked while
                // that limit is empty or "-".
                if (infusionRestrictionBean == null || infusionRestrictionBean.getMaximumBaseRate().equals("") || infusionRestrictionBean.getMaximumBaseRate().equals("-")) {
                    ToastUtils.s(mContext, "请先选择最大基础率");
                    return;
                }
                // Same placeholder test as the other add buttons. Both branches below also refuse
                // a rate above the stored maximum.
                boolean isUpdate=mData_yds_jichu.get(0).getValue().equals("请选择");
                DialogUtils.showDialogTime_Picker1(InfusionSettingActivity.this, !isUpdate, "胰岛素基础率", NumericalUtil.getInsulinBase(), new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String str) {
                        String[] strings = str.split("-");
                        //添加 在集合第一个
                        if (isUpdate) {
                            // The comparison is numeric: with a maximum of "1.5", a pick of "2.0"
                            // is refused and "1.5" is accepted because equal values pass.
                            if (Float.parseFloat(str) > Float.parseFloat(infusionRestrictionBean.getMaximumBaseRate())) {
                                ToastUtils.s(mContext, mContext.getResources().getString(R.string.yds_maxbase));
                                return;
                            }
                            mData_yds_jichu.set(0, new ItemAddBean("00:00", str));
                        } else {
                            for (ItemAddBean s : mData_yds_jichu) {
                                if (s.getKey().equals(strings[0])) {
                                    ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                    return;
                                }
                            }
                            // For an appended row the rate is the second part, e.g. "07:00-0.8"
                            // compares 0.8 with the maximum after the duplicate-time scan.
                            if (Float.parseFloat(strings[1]) > Float.parseFloat(infusionRestrictionBean.getMaximumBaseRate())) {
                                ToastUtils.s(mContext, mContext.getResources().getString(R.string.yds_maxbase));
                                return;
                            }
                            mData_yds_jichu.add(new ItemAddBean(strings[0], strings[1]));
                        }
                        recycleView_yds_jichu.updateView(mData_yds_jichu, true);
                        List<ModeConfBean.InfusionBean.BasicInsulinRateBean> rateList = new ArrayList<>();
                        for (ItemAddBean s : mData_yds_jichu) {
                            rateList.add(new ModeConfBean.InfusionBean.BasicInsulinRateBean(s.getKey(), s.getValue()));
                        }
                        infusion.setBasicInsulinRate(rateList);
                        modeConfBean.setInfusion(infusion);
                        userDataBean.setModeconf(modeConfBean);
                    }
                });
            }
        });

        //胰岛素敏感系数
        ydsMinGanAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sensitivity coefficients follow the same fill-or-append pattern as carb factors,
                // with no upper-limit check.
                boolean isUpdate=mData_yds_mingan.get(0).getValue().equals("请选择");
                DialogUtils.showDialogTime_Picker1(InfusionSettingActivity.this, !isUpdate, "胰岛素敏感系数", NumericalUtil.getInsulinMinGan(), new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String str) {
                        String[] strings = str.split("-");
                        if (isUpdate) {
                            mData_yds_mingan.set(0, new ItemAddBean("00:00", str));
                        } else {
                            for (ItemAddBean s : mData_yds_mingan) {
                                if (s.getKey().equals(strings[0])) {
                                    ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                    return;
                                }
                            }
                            mData_yds_mingan.add(new ItemAddBean(strings[0], strings[1]));
                        }
                        recycleView_yds_mingan.updateView(mData_yds_mingan, true);

                        List<ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean> ypList = new ArrayList<>();
                        for (ItemAddBean ip : mData_yds_mingan) {
                            ypList.add(new ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean(ip.getKey(), ip.getValue()));
                        }
                        infusion.setInsulinSensitivityCoefficient(ypList);
                        modeConfBean.setInfusion(infusion);
                        userDataBean.setModeconf(modeConfBean);
                    }
                });
            }
        });

        //胰岛素基本率
        recycleView_yds_jichu.setItemViewActionListener(new ItemViewActionListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                // Editing a basal row needs the maximum base rate too, because the new rate is
                // compared with it before it is stored.
                if (infusionRestrictionBean == null || infusionRestrictionBean.getMaximumBaseRate().equals("") || infusionRestrictionBean.getMaximumBaseRate().equals("-")) {
                    ToastUtils.s(mContext, "请先选择最大基础率");
                    return;
                }
                boolean isUpdate=position!=0;
                DialogUtils.showDialogTime_Picker1(InfusionSettingActivity.this, isUpdate, "胰岛素基础率", NumericalUtil.getInsulinBase(), new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String str) {
                        // A later row runs the duplicate-time check first and the rate limit
                        // second; a refusal from either leaves the row and the beans unchanged.
                        if (position != 0) {
                            String[] strings = str.split("-");
                            if (!mData_yds_jichu.get(position).getKey().equals(strings[0])) {
                                for (ItemAddBean s : mData_yds_jichu) {
                                    if (s.getKey().equals(strings[0])) {
                                        ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                        return;
                                    }
                                }
                            }
                            if (Float.parseFloat(strings[1]) > Float.parseFloat(infusionRestrictionBean.getMaximumBaseRate())) {
                                ToastUtils.s(mContext, mContext.getResources().getString(R.string.yds_maxbase));
                                return;
                            }
                            mData_yds_jichu.set(position, new ItemAddBean(strings[0], strings[1]));
                        } else {
                            //集合第一个 做修改 不判断时间重复
                            if (Float.parseFloat(str) > Float.parseFloat(infusionRestrictionBean.getMaximumBaseRate())) {
                                ToastUtils.s(mContext, mContext.getResources().getString(R.string.yds_maxbase));
                                return;
                            }
                            mData_yds_jichu.set(position, new ItemAddBean("00:00", str));
                        }
                        recycleView_yds_jichu.updateView(mData_yds_jichu, true);
                        List<ModeConfBean.InfusionBean.BasicInsulinRateBean> rateList = new ArrayList<>();
                        for (ItemAddBean s : mData_yds_jichu) {
                            rateList.add(new ModeConfBean.InfusionBean.BasicInsulinRateBean(s.getKey(), s.getValue()));
                        }
                        infusion.setBasicInsulinRate(rateList);
                        modeConfBean.setInfusion(infusion);
                        userDataBean.setModeconf(modeConfBean);
                    }
                });
            }

            @Override
            public void onItemLongClick(int position, Object obj) {
                if (position == 0) return;
                DialogUtils.showDialogTips(InfusionSettingActivity.this, "确定删除当前项？", "", "", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Deleting a basal row needs no limit check; the remaining rows are copied
                        // straight back into the infusion bean.
                        mData_yds_jichu.remove(position);
                        recycleView_yds_jichu.updateView(mData_yds_jichu, true);

                        List<ModeConfBean.InfusionBean.BasicInsulinRateBean> rateList = new ArrayList<>();
                        for (ItemAddBean s : mData_yds_jichu) {
                            rateList.add(new ModeConfBean.InfusionBean.BasicInsulinRateBean(s.getKey(), s.getValue()));
                        }
                        infusion.setBasicInsulinRate(rateList);
                        modeConfBean.setInfusion(infusion);
                        userDataBean.setModeconf(modeConfBean);
                    }
                });
            }
        });

        // 胰岛素敏感系数
        recycleView_yds_mingan.setItemViewActionListener(new ItemViewActionListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                // Same row-0 versus later-row handling as the carb factor list, with no limit on
                // the value.
                boolean isUpdate=position!=0;
                DialogUtils.showDialogTime_Picker1(InfusionSettingActivity.this, isUpdate, "胰岛素敏感系数", NumericalUtil.getInsulinMinGan(), new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String str) {
                        if (position != 0) {
                            String[] strings = str.split("-");
                            if (!mData_yds_mingan.get(position).getKey().equals(strings[0])) {
                                for (ItemAddBean s : mData_yds_mingan) {
                                    if (s.getKey().equals(strings[0])) {
                                        ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                        return;
                                    }
                                }
                            }
                            mData_yds_mingan.set(position, new ItemAddBean(strings[0], strings[1]));
                        } else {
                            mData_yds_mingan.set(position, new ItemAddBean("00:00", str));
                        }
                        recycleView_yds_mingan.updateView(mData_yds_mingan, true);
                        List<ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean> targetList = new ArrayList<>();
                        for (ItemAddBean s : mData_yds_mingan) {
                            targetList.add(new ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean(s.getKey(), s.getValue()));
                        }
                        infusion.setInsulinSensitivityCoefficient(targetList);
                        modeConfBean.setInfusion(infusion);
                        userDataBean.setModeconf(modeConfBean);
                    }
                });
            }

            @Override
            public void onItemLongClick(int position, Object obj) {
                if (position == 0) return;
                DialogUtils.showDialogTips(InfusionSettingActivity.this, "确定删除当前项？", "", "", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Removal of any row but the first, followed by a full rebuild of the
                        // coefficient bean list.
                        mData_yds_mingan.remove(position);
                        recycleView_yds_mingan.updateView(mData_yds_mingan, true);
                        List<ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean> targetList = new ArrayList<>();
                        for (ItemAddBean s : mData_yds_mingan) {
                            targetList.add(new ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean(s.getKey(), s.getValue()));
                        }
                        infusion.setInsulinSensitivityCoefficient(targetList);
                        modeConfBean.setInfusion(infusion);
                        userDataBean.setModeconf(modeConfBean);
                    }
                });
            }
        });

        //胰岛素模型
        ydsmxTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five selectable models are fixed here. Whichever label is picked is stored
                // verbatim as the insulin metabolism model and shown in the text view.
                List<String> pt = new ArrayList<>();
                pt.add("速效一成人模型");
                pt.add("速效一儿童模型");
                pt.add("fiasp超速效");
                pt.add("lyumjev");
                pt.add("自定义");
                DialogUtils.showDialogPicker1(InfusionSettingActivity.this, 0, "胰岛素模型", pt, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String str) {
                        ydsmxTxt.setText(str);
                        infusion.setInsulinMetabolismModel(str);
                        modeConfBean.setInfusion(infusion);
                        userDataBean.setModeconf(modeConfBean);
                    }
                });
            }
        });

    }
}
