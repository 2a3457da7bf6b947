/*
 * login stores a user built by JsonSaveUtil.saveUserInfoJson from server-style JSON. The first
 * test checks that the account and user still load after userdata_key is emptied, and that
 * getUserdata hands out a separate copy. The second checks that a later info fetch takes the
 * server's fields but keeps device1 from the stored user.
 */
package xin.yue.ailslet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xin.yue.ailslet.bean.UserDataBean;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
    private static final String PHONE = "13800000000";

    /**
     * Package-visible so LogoutTest can reuse it. modeconf arrives as an escaped JSON string
     * inside the JSON, and the test expects it parsed into an object whose algorithm is
     * "baserate".
     */
    static void login() {
        MMKUtils.setUserData(JsonSaveUtil.saveUserInfoJson(PHONE,
                "[{\"nickname\":\"小明\",\"modestate\":\"1\",\"modeconf\":\"{\\\"algorithm\\\":\\\"baserate\\\"}\"}]"));
    }

    @Test
    public void loginKeepsUserAcrossServiceOnlyRestart() {
        login();
        MMKUtils.userdata_key = ""; // a new process that no screen has run in

        assertEquals(PHONE, MMKUtils.getString(MMKUtils.account));
        UserDataBean user = MMKUtils.getUserdata();
        assertEquals("小明", user.getNickname());
        assertEquals(PHONE, user.getPhone());
        // The string "1" is read back as the int 1.
        assertEquals(1, user.getModestate());
        assertEquals("baserate", user.getModeconf().getAlgorithm());
        user.setNickname("edited");
        // The edit on the returned bean must not reach the stored nickname.
        assertEquals("小明", MMKUtils.getUserdata().getNickname());
    }

    @Test
    public void infoFetchKeepsLocalOnlyFields() {
        login();
        UserDataBean user = MMKUtils.getUserdata();
        user.setDevice1("b_n_2024-01-01_n_AA:BB");
        MMKUtils.setUserData(user);

        // A null phone, with an empty "modekind" that the test expects to read as 0.
        UserDataBean fetched = JsonSaveUtil.saveUserInfoJson(null, "[{\"nickname\":\"新\",\"modekind\":\"\"}]");

        assertEquals("b_n_2024-01-01_n_AA:BB", fetched.getDevice1());
        assertEquals("新", fetched.getNickname());
        assertEquals(0, fetched.getModekind());
        // Text that is not JSON gives null.
        assertNull(JsonSaveUtil.saveUserInfoJson(null, "没有登录"));
    }
}
