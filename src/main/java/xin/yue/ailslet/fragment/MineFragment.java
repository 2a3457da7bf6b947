/*
 * Shows the signed-in user's profile tab: a masked phone number, nickname, avatar and gender icon,
 * plus rows that each open another screen. Profile data comes from two places: the local cache,
 * read again on every resume, and a server fetch started whenever a TabMineEvent is posted. Both
 * paths store into userDataBean and then call setView, which fills the views. The event
 * subscription is set up inside initView, so a fetch result can only reach setView after the views
 * have been looked up.
 */
package xin.yue.ailslet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.AlertSetActivity;
import xin.yue.ailslet.activity.BloodSugarAdjustActivity;
import xin.yue.ailslet.activity.ContactUsActivity;
import xin.yue.ailslet.activity.HealthDataListActivity;
import xin.yue.ailslet.activity.HealthRecordsActivity;
import xin.yue.ailslet.activity.IntelligentHardwareActivity;
import xin.yue.ailslet.activity.LifeHabitActivity;
import xin.yue.ailslet.activity.MyConfigActivity;
import xin.yue.ailslet.activity.ProductSellActivity;
import xin.yue.ailslet.activity.SetSzPsdActivity;
import xin.yue.ailslet.activity.UserInfoActivity;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.event.TabMineEvent;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringErrorCallback;
import xin.yue.ailslet.util.AppUtils;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.ImgLoad;
import xin.yue.ailslet.util.JsonSaveUtil;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.ShareUtil;
import xin.yue.ailslet.util.UMstatisticsUtil;

/**
 * 我的
 */
