/*
 * Lets the user edit an insulin pump's basic infusion settings before moving on in a setup flow: a
 * maximum basal rate, a maximum infusion volume, a list of timed basal rates, a list of timed
 * sensitivity coefficients and a metabolism model. initView loads the cached user data and wires
 * the next button, and initData copies the saved rows into the list adapters and then wires every
 * picker and row handler. All handlers share one object chain (userDataBean → modeConfBean →
 * infusion → infusionRestrictionBean). Each accepted edit writes that chain back through MMKUtils,
 * so edits are stored locally at once, and the server is sent the whole configuration only when
 * the next button passes validation.
 */
package xin.yue.ailslet.activity.basicconfig;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.adapter.ItemViewActionListener;
import xin.yue.ailslet.bean.ItemAddBean;
import xin.yue.ailslet.bean.ModeConfBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.NumericalUtil;
import xin.yue.ailslet.widget.ItemAddRecycleView;

//胰岛素泵基础配置
public class InfusionSettingBasicActivity extends BaseActivity {
    private TextView nextTxt;
    /**
     * Three lists: the two limits (szxz), the timed basal rates (jichu) and the timed sensitivity
     * coefficients (mingan).
     */
    private ItemAddRecycleView recycleView_szxz, recycleView_yds_jichu, recycleView_yds_mingan;
    private ImageView ydsBaseAddImg, ydsMinGanAddImg;
    private TextView ydsmxTxt;//胰岛素模型
    /**
     * Always rebuilt to exactly two rows by InfusionUpview: index 0 is the maximum basal rate and
     * index 1 is the maximum infusion volume, which the click positions in onclick depend on.
     */
    private List<ItemAddBean> mData_szxz = new ArrayList<>();
    /**
     * Rows keyed by time with the rate as value; initData guarantees at least one row, and row 0
     * is the 00:00 row that cannot be deleted.
     */
    private List<ItemAddBean> mData_yds_jichu = new ArrayList<>();
    /**
     * Same layout as the basal rows, holding sensitivity coefficients instead of rates.
     */
    private List<ItemAddBean> mData_yds_mingan = new ArrayList<>();
    /**
     * Holds the "type" extra; only the exact value "MyConfig" changes the mode kind and the next
     * screen.
     */
    private String MyConfig = "";
    /**
     * Root of the shared chain; setters below replace its nested beans and the whole object is
     * persisted after each change.
     */
    private UserDataBean userDataBean;
    private ModeConfBean modeConfBean;
    /**
     * Fallback instances created in initView are not linked into modeConfBean until the first edit
     * calls its setter.
     */
    private ModeConfBean.InfusionBean infusion;//输注
    private ModeConfBean.InfusionBean.InfusionRestrictionBean infusionRestrictionBean;//输注限制

