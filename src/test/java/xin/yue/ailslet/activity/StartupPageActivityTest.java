/*
 * Checks where the splash screen routes after a simulated restart, given what storage holds. The
 * cases are the guide flag, a logged-in account, whether the server keeps a mode configuration,
 * and a session the server no longer accepts. Each test prepares storage through StartSteps.login
 * and MMKUtils flags, then calls restart. restart closes the host, clears the in-memory account
 * key and launches the splash again, tapping its image so the timer is skipped.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static xin.yue.ailslet.activity.StartSteps.await;
import static xin.yue.ailslet.activity.StartSteps.tap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.basicconfig.BasicConfigActivity;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.MMKUtils;

/** A1 the splash's routing (a tap skips the timer; the host allows the permissions asked), A7 from a fetch. */
@RunWith(RobolectricTestRunner.class)
public class StartupPageActivityTest {
    private final Host host = new Host();

    @Before
    public void fresh() {
        // Runs before every test so each one starts with the server running and no account key in
        // memory.
        StartSteps.fresh();
    }

    @After
    public void end() {
        host.close();
    }

    /** Starts the app again as after a restart: a new process keeps only the stored data. */
    private void restart() {
        // Closing drops the previous run's activities, and clearing userdata_key mimics a new
        // process, so only values persisted through MMKUtils carry over.
        host.close();
        MMKUtils.userdata_key = "";
        host.launch(StartupPageActivity.class, null);
        tap(host, R.id.startupImg);
    }

    @Test
    public void freshInstallOpensGuide() {
        restart();
        await(host, GuideActivity.class);
    }

    @Test
    public void guideSeenWithoutAccountOpensLogin() {
        // Guide seen but no login ever stored, so there is no account to route on.
        MMKUtils.putBoolean(MMKUtils.ISGUIDE, true);
        restart();
        await(host, LoginActivity.class);
    }

    @Test
    public void accountWithoutModeconfOpensWizard() {
        StartSteps.login(host, "13800000101");
        MMKUtils.putBoolean(MMKUtils.ISGUIDE, true);
        restart();
        await(host, BasicConfigActivity.class);
    }

    @Test
    public void accountWithModeconfOpensMain() {
        StartSteps.login(host, "13800000102");
        MMKUtils.putBoolean(MMKUtils.ISGUIDE, true);
        boolean[] saved = new boolean[1];
        new InterfaceMode(host.app()).setInfusion("{\"algorithm\":\"baserate\"}", new StringCallback() {
            @Override
            protected void onSuccess(String s) {
                saved[0] = true;
            }
        });
        // The until result is not asserted; if the save has not finished in 5000 ms, the algorithm
        // assertion after the restart is what fails.
        host.until(() -> saved[0], 5000);
        restart();
        await(host, MainActivity.class);
        assertEquals("baserate", MMKUtils.getUserdata().getModeconf().getAlgorithm());
    }

    @Test
    public void failedFetchOpensMainThenLoginOnNoSession() {
        StartSteps.login(host, "13800000103");
        MMKUtils.putBoolean(MMKUtils.ISGUIDE, true);
        // Overwriting the stored cookie makes the server answer the splash's fetch as not logged
        // in.
        MMKUtils.putString(MMKUtils.COOKIE, "SESSION=expired");
        restart();
        await(host, LoginActivity.class);
        assertTrue(ShadowToast.showedToast("StartUpPage：没有登录"));
        // MainActivity still exists under LoginActivity, showing the splash opened main first and
        // the failed fetch then opened login on top.
        assertNotNull(host.find(MainActivity.class));
    }
}
