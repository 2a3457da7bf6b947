/*
 * Hosts a two-tab page in which a radio group swaps a CarbonWaterAddFragment and an
 * OtherAddFragment inside one container. Setup is deferred: BaseFragment calls onNewCreate once
 * the fragment is both visible and attached, and that builds the view, selects the tab held in
 * position and wires the radio group. Each selection goes through setTabSelection, which hides
 * both children and then adds or shows the chosen one, so at most one child is visible.
 */
package xin.yue.ailslet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import xin.yue.ailslet.R;
import xin.yue.ailslet.fragment.add.CarbonWaterAddFragment;
import xin.yue.ailslet.fragment.add.OtherAddFragment;

public class AddRecordFragment extends BaseFragment {
    private RadioGroup radiogroup;

    private CarbonWaterAddFragment fragment1;
    private OtherAddFragment fragment2;

    /**
     * Read by initView to pick the first tab shown; starts at 0 and is updated by every
     * setTabSelection call.
     */
    private int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is already set here, since onCreate runs before onCreateView.
        return LayoutInflater.from(mActivity).inflate(R.layout.fragment_tab3,null);
    }

    @Override
    protected void onNewCreate() {
        // Reached from BaseFragment only after onActivityCreated, so getView() is set and
        // findViewById works inside initView.
        initView();
        initData();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        radiogroup = findViewById(R.id.radiogroup);
        // Selects before the listener is attached, so the initial selection does not pass through
        // onCheckedChanged.
        setTabSelection(position);

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than rb1 or rb2 is ignored, leaving the current child shown.
                switch (checkedId){
                    case R.id.rb1:
                        setTabSelection(0);
                        break;
                    case R.id.rb2:
                        setTabSelection(1);
                        break;
                }
            }
        });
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
        if (fragment1 == null) fragment1 = (CarbonWaterAddFragment) manager.findFragmentByTag("fragment1");
        if (fragment2 == null) fragment2 = (OtherAddFragment) manager.findFragmentByTag("fragment2");
        // The hides go in their own transaction, committed inside hideFragments before the add or
        // show below, so they are queued first; a child just found by tag is hidden too.
        hideFragments(manager.beginTransaction());
        switch (position){
            case 0:
                if (fragment1 == null){
                    fragment1 = new CarbonWaterAddFragment();
                    transaction.add(R.id.frameLayout1,fragment1,"fragment1");
                }else {
                    transaction.show(fragment1);
                }
                break;

            case 1:
                if (fragment2 == null){
                    fragment2 = new OtherAddFragment();
                    transaction.add(R.id.frameLayout1,fragment2,"fragment2");
                }else {
                    transaction.show(fragment2);
                }
                break;
        }

        // Commit is asynchronous: the add or show runs on a later main-thread pass, after the
        // hides queued earlier.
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
