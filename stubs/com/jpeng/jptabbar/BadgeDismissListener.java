// Stand-in for JPTabBar 1.4.x com.jpeng.jptabbar.BadgeDismissListener.
package com.jpeng.jptabbar;

public interface BadgeDismissListener {
    void onDismiss(int position);
}
