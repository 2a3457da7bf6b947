/*
 * Checks the two ways out of the guide pager. On the last of five pages, skip is hidden and next
 * opens login and destroys the guide. From the opening page, skip opens login. Both paths leave
 * MMKUtils.ISGUIDE true. StartSteps.fresh runs before each test and the host is closed after it.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static xin.yue.ailslet.activity.StartSteps.await;
import static xin.yue.ailslet.activity.StartSteps.tap;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.widget.GuideBanner;

/** A2 the guide pages: next on the last page, or skip, marks the guide seen and opens login. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    /**
     * A new Host for each test, because JUnit builds a new instance for each test method.
     */
    private final Host host = new Host();

    @Before
    public void fresh() {
        StartSteps.fresh();
    }

    @After
    public void end() {
        host.close();
    }

    @Test
    public void lastPageShowsNextWhichOpensLogin() {
        GuideActivity guide = host.launch(GuideActivity.class, null);
        GuideBanner banner = guide.findViewById(R.id.banner);
        assertEquals(5, banner.getAdapter().getCount());
        // Index 4 is the last of the five pages; the 300 ms run lets the page change take effect
        // before skip's visibility is read.
        banner.setCurrentItem(4);
        host.run(300);
        assertEquals(View.GONE, guide.findViewById(R.id.skipTxt).getVisibility());
        tap(host, R.id.nextTxt);
        await(host, LoginActivity.class);
        assertTrue(MMKUtils.getBoolean(MMKUtils.ISGUIDE));
        assertTrue(guide.isDestroyed());
    }

    @Test
    public void skipOpensLogin() {
        host.launch(GuideActivity.class, null);
        tap(host, R.id.skipTxt);
        await(host, LoginActivity.class);
        assertTrue(MMKUtils.getBoolean(MMKUtils.ISGUIDE));
    }
}