    @Override
    protected void initView() {
        setTitleVisible(View.VISIBLE);
        if (getIntent().hasExtra("type"))
            MyConfig = getIntent().getStringExtra("type");

        userDataBean = MMKUtils.getUserdata();

        // The title follows the stored mode kind: 1 and 2 have their own titles, and any other
        // value gets the third.
        if (userDataBean.getModekind() == 1) {
            setTitleStr("闭环模式配置");
        } else if (userDataBean.getModekind() == 2) {
            setTitleStr("专业模式配置");
        } else {
            setTitleStr("指血模式配置");
        }
        // Null levels are replaced with fresh beans so the handlers can call getters without null
        // checks. The fresh objects join the chain only when a handler calls setInfusion or
        // setInfusionRestriction, and the next button's checks can only pass after such calls have
        // happened.
        modeConfBean = userDataBean.getModeconf() == null ? new ModeConfBean() : userDataBean.getModeconf();
        infusion = modeConfBean.getInfusion() == null ? new ModeConfBean.InfusionBean() : modeConfBean.getInfusion();
        infusionRestrictionBean = infusion.getInfusionRestriction() == null ? new ModeConfBean.InfusionBean.InfusionRestrictionBean() : infusion.getInfusionRestriction();

        ydsmxTxt = findViewById(R.id.ydsmxTxt);
        recycleView_szxz = findViewById(R.id.recyclerView_szxz);
        recycleView_yds_jichu = findViewById(R.id.recyclerView_yds_jichu);
        recycleView_yds_mingan = findViewById(R.id.recyclerView_yds_mingan);
        ydsBaseAddImg = findViewById(R.id.ydsBaseAddImg);
        ydsMinGanAddImg = findViewById(R.id.ydsMinGanAddImg);
        nextTxt = findViewById(R.id.nextTxt);
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order and stop at the first failure, so only one toast
                // is shown; both "" and "-" count as an unselected limit.
                if (infusionRestrictionBean == null || infusionRestrictionBean.getMaximumBaseRate().equals("") || infusionRestrictionBean.getMaximumBaseRate().equals("-")) {
                    ToastUtils.s(mContext, "请选择最大基础率");
                    return;
                }
                if (infusionRestrictionBean == null || infusionRestrictionBean.getMaximumInfusionVolume().equals("") || infusionRestrictionBean.getMaximumInfusionVolume().equals("-")) {
                    ToastUtils.s(mContext, "请选择最大输注量");
                    return;
                }
                // A list holding only the "请选择" placeholder is never written into infusion, so
                // this check still fails until a real value has been picked.
                if (infusion.getBasicInsulinRate() == null || infusion.getBasicInsulinRate().size() <= 0) {
                    ToastUtils.s(mContext, "请添加胰岛素基础率");
                    return;
                }

                if (infusion.getInsulinSensitivityCoefficient() == null || infusion.getInsulinSensitivityCoefficient().size() <= 0) {
                    ToastUtils.s(mContext, "请添加胰岛素敏感系数");
                    return;
                }
                //从我的配置进入时跳转至算法配置
                //否则跳转至动态血糖配置
                if (MyConfig.equals("MyConfig")) {
                    // This changes only the in-memory bean; the new mode kind is persisted only
                    // inside onSuccess, so a failed request leaves the stored mode kind as it was.
                    userDataBean.setModekind(1);
                }
                // The whole configuration, not just the infusion part, is serialised and sent.
                String json = GsonUtil.getJson(modeConfBean);
                new InterfaceMode(mContext).setInfusion(json, new StringCallback() {
                    @Override
                    protected void onSuccess(String data) {
                        // Navigation happens only after the server reports success; the "MyConfig"
                        // route passes the same type on so the next screen keeps the same flow.
                        if (MyConfig.equals("MyConfig")) {
                            Intent intent = new Intent(mContext, AlgorithmConfigActivity.class);
                            intent.putExtra("type", "MyConfig");
                            startActivity(intent);
                        } else {
                            StartActivity(DynamicBloodSugarConfigActivity.class);
                        }

                        // Runs after the next screen has been started, and stores the mode kind
                        // set above together with the rest of the configuration.
                        MMKUtils.setUserData(userDataBean);
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        // Fills the two limit rows from the saved restriction before the handlers are attached.
        InfusionUpview();
        if (infusion.getBasicInsulinRate() != null) {
            for (ModeConfBean.InfusionBean.BasicInsulinRateBean item : infusion.getBasicInsulinRate()) {
                ItemAddBean itemAddBean = new ItemAddBean(item.getTime(), item.getRate());
                mData_yds_jichu.add(itemAddBean);
            }
        }
        // With no saved rows, a 00:00 placeholder whose value is "请选择" is added. This keeps get(0)
        // valid in the add handlers and marks the list as still needing its first value.
        if (mData_yds_jichu.size() == 0) {
            ItemAddBean itemAddBean = new ItemAddBean("00:00", "请选择");
            mData_yds_jichu.add(itemAddBean);
        }
        // The flag passed to updateView is always true here and in the handlers below.
        recycleView_yds_jichu.updateView(mData_yds_jichu, true);

        if (infusion.getInsulinSensitivityCoefficient() != null) {
            for (ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean item : infusion.getInsulinSensitivityCoefficient()) {
                ItemAddBean itemAddBean = new ItemAddBean(item.getTime(), item.getCoefficient());
                mData_yds_mingan.add(itemAddBean);
            }
        }
        // Same placeholder rule for the sensitivity list.
        if (mData_yds_mingan.size() == 0) {
            ItemAddBean itemAddBean = new ItemAddBean("00:00", "请选择");
            mData_yds_mingan.add(itemAddBean);
        }
        recycleView_yds_mingan.updateView(mData_yds_mingan, true);


        // Handlers are attached only after the lists hold their initial rows, since they read
        // index 0 and the list sizes.
        onclick();
    }

    private void onclick() {
        recycleView_szxz.setItemViewActionListener(new ItemViewActionListener() {
            @Override
            public void onItemClick(int position, Object object) {
                // The position matches the row order built in InfusionUpview.
                if (position == 0) {
                    DialogUtils.showDialogPicker1(InfusionSettingBasicActivity.this, 0, "最大基础率", NumericalUtil.getMaxbaseInfusion(), new DialogUtils.OnEditClickListener() {
                        @Override
                        public void onClick(String content) {
                            // A new limit below an existing basal row is refused, as a basal row
                            // above the limit is.
                            if (NumericalUtil.anyBasalAbove(mData_yds_jichu, content)) {
                                ToastUtils.s(mContext, mContext.getResources().getString(R.string.yds_maxbase));
                                return;
                            }
                            // Once accepted, the limit is written down the whole chain and
                            // persisted, and then the two limit rows are redrawn.
                            infusionRestrictionBean.setMaximumBaseRate(content);
                            infusion.setInfusionRestriction(infusionRestrictionBean);
                            modeConfBean.setInfusion(infusion);
                            userDataBean.setModeconf(modeConfBean);
                            MMKUtils.setUserData(userDataBean);
                            InfusionUpview();
                        }
                    });
                } else if (position == 1) {
                    // The maximum infusion volume is stored without comparing it with any other
                    // value.
                    DialogUtils.showDialogPicker1(InfusionSettingBasicActivity.this, 0, "最大输注量", NumericalUtil.getMaximumInfusion(), new DialogUtils.OnEditClickListener() {
                        @Override
                        public void onClick(String content) {
                            infusionRestrictionBean.setMaximumInfusionVolume(content);
                            infusion.setInfusionRestriction(infusionRestrictionBean);
                            modeConfBean.setInfusion(infusion);
                            userDataBean.setModeconf(modeConfBean);
                            MMKUtils.setUserData(userDataBean);
                            InfusionUpview();
                        }
                    });
                }
            }

            @Override
            public void onItemLongClick(int position, Object data) {

            }
        });
        ydsBaseAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A basal row cannot be added before a limit exists, because each new rate is
                // parsed and compared against it.
                if (infusionRestrictionBean == null || infusionRestrictionBean.getMaximumBaseRate().equals("") || infusionRestrictionBean.getMaximumBaseRate().equals("-")) {
                    ToastUtils.s(mContext, "请先选择最大基础率");
                    return;
                }

                // Read when the add button is clicked and captured by the dialog callback. While
                // row 0 is still the placeholder, the dialog is opened without time selection and
                // its result replaces row 0 instead of adding a row.
                boolean isFirst = mData_yds_jichu.get(0).getValue().equals("请选择");
                DialogUtils.showDialogTime_Picker1(InfusionSettingBasicActivity.this, !isFirst, "胰岛素基础率", NumericalUtil.getInsulinBase(), new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        // With time selection the content is split on "-", so a value such as
                        // "06:00-0.8" gives time "06:00" and rate "0.8". In first-row mode the
                        // content is the bare rate, and time is not used.
                        String[] time = content.split("-");
                        if (isFirst) {
                            // Both sides are parsed as floats: with a limit of "1.5", a rate of
                            // "2.0" is refused and "1.5" is accepted.
                            if (Float.parseFloat(content) > Float.parseFloat(infusionRestrictionBean.getMaximumBaseRate())) {
                                ToastUtils.s(mContext, mContext.getResources().getString(R.string.yds_maxbase));
                                return;
                            }
                            mData_yds_jichu.set(0, new ItemAddBean("00:00", content));
                        } else {
                            // A time that matches an existing row is refused, so each time has at
                            // most one rate.
                            for (ItemAddBean a : mData_yds_jichu) {
                                if (a.getKey().equals(time[0])) {
                                    ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                    return;
                                }
                            }
                            if (Float.parseFloat(time[1]) > Float.parseFloat(infusionRestrictionBean.getMaximumBaseRate())) {
                                ToastUtils.s(mContext, mContext.getResources().getString(R.string.yds_maxbase));
                                return;
                            }
                            // New rows are appended, so the list is kept in the order of entry and
                            // is not sorted by time.
                            mData_yds_jichu.add(new ItemAddBean(time[0], time[1]));
                        }
                        recycleView_yds_jichu.updateView(mData_yds_jichu, true);

                        // The stored list is rebuilt from every displayed row rather than patched,
                        // so the stored list and the display always match in content and order.
                        List<ModeConfBean.InfusionBean.BasicInsulinRateBean> d = new ArrayList<>();
                        for (ItemAddBean itemAddBean : mData_yds_jichu) {
                            d.add(new ModeConfBean.InfusionBean.BasicInsulinRateBean(itemAddBean.getKey(), itemAddBean.getValue()));
                        }
                        infusion.setBasicInsulinRate(d);
                        modeConfBean.setInfusion(infusion);
                        userDataBean.setModeconf(modeConfBean);
                        MMKUtils.setUserData(userDataBean);
                    }
                });
            }
        });
        ydsMinGanAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sensitivity add uses the same placeholder and time-split logic as the basal
                // add but has no upper limit and does not require a limit first.
                boolean isFirst = mData_yds_mingan.get(0).getValue().equals("请选择");
                DialogUtils.showDialogTime_Picker1(InfusionSettingBasicActivity.this, !isFirst, "胰岛素敏感系数", NumericalUtil.getInsulinMinGan(), new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        String[] time = content.split("-");
                        if (isFirst) {
                            mData_yds_mingan.set(0, new ItemAddBean("00:00", content));
                        } else {
                            // A duplicate time is refused before anything changes, so nothing is
                            // stored on this path.
                            for (ItemAddBean a : mData_yds_mingan) {
                                if (a.getKey().equals(time[0])) {
                                    ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                    return;
                                }
                            }
                            mData_yds_mingan.add(new ItemAddBean(time[0], time[1]));
                        }
                        recycleView_yds_mingan.updateView(mData_yds_mingan, true);

                        List<ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean> d = new ArrayList<>();
                        for (ItemAddBean itemAddBean : mData_yds_mingan) {
                            d.add(new ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean(itemAddBean.getKey(), itemAddBean.getValue()));
                        }
                        infusion.setInsulinSensitivityCoefficient(d);
                        modeConfBean.setInfusion(infusion);
                        userDataBean.setModeconf(modeConfBean);
                        MMKUtils.setUserData(userDataBean);
                    }
                });
            }
        });
        recycleView_yds_jichu.setItemViewActionListener(new ItemViewActionListener() {
            @Override
            public void onItemClick(int position, Object object) {
                // Editing a basal row also needs the limit, since every branch below compares
                // against it.
                if (infusionRestrictionBean == null || infusionRestrictionBean.getMaximumBaseRate().equals("") || infusionRestrictionBean.getMaximumBaseRate().equals("-")) {
                    ToastUtils.s(mContext, "请先选择最大基础率");
                    return;
                }
                // Row 0 opens without time selection, so its time stays fixed at 00:00 and only
                // its value can change.
                DialogUtils.showDialogTime_Picker1(InfusionSettingBasicActivity.this, position != 0, "胰岛素基础率", NumericalUtil.getInsulinBase(), new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        if (position != 0) {
                            String[] time = content.split("-");
                            // The duplicate scan is skipped when the time is unchanged; otherwise
                            // the row would match its own key and every value-only edit would be
                            // refused.
                            if (!mData_yds_jichu.get(position).getKey().equals(time[0])) {
                                for (ItemAddBean a : mData_yds_jichu) {
                                    if (a.getKey().equals(time[0])) {
                                        ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                        return;
                                    }
                                }
                            }
                            // The limit check runs after the duplicate check, and either refusal
                            // leaves the list unchanged.
                            if (Float.parseFloat(time[1]) > Float.parseFloat(infusionRestrictionBean.getMaximumBaseRate())) {
                                ToastUtils.s(mContext, mContext.getResources().getString(R.string.yds_maxbase));
                                return;
                            }
                            // The edited row replaces the old one at the same position, keeping
                            // the list order.
                            mData_yds_jichu.set(position, new ItemAddBean(time[0], time[1]));
                        } else {
                            // Row 0 gets a bare value, which replaces the placeholder or the
                            // previous midnight rate.
                            if (Float.parseFloat(content) > Float.parseFloat(infusionRestrictionBean.getMaximumBaseRate())) {
                                ToastUtils.s(mContext, mContext.getResources().getString(R.string.yds_maxbase));
                                return;
                            }
                            mData_yds_jichu.set(position, new ItemAddBean("00:00", content));
                        }
                        recycleView_yds_jichu.updateView(mData_yds_jichu, true);

                        List<ModeConfBean.InfusionBean.BasicInsulinRateBean> d = new ArrayList<>();
                        for (ItemAddBean itemAddBean : mData_yds_jichu) {
                            d.add(new ModeConfBean.InfusionBean.BasicInsulinRateBean(itemAddBean.getKey(), itemAddBean.getValue()));
                        }
                        infusion.setBasicInsulinRate(d);
                        modeConfBean.setInfusion(infusion);
                        userDataBean.setModeconf(modeConfBean);
                        MMKUtils.setUserData(userDataBean);
                    }
                });
            }

            @Override
            public void onItemLongClick(int position, Object data) {
                // Row 0 cannot be deleted, which keeps the 00:00 row and the index-0 reads in the
                // add handler valid.
                if (position == 0)
                    return;
                DialogUtils.showDialogTips(InfusionSettingBasicActivity.this, "确定删除当前项？", "", "", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        // The position captured at long-click is used once the dialog is
                        // confirmed.
                        mData_yds_jichu.remove(position);
                        recycleView_yds_jichu.updateView(mData_yds_jichu, true);

                        List<ModeConfBean.InfusionBean.BasicInsulinRateBean> d = new ArrayList<>();
                        for (ItemAddBean itemAddBean : mData_yds_jichu) {
                            d.add(new ModeConfBean.InfusionBean.BasicInsulinRateBean(itemAddBean.getKey(), itemAddBean.getValue()));
                        }
                        infusion.setBasicInsulinRate(d);
                        modeConfBean.setInfusion(infusion);
                        userDataBean.setModeconf(modeConfBean);
                        MMKUtils.setUserData(userDataBean);
                    }
                });
            }
        });
        recycleView_yds_mingan.setItemViewActionListener(new ItemViewActionListener() {
            @Override
            public void onItemClick(int position, Object object) {
                // Same edit rules as the basal rows, but without any limit check, so any value
                // from the picker is accepted.
                DialogUtils.showDialogTime_Picker1(InfusionSettingBasicActivity.this, position != 0, "胰岛素敏感系数", NumericalUtil.getInsulinMinGan(), new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        if (position != 0) {
                            String[] time = content.split("-");
                            // Keeping the same time skips the duplicate scan, as in the basal
                            // edit.
                            if (!mData_yds_mingan.get(position).getKey().equals(time[0])) {
                                for (ItemAddBean a : mData_yds_mingan) {
                                    if (a.getKey().equals(time[0])) {
                                        ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                        return;
                                    }
                                }
                            }
                            mData_yds_mingan.set(position, new ItemAddBean(time[0], time[1]));
                        } else {
                            mData_yds_mingan.set(position, new ItemAddBean("00:00", content));
                        }
                        recycleView_yds_mingan.updateView(mData_yds_mingan, true);

                        List<ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean> d = new ArrayList<>();
                        for (ItemAddBean itemAddBean : mData_yds_mingan) {
                            d.add(new ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean(itemAddBean.getKey(), itemAddBean.getValue()));
                        }
                        infusion.setInsulinSensitivityCoefficient(d);
                        modeConfBean.setInfusion(infusion);
                        userDataBean.setModeconf(modeConfBean);
                        MMKUtils.setUserData(userDataBean);
                    }
                });
            }

            @Override
            public void onItemLongClick(int position, Object data) {
                // The 00:00 sensitivity row is protected from deletion in the same way.
                if (position == 0)
                    return;
                DialogUtils.showDialogTips(InfusionSettingBasicActivity.this, "确定删除当前项？", "", "", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        mData_yds_mingan.remove(position);
                        recycleView_yds_mingan.updateView(mData_yds_mingan, true);

                        List<ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean> d = new ArrayList<>();
                        for (ItemAddBean itemAddBean : mData_yds_mingan) {
                            d.add(new ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean(itemAddBean.getKey(), itemAddBean.getValue()));
                        }
                        infusion.setInsulinSensitivityCoefficient(d);
                        modeConfBean.setInfusion(infusion);
                        userDataBean.setModeconf(modeConfBean);
                        MMKUtils.setUserData(userDataBean);
                    }
                });
            }
        });
        ydsmxTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed options for the model picker; the chosen text is stored exactly as
                // displayed.
                List<String> list = new ArrayList<>();
                list.add("速效一成人模型");
                list.add("速效一儿童模型");
                list.add("fiasp超速效");
                list.add("lyumjev");
                list.add("自定义");
                DialogUtils.showDialogPicker1(InfusionSettingBasicActivity.this, 0, "胰岛素模型", list, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        // The label is updated only here, from the choice the user makes on this
                        // screen.
                        ydsmxTxt.setText(content);
                        infusion.setInsulinMetabolismModel(content);
                        modeConfBean.setInfusion(infusion);
                        userDataBean.setModeconf(modeConfBean);
                        MMKUtils.setUserData(userDataBean);
                    }
                });
            }
        });
    }

    /**
     * Redraws the two limit rows from the restriction bean and shows "请选择" in place of an empty
     * value. Called when the screen is filled and after each limit is changed.
     */
    private void InfusionUpview() {
        mData_szxz.clear();
        mData_szxz.add(new ItemAddBean("最大基础率(U/小时)", infusionRestrictionBean.getMaximumBaseRate().equals("") ? "请选择" : infusionRestrictionBean.getMaximumBaseRate()));
        mData_szxz.add(new ItemAddBean("最大输注量（U）", !infusionRestrictionBean.getMaximumInfusionVolume().equals("") ? infusionRestrictionBean.getMaximumInfusionVolume() : "请选择"));
        recycleView_szxz.updateView(mData_szxz, true);
    }

    @Override
    public int getContentView() {
        // Layout that must contain every view id looked up in initView.
        return R.layout.activity_shuzhu_setting;
    }
}
