/*
 * Runs the pump-dosing tab: two dose forms, one for a normal dose and one for a dose with a time,
 * a pre-meal mode toggle, and a server-backed list of temporary coverage entries. initView and
 * initData bind the views, load the stored user data through MMKUtils and fetch the coverage list,
 * and onResume then applies the stored maximum dose and the mode kind to the views. A dose that
 * passes the form's checks and the password is posted as a PumpCommandEvent on EventBus. The list
 * lives in mData; mPosition marks the applied row, and CoverReshEvent moves it. onResume and
 * onPause return early until the lazy load has created the views.
 */
package xin.yue.ailslet.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.InfusionSettingActivity;
import xin.yue.ailslet.activity.MyConfigActivity;
import xin.yue.ailslet.activity.SetSzPsdActivity;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.bean.InfusionCoverBean;
import xin.yue.ailslet.bean.ModeConfBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.event.CoverReshEvent;
import xin.yue.ailslet.event.PumpCommandEvent;
import xin.yue.ailslet.event.TabSwitchEvent;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.ApsUtil;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.UMstatisticsUtil;

/**
 * 输注
 */
public class InfusionFragment extends BaseFragment {
    /**
     * Upper bound for both dose forms, set only in onResume from the mode config's maximum
     * infusion volume. It stays 0.0 until a non-empty value is stored, and then every dose that
     * passes the 0.05 minimum is refused as too large.
     */
    float MaximumInfusion;
    private InterfaceMode interfaceMode;
    private ImageView iconImg, addCoverImg;
    private View changeLayout, fbdjlzsView, cgdjlzsView, infusionLayout;
    private TextView changeTxt, eatfrontTxt, settingTxt;
    private UserDataBean userDataBean;
    private TextView fb_zstimeTxt, fb_zslTxt, dajilangTxt;
    private RecyclerView recyclerView;
    /**
     * The same list instance backs the adapter, so reloads clear and refill it in place and then
     * notify the adapter instead of replacing it.
     */
    private List<InfusionCoverBean> mData = new ArrayList<>();
    private MyQuickAdapter myQuickAdapter;
    /**
     * Adapter index of the row drawn as applied, with a "停止" button. -1 means no row is marked;
     * every list reload resets it, and CoverReshEvent sets it.
     */
    private int mPosition = -1;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates with a null parent, so the root view is attached by the fragment machinery
        // rather than by this call.
        return LayoutInflater.from(mActivity).inflate(R.layout.fragment_tab4, null);
    }

    @Override
    protected void onNewCreate() {
        // initView must run before initData, because initData writes to eatfrontTxt and the list
        // reload notifies myQuickAdapter.
        initView();
        initData();
        // Loaded after the resume (a neighbour tab resumed it unseen): apply what onResume reads.
        if (isResumed()) onResume();
        // Registered once the tab is ready: the sticky dose from the meal form opens its dialog.
        registerEventBus();
    }

    @Override
    protected void initView() {
        // This instance, built with the activity, serves adds, edits and deletes; the list fetch
        // builds its own.
        interfaceMode = new InterfaceMode(mActivity);
        eatfrontTxt = findViewById(R.id.eatfrontTxt);
        fb_zslTxt = findViewById(R.id.fb_zslTxt);
        fb_zstimeTxt = findViewById(R.id.fb_zstimeTxt);
        dajilangTxt = findViewById(R.id.dajilangTxt);
        changeTxt = findViewById(R.id.changeTxt);
        settingTxt = findViewById(R.id.settingTxt);
        iconImg = findViewById(R.id.iconImg);
        addCoverImg = findViewById(R.id.addCoverImg);
        changeLayout = findViewById(R.id.changeLayout);
        fbdjlzsView = findViewById(R.id.fbdjlzsView);
        cgdjlzsView = findViewById(R.id.cgdjlzsView);
        infusionLayout = findViewById(R.id.infusionLayout);
        recyclerView = findViewById(R.id.recyclerView);
        // The adapter is given mData at creation, so later changes reach the list only through
        // notifyDataSetChanged.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        myQuickAdapter = new MyQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);
        onclick();
    }

    /**
     * Wires every button: both dose buttons, the pre-meal toggle, adding a coverage entry,
     * switching configuration and opening infusion settings.
     */
    private void onclick() {
        cgdjlzsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both dose buttons check the same two things in the same order: a pump must be
                // bound, and the stored pump state must not be "0" (switched off).
                if (ApsUtil.check() == false) {
                    ToastUtils.s(mActivity, "请先绑定泵在进行输注");
                    return;
                }
                if (MMKUtils.getUserdata().getPumpstate().equals("0")) {
                    ToastUtils.s(mActivity, "泵已关闭，请先打开泵开关");
                    return;
                }
                // A null dosage opens the form empty; the TabSwitchEvent handler passes a value to
                // prefill it.
                cgdjlzsOnclick(null);
            }
        });
        fbdjlzsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ApsUtil.check() == false) {
                    ToastUtils.s(mActivity, "请先绑定泵在进行输注");
                    return;
                }
                if (MMKUtils.getUserdata().getPumpstate().equals("0")) {
                    ToastUtils.s(mActivity, "泵已关闭，请先打开泵开关");
                    return;
                }
                fbdjlzsOnclick();
            }
        });
        eatfrontTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-meal mode can only change while modestate is non-zero. Stopping it asks for
                // confirmation and starting it does not; both paths update the button and persist
                // userDataBean at once.
                if (userDataBean.getModestate() == 0) {
                    ToastUtils.s(mActivity, "请先开启闭环模式");
                    return;
                }
                if (userDataBean.isEatfront()) {
                    DialogUtils.showDialogTips(mActivity, "确定停止餐前模式？", "", "", new DialogUtils.OnClickListener() {
                        @Override
                        public void onClick() {
                            UMstatisticsUtil.onEventInfusion("infusion_canqian", "餐前模式关闭");
                            userDataBean.setEatfront(false);
                            eatfrontTxt.setText("启动");
                            eatfrontTxt.setBackgroundResource(R.drawable.bg_68be83_4);
                            MMKUtils.setUserData(userDataBean);
                        }
                    });
                } else {
                    UMstatisticsUtil.onEventInfusion("infusion_canqian", "餐前模式开启");
                    userDataBean.setEatfront(true);
                    eatfrontTxt.setBackgroundResource(R.drawable.bg_ff0000_4);
                    eatfrontTxt.setText("停止");
                    MMKUtils.setUserData(userDataBean);
                }
            }
        });

        addCoverImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 with position -1 and no entry opens an empty add form. The entry it
                // returns goes to the server through AddEditInfusionCover.
                DialogUtils.showDialogAddCover(mActivity, 1, -1, null, new DialogUtils.OnClickObjectListener() {
                    @Override
                    public void onClick(Object data) {
                        InfusionCoverBean infusionCoverBean = (InfusionCoverBean) data;
                        AddEditInfusionCover(infusionCoverBean);
                    }
                });
            }
        });

        changeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity(MyConfigActivity.class);
            }
        });

        settingTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMstatisticsUtil.onEventInfusion("infusion_setting","进入了输注设置页面");
                StartActivity(InfusionSettingActivity.class);
            }
        });
    }

    /**
     * Refuses to open the form until a dose password is stored and sends the user to set one.
     * Inside the form the checks run in order: numeric, at least 0.05, a multiple of 0.05, at most
     * MaximumInfusion, then the password. A failed check shows a toast and leaves the dialog open.
     */
    private void cgdjlzsOnclick(String dosage) {
        if (CommonUtils.isEmpty(userDataBean.getInjectpwd())) {
            ToastUtils.s(mActivity, "请先设置输注密码");
            StartActivity(SetSzPsdActivity.class);
            return;
        }
        DialogUtils.showDialogBottomInfusion(mActivity, dosage, new DialogUtils.OnEdit2ClickListener() {
            @Override
            public void onClick(String pwd, String zsl, Dialog dialog) {
                if (CommonUtils.isNumber(zsl) == false) {
                    ToastUtils.s(mActivity, "请输入正确数值");
                    return;
                }
                if (Float.parseFloat(zsl) < 0.05) {
                    ToastUtils.s(mActivity, "不能少于0.05U");
                    return;
                }

                // compare in whole hundredths so values like 0.15 are not rejected by floating-point error
                double hundredths = Double.parseDouble(zsl) * 100;
                if (!(Math.abs(hundredths - Math.round(hundredths)) < 1e-6) || Math.round(hundredths) % 5 != 0) {
                    ToastUtils.s(mActivity, "输注量必须为0.05倍数");
                    return;
                }

                if (Float.parseFloat(zsl) > MaximumInfusion) {
                    ToastUtils.s(mActivity, "不能超过最大剂量");
                    return;
                }
                // The password is compared against a fresh read from MMKUtils rather than the
                // cached userDataBean.
                if (MMKUtils.getUserdata().getInjectpwd().equals(pwd)) {//密码正确
                    dialog.dismiss();
                    dajilangTxt.setText(zsl);
                    // The dose is shown only after the password matches. The null time and third
                    // argument mark this as a normal dose, unlike the timed form below.
                    EventBus.getDefault().post(new PumpCommandEvent(zsl, null, null));
                } else {
                    ToastUtils.s(mActivity, "密码错误");
                }
            }
        });
    }

    /**
     * Same password gate and dose checks as the normal form. The duration entered in this form
     * goes unchecked and is passed through to the labels and the event as given.
     */
    private void fbdjlzsOnclick() {
        if (CommonUtils.isEmpty(userDataBean.getInjectpwd())) {
            ToastUtils.s(mActivity, "请先设置输注密码");
            StartActivity(SetSzPsdActivity.class);
            return;
        }
        DialogUtils.showDialogBottomInfusion2(mActivity, new DialogUtils.OnEdit3ClickListener() {
            @Override
            public void onClick(String pwd, String zsl, String time, Dialog dialog) {
                if (CommonUtils.isNumber(zsl) == false) {
                    ToastUtils.s(mActivity, "请输入正确数值");
                    return;
                }
                if (Float.parseFloat(zsl) < 0.05) {
                    ToastUtils.s(mActivity, "不能少于0.05U");
                    return;
                }

                // compare in whole hundredths so values like 0.15 are not rejected by floating-point error
                double hundredths = Double.parseDouble(zsl) * 100;
                if (!(Math.abs(hundredths - Math.round(hundredths)) < 1e-6) || Math.round(hundredths) % 5 != 0) {
                    ToastUtils.s(mActivity, "输注量必须为0.05倍数");
                    return;
                }

                if (Float.parseFloat(zsl) > MaximumInfusion) {
                    ToastUtils.s(mActivity, "不能超过最大剂量");
                    return;
                }
                if (MMKUtils.getUserdata().getInjectpwd().equals(pwd)) {//密码正确
                    dialog.dismiss();
                    fb_zslTxt.setText(zsl);
                    fb_zstimeTxt.setText(time);
                    dialog.dismiss();
                    // A non-null time in the event marks a dose delivered over time, as opposed to
                    // the normal dose.
                    EventBus.getDefault().post(new PumpCommandEvent(zsl, time, null));
                } else {
                    ToastUtils.s(mActivity, "密码错误");
                }
            }
        });
    }


    @Override
    protected void initData() {
        // Re-reads the stored user data so the pre-meal button matches the stored flag before the
        // list is fetched.
        userDataBean = MMKUtils.getUserdata();
        if (userDataBean.isEatfront()) {
            eatfrontTxt.setText("停止");
            eatfrontTxt.setBackgroundResource(R.drawable.bg_ff0000_4);
        } else {
            eatfrontTxt.setText("启动");
            eatfrontTxt.setBackgroundResource(R.drawable.bg_68be83_4);
        }
        getInfusionCoverList();
    }

    /**
     * Handles adds, edits and the stop action, which differ only in the entry's fields. On success
     * the whole list is reloaded, so the mark on the applied row is reset by the reload.
     */
    private void AddEditInfusionCover(InfusionCoverBean infusionCoverBean) {
        UMstatisticsUtil.onEventInfusion("infusion_cover_add","临时覆盖添加");
        interfaceMode.addInfusionCover(infusionCoverBean, new StringCallback() {
            @Override
            protected void onSuccess(String msg) {
                ToastUtils.s(mActivity, "操作成功");
                getInfusionCoverList();
            }
        });
    }

    private void getInfusionCoverList() {
        // Uses its own instance built with a null argument instead of the activity-bound field.
        InterfaceMode interfaceMode = new InterfaceMode(null);
        interfaceMode.getInfusionCoverList(new StringCallback() {
            @Override
            protected void onSuccess(String msg) {
                // An empty response clears the list, the stored covers and the applied cover too,
                // so a deleted last cover is no longer applied.
                if (msg.equals("")) {
                    mData.clear();
                    myQuickAdapter.notifyDataSetChanged();
                    // An empty list is stored and persisted so that reading stored user data
                    // elsewhere sees no coverage entries.
                    userDataBean.setInfusionCoverList(new ArrayList<>());
                    MMKUtils.setUserData(userDataBean);
                    mPosition = -1;
                    // Both branches finish the same way, by resetting the mark and calling
                    // ApsUtil.LoadCoverageData(2) after the new list is persisted, so it runs on
                    // the updated stored list.
                    ApsUtil.LoadCoverageData(2);
                    return;
                }
                // Parses the JSON array into coverage entries; the same list is shown in the
                // adapter and stored in userDataBean.
                ArrayList<InfusionCoverBean> list = GsonUtil.jsonToArrayList(msg, new TypeToken<List<InfusionCoverBean>>() {
                }.getType());
                mData.clear();
                mData.addAll(list);
                myQuickAdapter.notifyDataSetChanged();

                userDataBean.setInfusionCoverList(list);
                MMKUtils.setUserData(userDataBean);
                mPosition = -1;
                ApsUtil.LoadCoverageData(2);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (changeLayout == null) return; // views exist only after the lazy load
        // Re-reads the stored user data on every resume, so changes made on the settings or
        // configuration screens show here when the user returns.
        userDataBean = MMKUtils.getUserdata();
        if (userDataBean != null) {
            if (userDataBean.getModeconf() != null) {
                if (userDataBean.getModeconf().getInfusion() != null) {
                    ModeConfBean.InfusionBean infusionBean = userDataBean.getModeconf().getInfusion();
                    if (infusionBean != null) {
                        if (infusionBean.getInfusionRestriction() != null) {
                            if (!CommonUtils.isEmpty(infusionBean.getInfusionRestriction().getMaximumInfusionVolume())) {
                                MaximumInfusion = Float.parseFloat(infusionBean.getInfusionRestriction().getMaximumInfusionVolume());
                            }
                        }
                    }
                }

                // Mode kind 1 shows the dosing controls and the settings link. Any other kind
                // hides them and shows the mode-change panel, with one icon for kind 2 and another
                // for every other kind.
                if (userDataBean.getModekind() == 1) {
                    changeLayout.setVisibility(View.GONE);
                    settingTxt.setVisibility(View.VISIBLE);
                    infusionLayout.setVisibility(View.VISIBLE);
                } else {
                    changeLayout.setVisibility(View.VISIBLE);
                    settingTxt.setVisibility(View.GONE);
                    infusionLayout.setVisibility(View.GONE);
                    if (userDataBean.getModekind() == 2) {
                        iconImg.setImageResource(R.mipmap.icon_zhuanye2);
                    } else {
                        iconImg.setImageResource(R.mipmap.icon_zhixue2);
                    }
                }
            }
        }
    }

    /**
     * Type 2 always takes the event's position and redraws. Type 1 redraws only when the position
     * differs from the current mark. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(CoverReshEvent event) {
        if (event.getType() == 2) {
            mPosition = event.getPosition();
            myQuickAdapter.notifyDataSetChanged();
        } else if (event.getType() == 1) {
            if (event.getPosition() != mPosition) {
                mPosition = event.getPosition();
                myQuickAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getEvent(TabSwitchEvent event) {
        // Removing the sticky event at once means it is handled a single time and is not delivered
        // again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
        // Only tab 2 with type 1 acts: it opens the normal dose form prefilled with the event's
        // object as text.
        if (event.getTab() == 2) {
            if (event.getType() == 1) {
                cgdjlzsOnclick(event.getObject().toString());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the last entered doses and time whenever the fragment is left, so they are shown
        // only right after sending. Views exist only after the lazy load.
        if (fb_zslTxt == null) return;
        fb_zslTxt.setText("");
        fb_zstimeTxt.setText("");
        dajilangTxt.setText("");
    }

    /**
     * Each row's button label decides what a click does, so the labels set in convert and the
     * label checks in the click listeners must stay in step.
     */
    public class MyQuickAdapter extends QuickAdapter<InfusionCoverBean> {

        public MyQuickAdapter(List<InfusionCoverBean> data) {
            super(data);
        }

        @Override
        public void convert(VH holder, InfusionCoverBean data, int position) {
            TextView operationTxt = holder.getView(R.id.operationTxt);
            TextView nameTxt = holder.getView(R.id.nameTxt);

            nameTxt.setText(data.getName());
            operationTxt.setBackgroundResource(R.drawable.bg_68be83_4);
            operationTxt.setText("删除");
            if (mPosition == position) {
                operationTxt.setText("停止");
                operationTxt.setBackgroundResource(R.drawable.bg_ff0000_4);
            }

            operationTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row that is not applied deletes its entry on the server after
                    // confirmation, then reloads the list.
                    if (operationTxt.getText().equals("删除")) {
                        DialogUtils.showDialogTips(mActivity, "确定删除该条临时覆盖？", "", "", new DialogUtils.OnClickListener() {
                            @Override
                            public void onClick() {
                                interfaceMode.DeteleInfusionCover(data.getId(), new StringCallback() {
                                    @Override
                                    protected void onSuccess(String msg) {
                                        UMstatisticsUtil.onEventInfusion("infusion_cover_delete","临时覆盖删除");
                                        getInfusionCoverList();
                                    }
                                });
                            }
                        });
                    } else if (operationTxt.getText().equals("停止")) {
                        // Stopping sends the same entry back with duration "0" and consis "false"
                        // through the add/edit call, which then reloads the list.
                        data.setDuration("0");
                        data.setConsis("false");
                        AddEditInfusionCover(data);
                        UMstatisticsUtil.onEventInfusion("infusion_cover_stop","临时覆盖停止");
                    }
                }
            });

            // Tapping a row opens the edit form (mode 2 with its position and entry), except on
            // the applied row, which shows "停止".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (operationTxt.getText().equals("停止")) {
                        return;
                    }
                    DialogUtils.showDialogAddCover(mActivity, 2, position, data, new DialogUtils.OnClickObjectListener() {
                        @Override
                        public void onClick(Object data) {
                            InfusionCoverBean infusionCoverBean = (InfusionCoverBean) data;
                            AddEditInfusionCover(infusionCoverBean);
                        }
                    });
                }
            });
        }

        @Override
        public int getLayoutId(int viewType) {
            // Every row uses this one layout whatever the view type.
            return R.layout.item_sz_add;
        }
    }
}