public class MineFragment extends BaseFragment {
    private TextView logoutTxt, nameTxt;
    private View lxwmLayout, shareLayout, sptjLayout, szmmLayout, wdpzLayout, jkdaLayout, jksjLayout, shxgLayout;
    private View adjustLayout, znyjLayout, bjszLayout, editLayout;
    private TextView phoneTxt;
    /**
     * Shared by onResume, the fetch callback and setView; whichever wrote last decides what
     * setView renders.
     */
    private UserDataBean userDataBean;
    private ImageView headImg, genderImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_* attributes from the XML are not
        // applied.
        return LayoutInflater.from(mActivity).inflate(R.layout.fragment_tab5, null);
    }

    @Override
    protected void onNewCreate() {
        initView();
        initData();
    }

    @Override
    protected void initView() {
        // Registering here rather than earlier ensures no TabMineEvent is handled while the view
        // fields are still null.
        registerEventBus();
        phoneTxt = findViewById(R.id.phoneTxt);
        nameTxt = findViewById(R.id.nameTxt);
        logoutTxt = findViewById(R.id.logoutTxt);
        wdpzLayout = findViewById(R.id.wdpzLayout);
        jksjLayout = findViewById(R.id.jksjLayout);
        znyjLayout = findViewById(R.id.znyjLayout);
        bjszLayout = findViewById(R.id.bjszLayout);
        shxgLayout = findViewById(R.id.shxgLayout);
        adjustLayout = findViewById(R.id.adjustLayout);
        jkdaLayout = findViewById(R.id.jkdaLayout);
        szmmLayout = findViewById(R.id.szmmLayout);
        editLayout = findViewById(R.id.editLayout);
        sptjLayout = findViewById(R.id.sptjLayout);
        lxwmLayout = findViewById(R.id.lxwmLayout);
        shareLayout = findViewById(R.id.shareLayout);
        // Logout and share run their action directly; every other row first logs an analytics
        // event and then opens its screen.
        logoutTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logOut(mActivity);
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShareUtil.stareLogFile is called as named; no analytics event is recorded for
                // this row.
                ShareUtil.stareLogFile();
            }
        });
        lxwmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigation row sends a key and a description to
                // UMstatisticsUtil.onEventMine before starting its activity, so the event is
                // logged even if the screen fails to open.
                UMstatisticsUtil.onEventMine("mine_aboutus", "进入了我的-联系我们页面");
                StartActivity(ContactUsActivity.class);
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMstatisticsUtil.onEventMine("mine_edit", "进入了个人信息编辑页面");
                StartActivity(UserInfoActivity.class);
            }
        });
        sptjLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMstatisticsUtil.onEventMine("mine_product", "进入了我的-商品推荐页面");
                StartActivity(ProductSellActivity.class);
            }
        });
        szmmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMstatisticsUtil.onEventMine("mine_infusionpsd", "进入了我的-输注密码页面");
                StartActivity(SetSzPsdActivity.class);
            }
        });
        wdpzLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMstatisticsUtil.onEventMine("mine_myconfiguration", "进入了我的-我的配置页面");
                StartActivity(MyConfigActivity.class);
            }
        });
        jkdaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMstatisticsUtil.onEventMine("mine_healthrecords", "进入了我的-健康档案页面");
                StartActivity(HealthRecordsActivity.class);
            }
        });
        jksjLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMstatisticsUtil.onEventMine("mine_healthdata", "进入了我的-健康数据页面");
                StartActivity(HealthDataListActivity.class);
            }
        });
        shxgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMstatisticsUtil.onEventMine("mine_habits", "进入了我的-生活习惯页面");
                StartActivity(LifeHabitActivity.class);
            }
        });
        adjustLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMstatisticsUtil.onEventMine("mine_adjust", "进入了我的-参比血糖页面");
                StartActivity(BloodSugarAdjustActivity.class);
            }
        });
        bjszLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMstatisticsUtil.onEventMine("mine_alarm", "进入了我的-报警设置页面");
                StartActivity(AlertSetActivity.class);
            }
        });
        znyjLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMstatisticsUtil.onEventMine("mine_hardware", "进入了我的-智能硬件页面");
                StartActivity(IntelligentHardwareActivity.class);
            }
        });
        headImg = findViewById(R.id.headImg);
        genderImg = findViewById(R.id.genderImg);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereading the cache on every resume means the tab shows whatever the cache holds when it
        // comes back to the foreground, not only what was there at creation.
        userDataBean = MMKUtils.getUserdata();
        // The views exist only once the lazy load ran (the tab was shown).
        if (phoneTxt != null) {
            setView();
        }

    }

    private void setView() {
        if (userDataBean != null && !CommonUtils.isEmpty(userDataBean.getPhone())) {
            // Keeps the first three and the characters from index 7 on. For example, "13812345678"
            // becomes "138" + "****" + "5678", giving "138****5678".
            phoneTxt.setText(userDataBean.getPhone().substring(0, 3) + "****" + userDataBean.getPhone().substring(7));
        }
        // An empty nickname leaves the previous text in place instead of blanking the view.
        if (userDataBean != null && !CommonUtils.isEmpty(userDataBean.getNickname())) {
            nameTxt.setText(userDataBean.getNickname());
        }
        // With no cached user the avatar and gender stay as they are.
        if (userDataBean == null) return;
        // The avatar is loaded whenever a user is present, even if its URL is empty; how ImgLoad
        // treats that is up to ImgLoad.
        ImgLoad.LoadImgCirclePic(userDataBean.getAvatar(), headImg);
        if (!CommonUtils.isEmpty(userDataBean.getGender())) {
            // Only the exact string "1" selects icon_nan; any other non-empty value, such as "0"
            // or "2", selects icon_nv.
            if (userDataBean.getGender().equals("1")) {
                ImgLoad.LoadImgpicCircle(R.mipmap.icon_nan, genderImg);
            } else {
                ImgLoad.LoadImgpicCircle(R.mipmap.icon_nv, genderImg);
            }
        }
    }

    private void getData() {
        // The request is built with a null argument and needs no view, so it can run even while
        // the tab is not visible.
        new InterfaceMode(null).getInfo(new StringErrorCallback() {
            @Override
            protected void onFailed(String message) {

            }

            @Override
            protected void onSuccess(String json) {
                // The response is parsed into a bean and written to the cache before rendering, so
                // the next onResume reads this fresh copy.
                userDataBean = JsonSaveUtil.saveUserInfoJson(null, json);
                MMKUtils.setUserData(userDataBean);
                setView();
            }
        });
    }


    @Override
    protected void initData() {

    }

    /**
     * MAIN delivery keeps getData, and any view updates in its callback, on the UI thread whatever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(TabMineEvent event) {
        // Each TabMineEvent starts a new request; events that arrive close together cause several
        // fetches, and the last response to arrive wins.
        getData();
    }
}
