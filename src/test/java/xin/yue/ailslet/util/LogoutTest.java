/*
 * Logs a user in with UserSessionTest's helper, then calls AppUtils.logOut with a freshly created
 * Robolectric activity and expects an empty stored account and no stored user data.
 */
package xin.yue.ailslet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutDropsUser() {
        UserSessionTest.login();

        AppUtils.logOut(Robolectric.buildActivity(Activity.class).create().get());

        assertEquals("", MMKUtils.getString(MMKUtils.account));
        assertNull(MMKUtils.getUserdata());
    }
}
