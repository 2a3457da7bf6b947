/*
 * Walks through the data tab in one test. It saves a 7.3 reading stamped now, launches
 * `MainActivity` and finds the `DataFragment`. It checks the two banners, opens the second
 * banner's article in `WebActivity`, triggers a refresh that replaces the banner adapter, and
 * switches between the two child tabs. The daily child tab must chart the saved reading. Each step
 * waits on the `Host` (`until` or `pump`) before it asserts, because the data arrives through
 * server calls and activity starts.
 */
package xin.yue.ailslet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.MainActivity;
import xin.yue.ailslet.activity.ServerLogin;
import xin.yue.ailslet.activity.WebActivity;
import xin.yue.ailslet.bean.BloodsugerRequestBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.TimeUtils;

/** D1 banners, D2 the article a tap opens, pull-to-refresh, the real-time/daily switch and D14 the daily tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataFragmentTest {

    /**
     * The `BannerAdapter` is used as a raw type, hence the suppressed warnings.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Test
    public void bannersTapRefreshAndTabSwitch() throws Exception {
        Host host = new Host();
        ServerLogin.login(host, "13900000011");
        String now = TimeUtils.millis2String(System.currentTimeMillis());
        // Saves a 7.3 reading at the current time, which the daily chart must later show
        // (`getYMax` above 7.2).
        ServerLogin.call(host, cb -> new InterfaceMode(null).saveBloodsugar(Collections.singletonList(new BloodsugerRequestBean(now, "7.3", "")), cb));
        MainActivity main = host.launch(MainActivity.class, null);
        DataFragment data = null;
        // Takes the last `DataFragment` among the activity's fragments; if there is none, `data`
        // stays null and the `getView` call below fails.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DataFragment) data = (DataFragment) f;
        }
        View root = data.getView();
        Banner banner = root.findViewById(R.id.mBanner);
        // The banner adapter is set once its data has loaded, so this waits up to 5000 ms for it.
        assertTrue(host.until(() -> banner.getAdapter() != null, 5000));
        BannerAdapter adapter = banner.getAdapter();
        assertEquals(2, adapter.getRealCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.toolbar).getVisibility());
        host.screenshot("data_tab");

        // Builds and binds a holder for position 1 directly inside the `ViewPager2`'s first child,
        // so a click reaches the second banner without scrolling the pager.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder((ViewGroup) banner.getViewPager2().getChildAt(0), 0);
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.performClick();
        // Lets the started `WebActivity` be created before it is looked up.
        host.pump();
        WebActivity web = host.top(WebActivity.class);
        assertEquals("餐后血糖小知识", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("餐后两小时血糖"));
        host.screenshot("web_article");
        web.finish();
        // Finishing and pumping returns the `MainActivity` to the top before the refresh step.
        host.pump();

        SwipeRefreshLayout refresh = root.findViewById(R.id.refreshLayout);
        // `SwipeRefreshLayout` exposes no getter for its listener, so reflection reads the private
        // field and calls `onRefresh` as a pull gesture would.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
        // A different adapter instance shows that the refresh reloaded the banners, not just
        // re-bound the old ones.
        assertTrue(host.until(() -> banner.getAdapter() != adapter, 5000));
        assertNotSame(adapter, banner.getAdapter());

        ((RadioButton) root.findViewById(R.id.rb2)).setChecked(true);
        host.pump();
        // Both child fragments stay in the manager: checking `rb2` shows "fragment2" and hides
        // "fragment1" rather than replacing it.
        assertTrue(data.getChildFragmentManager().findFragmentByTag("fragment2").isVisible());
        assertTrue(data.getChildFragmentManager().findFragmentByTag("fragment1").isHidden());
        View daily = data.getChildFragmentManager().findFragmentByTag("fragment2").getView(); // D14: today's readings
        assertTrue(host.until(() -> ServerLogin.line(daily.findViewById(R.id.lineChart)).getYMax() > 7.2f, 5000));
        ((RadioButton) root.findViewById(R.id.rb1)).setChecked(true);
        host.pump();
        // Checking `rb1` makes "fragment1" visible again.
        assertTrue(data.getChildFragmentManager().findFragmentByTag("fragment1").isVisible());
        host.close();
    }
}
