/*
 * Tests MyConfigActivity's mode cards. card() lays the list out and clicks a child by index. Under
 * moderange "2", card 0 is refused with a toast about lacking the right, while card 2 followed by
 * changeTxt stores mode kind 3 locally and on the server and then finishes the screen. With no
 * stored user data the same refusal shows, but the screen does not finish.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.MMKUtils;

/** G7 switching the usage mode, and the closed loop refused without the right. */
@RunWith(RobolectricTestRunner.class)
public class MyConfigActivityTest {
    private final Host host = new Host();

    private void card(MyConfigActivity a, int i) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Measure and layout create the child views that getChildAt needs.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(i).performClick();
    }

    @Test
    public void modeSavedAndClosedLoopNeedsTheRight() {
        UserDataBean user = ServerLogin.login(host, "13900000191");
        // Stored before launch so that the screen reads this range.
        user.setModerange("2");
        MMKUtils.setUserData(user);
        MyConfigActivity a = host.launch(MyConfigActivity.class, null);
        card(a, 0);
        assertEquals("闭环模式-没有权限", ShadowToast.getTextOfLatestToast());

        card(a, 2);
        a.findViewById(R.id.changeTxt).performClick();
        assertTrue(host.until(a::isFinishing, 5000));
        // Card 2 maps to mode kind 3, both here and in the server's JSON.
        assertEquals(3, MMKUtils.getUserdata().getModekind());
        String info = ServerLogin.call(host, cb -> new InterfaceMode(null).getInfo(cb));
        assertTrue(info, info.contains("\"modekind\":3"));
    }

    @Test
    public void withoutStoredUserDataNothingIsSaved() {
        // No login precedes this launch, so there is no stored user data.
        MyConfigActivity a = host.launch(MyConfigActivity.class, null);
        card(a, 0);
        assertEquals("闭环模式-没有权限", ShadowToast.getTextOfLatestToast());
        card(a, 2);
        a.findViewById(R.id.changeTxt).performClick();
        host.run(500);
        assertFalse(a.isFinishing());
        host.close();
    }
}
