// Stand-in for JPTabBar 1.4.x com.jpeng.jptabbar.JPTabBar: a bottom tab bar built from the host activity's @Titles/@NorIcons/@SeleIcons fields.
package com.jpeng.jptabbar;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike JPTabBar, this stub has no badge methods, so no badge is ever shown or dismissed.
 */
public class JPTabBar extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int NORMAL_COLOR = 0xFF999999;
    private final ArgbEvaluator argb = new ArgbEvaluator();
    private final List<ImageView> norIcons = new ArrayList<>();
    private final List<ImageView> seleIcons = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private int selectColor = 0xFF3F9AF7;
    private int selected;
    private boolean gradient;
    private boolean pageAnimate;
    private OnTabSelectListener listener;
    private ViewPager pager;

    /**
     * The XML attributes go only to LinearLayout; this stub reads none of JPTabBar's tab
     * attributes for colors or sizes, and selected titles take the theme's accent color instead.
     */
    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true)
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            selectColor = tv.data;
        }
        Activity host = findActivity(context);
        if (host == null) return;
        int[] t = null, nor = null, sele = null;
        for (Class<?> c = host.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!f.isAnnotationPresent(Titles.class) && !f.isAnnotationPresent(NorIcons.class)
                        && !f.isAnnotationPresent(SeleIcons.class)) continue;
                f.setAccessible(true);
                int[] v;
                try {
                    v = (int[]) f.get(host);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (f.isAnnotationPresent(Titles.class)) t = v;
                else if (f.isAnnotationPresent(NorIcons.class)) nor = v;
                else sele = v;
            }
        }
        if (t == null || nor == null || sele == null) return;
        float dp = getResources().getDisplayMetrics().density;
        for (int i = 0; i < t.length; i++) {
            final int index = i;
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, (int) (4 * dp), 0, (int) (4 * dp));
            FrameLayout icons = new FrameLayout(context);
            ImageView n = new ImageView(context);
            n.setImageResource(nor[i]);
            ImageView s = new ImageView(context);
            s.setImageResource(sele[i]);
            icons.addView(n, new FrameLayout.LayoutParams((int) (24 * dp), (int) (24 * dp)));
            icons.addView(s, new FrameLayout.LayoutParams((int) (24 * dp), (int) (24 * dp)));
            TextView title = new TextView(context);
            title.setText(t[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tab.addView(icons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tab.setOnClickListener(v -> {
                if (listener != null && listener.onInterruptSelect(index)) return;
                setSelectTab(index);
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            norIcons.add(n);
            seleIcons.add(s);
            titles.add(title);
        }
        showSelected();
    }

    private static Activity findActivity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Shows tab i as selected to the fraction a (0 = normal, 1 = selected). */
    private void blend(int i, float a) {
        seleIcons.get(i).setAlpha(a);
        norIcons.get(i).setAlpha(1 - a);
        titles.get(i).setTextColor((Integer) argb.evaluate(a, NORMAL_COLOR, selectColor));
    }

    private void showSelected() {
        for (int i = 0; i < titles.size(); i++) blend(i, i == selected ? 1 : 0);
    }

    /** Icons and titles fade between neighbouring tabs while the pager scrolls. */
    public void setGradientEnable(boolean enable) {
        gradient = enable;
    }

    /** Whether a tab click scrolls the pager smoothly. */
    public void setPageAnimateEnable(boolean enable) {
        pageAnimate = enable;
    }

    public void setTabListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Ties the bar to the pager: a tab change moves the pager, a page change selects the tab. */
    public void setContainer(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
    }

    public void setSelectTab(int index) {
        if (index == selected || index < 0 || index >= titles.size()) return;
        selected = index;
        showSelected();
        if (pager != null && pager.getCurrentItem() != index) pager.setCurrentItem(index, pageAnimate);
        if (listener != null) listener.onTabSelect(index);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (!gradient || offset == 0 || position + 1 >= titles.size()) return;
        for (int i = 0; i < titles.size(); i++) {
            blend(i, i == position ? 1 - offset : i == position + 1 ? offset : 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setSelectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) showSelected();
    }
}
