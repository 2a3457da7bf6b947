/*
 * Base for tab fragments that defers their setup until the fragment is both attached to a created
 * activity and visible to the user, then calls onNewCreate once. Subclasses find their views in
 * onNewCreate through findViewById, which reads the fragment's inflated view. It also offers a
 * guarded EventBus registration that onDestroy undoes, and shortcuts that start activities from
 * mActivity.
 */
package xin.yue.ailslet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    /**
     * Set after onNewCreate runs; keeps the setup to one run per fragment instance.
     */
    private boolean isLazyLoaded;
    /**
     * True once onActivityCreated has run, which means the view from onCreateView exists.
     */
    private boolean isPrepared;
    /**
     * Captured in onCreate and used as the context by subclasses and the start helpers.
     */
    protected Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        // Either trigger can come last. Example: a pager calls setUserVisibleHint(true) while
        // isPrepared is false, so nothing runs; this call then finds both flags set and loads.
        LazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LazyLoad();
    }

    private void LazyLoad(){
        // getUserVisibleHint defaults to true, so a fragment never handed a hint loads as soon as
        // its activity is created.
        if (getUserVisibleHint() && isPrepared && !isLazyLoaded){
            onNewCreate();
            // Set only after the call, so if onNewCreate throws, a later trigger tries again.
            isLazyLoaded = true;
        }
    }

    public void registerEventBus(){
        // EventBus throws when the same subscriber is registered twice, so this check makes
        // repeated calls harmless.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化ok
     */
    protected abstract void onNewCreate();

    public <T extends View> T findViewById(int res_id){
        // getView() is null before onCreateView returns and after the view is destroyed, so call
        // this only from onNewCreate onward.
        return getView().findViewById(res_id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Class.toString gives "class " followed by the fully qualified class name.
        outState.putString("className",this.getClass().toString());
    }

    /**
     * 页面跳转(无携带信息)
     * @param target
     */
    public void StartActivity(Class<?> target){
        startActivity(new Intent(mActivity,target));
    }

    /**
     * 带字符串的页面跳转
     * @param key
     * @param value
     * @param target
     */
    public void StartActivity(String key,String value,Class<?> target){
        Intent intent = new Intent(mActivity,target);
        intent.putExtra(key,value);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registered, matching registerEventBus, which a subclass may never
        // call.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
