// Stand-in for JPTabBar 1.4.x com.jpeng.jptabbar.OnTabSelectListener.
package com.jpeng.jptabbar;

public interface OnTabSelectListener {
    void onTabSelect(int index);

    /** Called on a tab click before selecting; true keeps the current tab. */
    boolean onInterruptSelect(int index);
}
