/*
 * Edits the sugar-control part of the user's mode configuration: a time-keyed table of target
 * glucose ranges, a time-keyed table of carbohydrate factors, a pause threshold and a pre-meal
 * range. initView loads the locally stored user data and wires the Next button. initData fills the
 * two tables from that data, and onclick wires every picker. Each picker result updates the
 * in-memory rows, rebuilds the matching bean list and writes the whole user data back through
 * MMKUtils, so edits are saved locally before Next checks all four settings and uploads the mode
 * configuration.
 */
package xin.yue.ailslet.activity.basicconfig;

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

public class SugarControlSettingActivity extends BaseActivity {

    private ImageView bloodsugarAddImg, carbonwaterAddImg;
    private TextView ztyzTxt, cqmsTxt, nextTxt;
    private ItemAddRecycleView recycleView_xt, recycleView_ts;
    /**
     * Display rows for the target-range table; the key is a start time and the value is
     * "lower-upper" or the placeholder "请选择". Row 0 is always keyed "00:00". It holds the
     * placeholder only while it is the only row, because adding while it is a placeholder replaces
     * it instead of appending.
     */
    private List<ItemAddBean> mData_xt = new ArrayList<>();
    /**
     * Display rows for the carbohydrate-factor table, keyed by start time with the factor string
     * as value; the same row-0 rules as mData_xt apply.
     */
    private List<ItemAddBean> mData_ts = new ArrayList<>();
    private UserDataBean userDataBean;
    private ModeConfBean modeConfBean;
    /**
     * Every handler mutates sugarControl, reattaches it to modeConfBean and reattaches that to
     * userDataBean before saving, so the three must stay linked for saves and the Next upload to
     * see edits.
     */
    private ModeConfBean.SugarControlBean sugarControl;

