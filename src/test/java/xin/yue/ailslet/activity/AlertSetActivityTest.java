/*
 * Drives the alarm settings screen through Host. After login the defaults appear, a high value
 * that is picked and saved with the right-hand button shows again on reopen, and leaving without
 * that button keeps the stored value. It also checks the list of high-value choices. tap and
 * confirm come from StartSteps.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static xin.yue.ailslet.activity.StartSteps.confirm;
import static xin.yue.ailslet.activity.StartSteps.tap;

import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Locale;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.util.MMKUtils;

/** I1 alarm settings: AlarmUtil's defaults shown, a change saved locally and shown again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertSetActivityTest {
    private final Host host = new Host();

    @After
    public void end() {
        host.close();
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    @Test
    public void defaultsThenSavedSettingShownOnReopen() {
        // Each test logs in with its own account number.
        ServerLogin.login(host, "13900001521");
        AlertSetActivity screen = host.launch(AlertSetActivity.class, null);
        assertEquals("11.1", text(R.id.highvalueTxt));
        assertEquals("4.4", text(R.id.lowvalueTxt));
        assertEquals("提示音1", text(R.id.bengerrorMusicTxt));
        assertEquals("0", text(R.id.bengerrorDurTxt));
        assertTrue(((Switch) screen.findViewById(R.id.dtaiSwitch)).isChecked());
        host.screenshot("AlertSet");

        tap(host, R.id.highvalueTxt);
        // Confirming without scrolling keeps the first choice, 6.0, which is the head of
        // getHighList.
        confirm(host);
        tap(host, R.id.lowMusicTxt);
        confirm(host);
        assertEquals("6.0", text(R.id.highvalueTxt));
        tap(host, R.id.rightView);
        confirm(host);
        // Saving finishes the screen. The test waits up to 2000 ms for that before it checks the
        // toast and the stored alarm bean.
        assertTrue(host.until(screen::isFinishing, 2000));
        assertEquals("保存成功", StartSteps.toast());
        assertEquals("6.0", MMKUtils.getUserdata().getAlarmBean().getHighVaule());

        host.launch(AlertSetActivity.class, null);
        // The reopened screen reads the saved high value back, while the untouched low value stays
        // at 4.4.
        assertEquals("6.0", text(R.id.highvalueTxt));
        assertEquals("4.4", text(R.id.lowvalueTxt));
    }

    @Test
    public void highChoicesRiseByTenths() {
        List<String> high = new AlertSetActivity().getHighList();
        for (int i = 0; i < high.size(); i++) {
            // Locale.ROOT keeps a dot as the decimal mark. Entry i is 6.0 + i / 10, so index 5
            // must read 6.5.
            assertEquals(String.format(Locale.ROOT, "%.1f", 6.0 + i / 10.0), high.get(i));
        }
        // A last entry of 14.9 means 90 entries, running from 6.0 up to 6.0 + 89 / 10.
        assertEquals("14.9", high.get(high.size() - 1));
    }

    @Test
    public void leavingWithoutSavingKeepsStoredSettings() {
        ServerLogin.login(host, "13900001522");
        AlertSetActivity screen = host.launch(AlertSetActivity.class, null);
        tap(host, R.id.highvalueTxt);
        confirm(host);
        screen.finish();
        // Lets the finish run through before the screen is reopened.
        host.run(100);
        host.launch(AlertSetActivity.class, null);
        assertEquals("11.1", text(R.id.highvalueTxt));
    }
}
