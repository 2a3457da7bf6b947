/*
 * A ViewPager that sets its own adapter in the constructor, so a layout only has to place it. Each
 * page is a new center-cropped ImageView for one PAGES entry, added to the container on
 * instantiate and removed on destroy. setSrollEnd adds a page-change listener that forwards each
 * selected position, from 0 to 4.
 */
package xin.yue.ailslet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import xin.yue.ailslet.R;

/**
 * The five guide pages (mipmaps guide1..guide5); setSrollEnd hears the page shown.
 */
public class GuideBanner extends ViewPager {
    private static final int[] PAGES = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3, R.mipmap.guide4, R.mipmap.guide5};

    public GuideBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so comparing by
                // identity matches a page to its view.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView img = new ImageView(getContext());
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setImageResource(PAGES[position]);
                container.addView(img);
                return img;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * Adds a listener instead of replacing one: calling this twice delivers each selection to both
     * listeners.
     */
    public void setSrollEnd(final OnSrollEndListener listener) {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onSrollEnd(position);
            }
        });
    }

    public interface OnSrollEndListener {
        void onSrollEnd(int position);
    }
}