    @Override
    protected void initView() {
        setTitleVisible(View.VISIBLE);
        // User data is read once here; every later change mutates this instance and saves it
        // whole.
        userDataBean = MMKUtils.getUserdata();
        // Mode kind picks the title here and the next screen after upload: 1 and 2 have their own
        // titles, and any other value gets the finger-blood one.
        if (userDataBean.getModekind() == 1) {
            setTitleStr("闭环模式配置");
        } else if (userDataBean.getModekind() == 2) {
            setTitleStr("专业模式配置");
        } else {
            setTitleStr("指血模式配置");
        }
        // Missing config parts get fresh empty beans. A new sugarControl is attached to
        // modeConfBean only by the first edit handler that runs, but until then its fields are
        // null, so the Next checks stop the upload anyway.
        modeConfBean = userDataBean.getModeconf() == null ? new ModeConfBean() : userDataBean.getModeconf();
        sugarControl = modeConfBean.getSugarControl() == null ? new ModeConfBean.SugarControlBean() : modeConfBean.getSugarControl();

        bloodsugarAddImg = findViewById(R.id.bloodsugarAddImg);
        carbonwaterAddImg = findViewById(R.id.carbonwaterAddImg);
        recycleView_xt = findViewById(R.id.recyclerView_xuetang);
        recycleView_ts = findViewById(R.id.recyclerView_tanshui);
        ztyzTxt = findViewById(R.id.ztyzTxt);
        cqmsTxt = findViewById(R.id.cqmsTxt);
        nextTxt = findViewById(R.id.nextTxt);
        // Next only validates and uploads; local saving has already happened in the edit handlers.
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in screen order and stop at the first gap with a toast; a threshold
                // of "-" counts as unset, like null.
                if (sugarControl.getPauseThreshold() == null || sugarControl.getPauseThreshold().equals("-")) {
                    ToastUtils.s(mContext, "请选择血糖安全限制");
                    return;
                }
                if (sugarControl.getTargetBloodGlucoseRange() == null || sugarControl.getTargetBloodGlucoseRange().size() <= 0) {
                    ToastUtils.s(mContext, "请添加目标血糖范围");
                    return;
                }
                if (sugarControl.getPreprandialBloodGlucose() == null) {
                    ToastUtils.s(mContext, "请选择餐前模式范围");
                    return;
                }
                if (sugarControl.getCarbFactor() == null || sugarControl.getCarbFactor().size() <= 0) {
                    ToastUtils.s(mContext, "请添加碳水化合物系数");
                    return;
                }
                // The whole mode configuration is serialised, not just sugarControl, and the next
                // screen opens only from onSuccess, so a failed request leaves the user on this
                // screen.
                String json = GsonUtil.getJson(modeConfBean);
                new InterfaceMode(mContext).setInfusion(json, new StringCallback() {
                    @Override
                    protected void onSuccess(String s) {
                        if (userDataBean.getModekind() == 1) {
                            StartActivity(InfusionSettingBasicActivity.class);
                        } else if (userDataBean.getModekind() == 2) {
                            StartActivity(DynamicBloodSugarConfigActivity.class);
                        } else {
                            StartActivity(DynamicFingerBloodSugarConfigActivity.class);
                        }
                    }
                });
            }
        });
        onclick();
    }

    @Override
    protected void initData() {
        // Each stored range becomes a row whose value is lower and upper joined by "-", e.g. 4 and
        // 8 give "4-8"; the handlers later split this value on "-" to rebuild the beans.
        if (sugarControl.getTargetBloodGlucoseRange() != null) {
            for (ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean bean : sugarControl.getTargetBloodGlucoseRange()) {
                mData_xt.add(new ItemAddBean(bean.getTime(), bean.getLower() + "-" + bean.getUpper()));
            }
        }
        // An empty table gets the 00:00 placeholder row, so row 0 always exists for the add
        // handlers to test.
        if (mData_xt.size() == 0) {
            ItemAddBean bean = new ItemAddBean("00:00", "请选择");
            mData_xt.add(bean);
        }
        recycleView_xt.updateView(mData_xt, true);
        // Carb factors are shown unchanged as the row value.
        if (sugarControl.getCarbFactor() != null) {
            for (ModeConfBean.SugarControlBean.CarbFactorBean bean : sugarControl.getCarbFactor()) {
                mData_ts.add(new ItemAddBean(bean.getTime(), bean.getFactor()));
            }
        }
        if (mData_ts.size() == 0) {
            ItemAddBean bean = new ItemAddBean("00:00", "请选择");
            mData_ts.add(bean);
        }
        recycleView_ts.updateView(mData_ts, true);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_sugar_setting;
    }


    /**
     * Wires all pickers. Each handler ends with the same save chain: rebuild the bean list from
     * the display rows, reattach sugarControl, modeConfBean and the user data, then store it.
     */
    private void onclick() {
        bloodsugarAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> strings = NumericalUtil.getXuetang();
                // isFirst means the table holds only the placeholder. The dialog is then opened
                // with its flag false and returns "lower-upper" with no time; otherwise it returns
                // "time-lower-upper".
                boolean isFirst = mData_xt.get(0).getValue().equals("请选择");
                DialogUtils.showDialogTime_Picker2(SugarControlSettingActivity.this, !isFirst, "目标血糖", strings, strings,
                        new DialogUtils.OnEditClickListener() {
                            @Override
                            public void onClick(String s) {
                                // Example: with isFirst, "4-8" fills row 0 as 00:00 / "4-8";
                                // otherwise "12:00-5-9" gives key "12:00" and value "5-9".
                                String[] ss = s.split("-");
                                if (isFirst) {
                                    mData_xt.set(0, new ItemAddBean("00:00", ss[0] + "-" + ss[1]));
                                } else {
                                    for (ItemAddBean bean : mData_xt) {
                                        // A start time already in the table is rejected with a
                                        // toast, and nothing is changed or saved.
                                        if (bean.getKey().equals(ss[0])) {
                                            ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                            return;
                                        }
                                    }
                                    // New rows go to the end of the list; no sorting is done here.
                                    mData_xt.add(new ItemAddBean(ss[0], ss[1] + "-" + ss[2]));
                                }
                                recycleView_xt.updateView(mData_xt, true);

                                // The bean list is rebuilt from all rows rather than patched, so
                                // it always mirrors mData_xt. Row 0 is no longer a placeholder at
                                // this point, so each value splits into two bounds.
                                List<ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean> list = new ArrayList<>();
                                for (ItemAddBean bean : mData_xt) {
                                    String[] bounds = bean.getValue().split("-");
                                    list.add(new ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean(bean.getKey(), bounds[0], bounds[1]));
                                }
                                sugarControl.setTargetBloodGlucoseRange(list);
                                modeConfBean.setSugarControl(sugarControl);
                                userDataBean.setModeconf(modeConfBean);
                                MMKUtils.setUserData(userDataBean);
                            }
                        });
            }
        });
        carbonwaterAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same placeholder test as for the target table; the dialog returns the factor
                // alone when isFirst, otherwise "time-factor".
                boolean isFirst = mData_ts.get(0).getValue().equals("请选择");
                DialogUtils.showDialogTime_Picker1(SugarControlSettingActivity.this, !isFirst, "碳水化合物系数", NumericalUtil.getCwater(),
                        new DialogUtils.OnEditClickListener() {
                            @Override
                            public void onClick(String s) {
                                String[] ss = s.split("-");
                                if (isFirst) {
                                    // In the first-row case the whole result is the factor, so ss
                                    // is not used.
                                    mData_ts.set(0, new ItemAddBean("00:00", s));
                                } else {
                                    for (ItemAddBean bean : mData_ts) {
                                        if (bean.getKey().equals(ss[0])) {
                                            ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                            return;
                                        }
                                    }
                                    mData_ts.add(new ItemAddBean(ss[0], ss[1]));
                                }
                                recycleView_ts.updateView(mData_ts, true);
                                List<ModeConfBean.SugarControlBean.CarbFactorBean> list = new ArrayList<>();
                                for (ItemAddBean bean : mData_ts) {
                                    // Factor values are copied as strings without parsing.
                                    list.add(new ModeConfBean.SugarControlBean.CarbFactorBean(bean.getKey(), bean.getValue()));
                                }
                                sugarControl.setCarbFactor(list);
                                modeConfBean.setSugarControl(sugarControl);
                                userDataBean.setModeconf(modeConfBean);
                                MMKUtils.setUserData(userDataBean);
                            }
                        });
            }
        });
        ztyzTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The threshold is stored as the picked string; Next refuses it while it is still
                // null or "-".
                DialogUtils.showDialogPicker1(SugarControlSettingActivity.this, 0, "血糖安全限制", NumericalUtil.getPT_BM(),
                        new DialogUtils.OnEditClickListener() {
                            @Override
                            public void onClick(String s) {
                                // The label is set from the pick here; initData does not fill it
                                // from stored data.
                                ztyzTxt.setText(s);
                                sugarControl.setPauseThreshold(s);
                                modeConfBean.setSugarControl(sugarControl);
                                userDataBean.setModeconf(modeConfBean);
                                MMKUtils.setUserData(userDataBean);
                            }
                        });
            }
        });
        cqmsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = NumericalUtil.getCanQian();
                // Opened with the flag false, so the result is "a-b" with no time part; its two
                // halves become the pre-meal bean, e.g. "5-7" gives "5" and "7".
                DialogUtils.showDialogTime_Picker2(SugarControlSettingActivity.this, false, "餐前模式", list, list,
                        new DialogUtils.OnEditClickListener() {
                            @Override
                            public void onClick(String s) {
                                cqmsTxt.setText(s);
                                String[] ss = s.split("-");
                                sugarControl.setPreprandialBloodGlucose(new ModeConfBean.SugarControlBean.PreprandialBloodGlucoseBean(ss[0], ss[1]));
                                modeConfBean.setSugarControl(sugarControl);
                                userDataBean.setModeconf(modeConfBean);
                                MMKUtils.setUserData(userDataBean);
                            }
                        });
            }
        });

        recycleView_xt.setItemViewActionListener(new ItemViewActionListener() {
            @Override
            public void onItemClick(int position, Object object) {
                List<String> strings = NumericalUtil.getXuetang();
                // Editing row 0 opens the dialog without the time choice, so its key stays
                // "00:00"; other rows can change both time and range.
                DialogUtils.showDialogTime_Picker2(SugarControlSettingActivity.this, position != 0, "目标血糖", strings, strings,
                        new DialogUtils.OnEditClickListener() {
                            @Override
                            public void onClick(String s) {
                                if (position != 0) {
                                    String[] ss = s.split("-");
                                    // The duplicate-time check is skipped when the row keeps its
                                    // own time, so re-picking only the range of a row is allowed.
                                    if (!mData_xt.get(position).getKey().equals(ss[0])) {
                                        for (ItemAddBean bean : mData_xt) {
                                            if (bean.getKey().equals(ss[0])) {
                                                ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                                return;
                                            }
                                        }
                                    }
                                    mData_xt.set(position, new ItemAddBean(ss[0], ss[1] + "-" + ss[2]));
                                } else {
                                    String[] ss = s.split("-");
                                    // Row 0 reads the result as "lower-upper" and forces the key
                                    // back to 00:00.
                                    mData_xt.set(position, new ItemAddBean("00:00", ss[0] + "-" + ss[1]));
                                }
                                recycleView_xt.updateView(mData_xt, true);
                                List<ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean> list = new ArrayList<>();
                                for (ItemAddBean bean : mData_xt) {
                                    String[] bounds = bean.getValue().split("-");
                                    list.add(new ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean(bean.getKey(), bounds[0], bounds[1]));
                                }
                                sugarControl.setTargetBloodGlucoseRange(list);
                                modeConfBean.setSugarControl(sugarControl);
                                userDataBean.setModeconf(modeConfBean);
                                MMKUtils.setUserData(userDataBean);
                            }
                        });
            }

            @Override
            public void onItemLongClick(final int position, Object object) {
                // Row 0 cannot be deleted, which keeps the table non-empty and starting at 00:00.
                // It also means a deletion only happens when row 0 already holds a real range.
                if (position == 0) return;
                DialogUtils.showDialogTips(SugarControlSettingActivity.this, "确定删除当前项？", "", "", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        // position is the index captured at long-press time and is used as is once
                        // the user confirms.
                        mData_xt.remove(position);
                        recycleView_xt.updateView(mData_xt, true);
                        List<ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean> list = new ArrayList<>();
                        for (ItemAddBean bean : mData_xt) {
                            String[] bounds = bean.getValue().split("-");
                            list.add(new ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean(bean.getKey(), bounds[0], bounds[1]));
                        }
                        sugarControl.setTargetBloodGlucoseRange(list);
                        modeConfBean.setSugarControl(sugarControl);
                        userDataBean.setModeconf(modeConfBean);
                        MMKUtils.setUserData(userDataBean);
                    }
                });
            }
        });
        recycleView_ts.setItemViewActionListener(new ItemViewActionListener() {
            @Override
            public void onItemClick(int position, Object object) {
                // Carb rows follow the same rules as target rows: row 0 keeps 00:00, and only its
                // factor is picked.
                DialogUtils.showDialogTime_Picker1(SugarControlSettingActivity.this, position != 0, "碳水化合物系数", NumericalUtil.getCwater(),
                        new DialogUtils.OnEditClickListener() {
                            @Override
                            public void onClick(String s) {
                                if (position != 0) {
                                    String[] ss = s.split("-");
                                    if (!mData_ts.get(position).getKey().equals(ss[0])) {
                                        for (ItemAddBean bean : mData_ts) {
                                            if (bean.getKey().equals(ss[0])) {
                                                ToastUtils.s(mContext, mContext.getResources().getString(R.string.time_repeat));
                                                return;
                                            }
                                        }
                                    }
                                    mData_ts.set(position, new ItemAddBean(ss[0], ss[1]));
                                } else {
                                    // Row 0 takes the whole result as its factor and keeps the
                                    // 00:00 key.
                                    mData_ts.set(position, new ItemAddBean("00:00", s));
                                }
                                recycleView_ts.updateView(mData_ts, true);
                                List<ModeConfBean.SugarControlBean.CarbFactorBean> list = new ArrayList<>();
                                for (ItemAddBean bean : mData_ts) {
                                    list.add(new ModeConfBean.SugarControlBean.CarbFactorBean(bean.getKey(), bean.getValue()));
                                }
                                sugarControl.setCarbFactor(list);
                                modeConfBean.setSugarControl(sugarControl);
                                userDataBean.setModeconf(modeConfBean);
                                MMKUtils.setUserData(userDataBean);
                            }
                        });
            }

            @Override
            public void onItemLongClick(final int position, Object object) {
                // Same row-0 protection as the target table, so the carb table never becomes
                // empty.
                if (position == 0) return;
                DialogUtils.showDialogTips(SugarControlSettingActivity.this, "确定删除当前项？", "", "", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        mData_ts.remove(position);
                        recycleView_ts.updateView(mData_ts, true);
                        List<ModeConfBean.SugarControlBean.CarbFactorBean> list = new ArrayList<>();
                        for (ItemAddBean bean : mData_ts) {
                            list.add(new ModeConfBean.SugarControlBean.CarbFactorBean(bean.getKey(), bean.getValue()));
                        }
                        sugarControl.setCarbFactor(list);
                        modeConfBean.setSugarControl(sugarControl);
                        userDataBean.setModeconf(modeConfBean);
                        MMKUtils.setUserData(userDataBean);
                    }
                });
            }
        });
    }


}
