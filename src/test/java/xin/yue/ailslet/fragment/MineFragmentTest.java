/*
 * Logs in and gives the stored user an empty ModeConfBean. It then closes the host, launches
 * MainActivity on it, turns to page 4 and taps logout, and runs its checks once LoginActivity is
 * up.
 */
package xin.yue.ailslet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.LoginActivity;
import xin.yue.ailslet.activity.MainActivity;
import xin.yue.ailslet.activity.StartSteps;
import xin.yue.ailslet.bean.ModeConfBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.util.MMKUtils;

/** A6 log out from the Mine tab: account, cookie and key cleared, login opens, the main screen ends. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private final Host host = new Host();

    @After
    public void end() {
        host.close();
    }

    @Test
    public void logoutOpensLoginAndForgetsAccount() {
        StartSteps.login(host, "13800000401");
        UserDataBean user = MMKUtils.getUserdata();
        // An empty config, so the stored user has a modeconf set.
        user.setModeconf(new ModeConfBean());
        MMKUtils.setUserData(user);
        // Closes what the login steps left open before MainActivity is launched on the same host.
        host.close();
        MainActivity main = host.launch(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(4);
        // Lets the page build its views before logoutTxt is looked up.
        host.run(300);
        assertNotNull(main.findViewById(R.id.logoutTxt));
        main.findViewById(R.id.logoutTxt).performClick();
        StartSteps.await(host, LoginActivity.class);
        assertEquals("", MMKUtils.getString(MMKUtils.account));
        assertEquals("", MMKUtils.getString(MMKUtils.COOKIE));
        // userdata_key is a field read directly, not a stored value.
        assertEquals("", MMKUtils.userdata_key);
        assertEquals(null, host.find(MainActivity.class));
    }
}
