package xin.yue.ailslet.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of fragments. The one-argument super keeps setUserVisibleHint calls,
 * which BaseFragment's lazy load relies on.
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

    @Override
    public int getCount() {
        return fragments.size();
    }
}
