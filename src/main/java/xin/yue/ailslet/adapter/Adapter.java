package xin.yue.ailslet.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of fragments. The one-argument super keeps setUserVisibleHint calls,
 * which BaseFragment's lazy load relies on; that load runs once, so each page is kept.
 */
public class Adapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public Adapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /** Keeps the page attached instead of detaching it, which would destroy its view. */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
