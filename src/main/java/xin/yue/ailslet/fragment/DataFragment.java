/*
 * Builds the data tab: a pull-to-refresh page with a collapsing app bar holding a promotion
 * banner, above a container where a radio group swaps a RealTimeDataFragment and an
 * EverydayDataFragment. Once BaseFragment triggers onNewCreate, initView wires the tabs and the
 * refresh listeners, and initData fetches the banner list while the spinner shows. A pull posts
 * ReshDataEvent to EventBus subscribers and, one second later, fetches the banner again. The
 * banner's toolbar is hidden when the server returns no promotions and shown once a non-empty list
 * arrives.
 */
package xin.yue.ailslet.fragment;

import android.content.Intent;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.tools.ToastUtils;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.RectangleIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.WebActivity;
import xin.yue.ailslet.bean.BannerBean;
import xin.yue.ailslet.event.ReshDataEvent;
import xin.yue.ailslet.fragment.data.EverydayDataFragment;
import xin.yue.ailslet.fragment.data.RealTimeDataFragment;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringErrorCallback;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.UMstatisticsUtil;

/**
 * 数据首页
 */
public class DataFragment extends BaseFragment {
    /**
     * Its spinner is switched on by initData and off by either network callback; swiping is
     * enabled only while the app bar is fully expanded.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Container of the banner; its visibility follows whether any promotions came back.
     */
    private Toolbar toolbar;
    private Banner mBanner;
    private RadioGroup radiogroup;
    private AppBarLayout appbar;

    private RealTimeDataFragment fragment1;
    private EverydayDataFragment fragment2;

    /**
     * Tab shown first by initView; updated by each setTabSelection call.
     */
    private int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(mActivity).inflate(R.layout.fragment_tab1,null);
    }

    @Override
    protected void onNewCreate() {
        initView();
        initData();
    }

    @Override
    protected void initData() {
        // Also reached from the delayed reload after a pull, which turns the spinner on again for
        // the new fetch.
        refreshLayout.setRefreshing(true);
        new InterfaceMode(null).getPromotionLsit(new StringErrorCallback() {

            @Override
            protected void onFailed(String msg) {
                // The spinner is cleared on failure as well, or it would keep spinning after the
                // error toast.
                ToastUtils.s(mActivity,"获取轮播图信息："+msg);
                refreshLayout.setRefreshing(false);
            }

            @Override
            protected void onSuccess(String json) {
                refreshLayout.setRefreshing(false);
                // An empty body, or a list holding one empty object, counts as no promotions: the
                // toolbar is hidden and initBanner is skipped.
                if (json.equals("") || json.equals("[{}]")){
                    toolbar.setVisibility(View.GONE);
                }else {
                    // The anonymous TypeToken subclass keeps the generic type List<BannerBean> at
                    // runtime so Gson can build the elements.
                    ArrayList<BannerBean> list = GsonUtil.jsonToArrayList(json, new TypeToken<List<BannerBean>>() {
                    }.getType());
                    initBanner(list);
                }
            }
        });
    }

    @Override
    protected void initView() {
        appbar = findViewById(R.id.appbar);
        refreshLayout = findViewById(R.id.refreshLayout);
        toolbar = findViewById(R.id.toolbar);
        mBanner = findViewById(R.id.mBanner);
        radiogroup = findViewById(R.id.radiogroup);
        // Selects before the listener is attached, so the first selection is neither logged nor
        // routed through onCheckedChanged.
        setTabSelection(position);

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab press is logged for analytics before switching; any other id is
                // ignored.
                switch (checkedId){
                    case R.id.rb1:
                        UMstatisticsUtil.onEventData("data_click_realtime","点击了数据模块-实时数据按钮");
                        setTabSelection(0);
                        break;
                    case R.id.rb2:
                        UMstatisticsUtil.onEventData("data_click_everyday","点击了数据模块-每日数据按钮");
                        setTabSelection(1);
                        break;
                }
            }
        });

        // Called after the views are found, since Refresh reads appbar and refreshLayout.
        Refresh();
    }

    private void Refresh() {
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the app bar is fully expanded and negative as it
                // collapses, e.g. -120 after scrolling up 120 px, which disables pull-to-refresh
                // until the bar is expanded again.
                if (verticalOffset >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Subscribers to ReshDataEvent are told to reload at once; the banner reload
                // follows later.
                EventBus.getDefault().post(new ReshDataEvent());

                // Handler() binds to the current thread's looper, the main thread for this
                // listener, so initData runs there after 1000 ms and fetches the banner again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                },1000);
            }
        });
    }

    private void initBanner(List<BannerBean> list) {
        // A null or empty list leaves the toolbar's visibility unchanged; only a non-empty one
        // shows it.
        if (list != null && list.size() > 0){
            toolbar.setVisibility(View.VISIBLE);
        }
        // A new adapter is set on each load, replacing the previous items.
        mBanner.setAdapter(new BannerImageAdapter<BannerBean>(list) {
            @Override
            public void onBindView(BannerImageHolder holder, BannerBean data, int position, int size) {
                Glide.with(holder.itemView)
                        .load(data.getImage())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                        .into(holder.imageView);
            }
        }).setIndicator(new RectangleIndicator(getContext()))
                .addBannerLifecycleObserver(this)
                .setOnBannerListener((item, position) -> {
                    BannerBean data = (BannerBean) item; // the chain returns a raw Banner
                    UMstatisticsUtil.onEventData("data_banner","点击了首页轮播图");
                    // Name, link and content of the tapped promotion go to WebActivity as the
                    // title, url and httptxt extras.
                    Intent intent = new Intent(mActivity,WebActivity.class);
                    intent.putExtra("title",data.getName());
                    intent.putExtra("url",data.getLink());
                    intent.putExtra("httptxt",data.getContent());
                    startActivity(intent);
                });

        mBanner.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Radius of 30 px, matching the image corners.
                outline.setRoundRect(0,0,view.getWidth(),view.getHeight(),30);
            }
        });
        // Without clipping, the outline only shapes the shadow; with it, the banner's content is
        // drawn inside the rounded rectangle.
        mBanner.setClipToOutline(true);

    }

    /**
     * Children are created on first selection and added with a tag, by which restored ones are
     * found again. After that they are only shown or hidden, so their state survives tab switches.
     * A position other than 0 or 1 hides both and shows nothing.
     */
    public void setTabSelection(int position){
        this.position = position;
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A re-created activity restores the children under their tags, with these fields empty.
        if (fragment1 == null) fragment1 = (RealTimeDataFragment) manager.findFragmentByTag("fragment1");
        if (fragment2 == null) fragment2 = (EverydayDataFragment) manager.findFragmentByTag("fragment2");
        // The hides are committed in their own transaction first, so they are queued ahead of the
        // add or show committed below.
        hideFragments(manager.beginTransaction());
        switch (position){
            case 0:
                if (fragment1 == null){
                    fragment1 = new RealTimeDataFragment();
                    transaction.add(R.id.frameLayout1,fragment1,"fragment1");
                }else {
                    transaction.show(fragment1);
                }
                break;
            case 1:
                if (fragment2 == null){
                    fragment2 = new EverydayDataFragment();
                    transaction.add(R.id.frameLayout1,fragment2,"fragment2");
                }else {
                    transaction.show(fragment2);
                }
                break;

        }
        // Commit is asynchronous: the add or show runs on a later main-thread pass, after the
        // hides.
        transaction.commit();
    }

    /**
     * 隐藏Fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fragment1 != null){
            transaction.hide(fragment1);
        }
        if (fragment2 != null){
            transaction.hide(fragment2);
        }
        // Committed here, so the caller's transaction stays separate and is committed afterwards.
        transaction.commit();
    }

}
