/*
 * Opens the Mine page of MainActivity for a logged-in user: mine() stores the user with an empty
 * ModeConfBean and reaches pager index 4 by way of index 3, and tab() finds the MineFragment's
 * view by type. One test changes the profile on the server between two selections of the page. The
 * other taps every row, then checks the share chooser.
 */
package xin.yue.ailslet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.AlertSetActivity;
import xin.yue.ailslet.activity.BloodSugarAdjustActivity;
import xin.yue.ailslet.activity.ContactUsActivity;
import xin.yue.ailslet.activity.HealthDataListActivity;
import xin.yue.ailslet.activity.HealthRecordsActivity;
import xin.yue.ailslet.activity.IntelligentHardwareActivity;
import xin.yue.ailslet.activity.LifeHabitActivity;
import xin.yue.ailslet.activity.MainActivity;
import xin.yue.ailslet.activity.MyConfigActivity;
import xin.yue.ailslet.activity.ProductSellActivity;
import xin.yue.ailslet.activity.ServerLogin;
import xin.yue.ailslet.activity.SetSzPsdActivity;
import xin.yue.ailslet.activity.UserInfoActivity;
import xin.yue.ailslet.bean.ModeConfBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.MMKUtils;

/** J1 the Mine tab (with J6 and J7 reached from it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTabTest {
    private final Host host = new Host();

    @After
    public void end() {
        host.close();
    }

    private MainActivity mine(String phone) {
        // In the first test this repeats the login with the same phone, so the profile saved there
        // is what the page reads.
        UserDataBean user = ServerLogin.login(host, phone);
        user.setModeconf(new ModeConfBean());
        MMKUtils.setUserData(user);
        MainActivity main = host.launch(MainActivity.class, null);
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(3); // the tab next to it: Mine is made and resumed before it is shown
        host.run(100);
        pager.setCurrentItem(4);
        host.run(500);
        return main;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The Mine tab's own view: the 添加 tab's lists use the same ids. */
    private View tab(MainActivity main) {
        // get() throws NoSuchElementException if no MineFragment is attached yet.
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get().getView();
    }

    @Test
    public void showsMaskedPhoneAndRefreshesFromServerOnEachSelection() {
        ServerLogin.login(host, "13900001501");
        // Sets the name and gender 1 on the server before the page first loads.
        ServerLogin.call(host, cb -> new InterfaceMode(null).saveInfo("", "小明", "1", "1990-01-01", "170", "60", cb));
        MainActivity main = mine("13900001501");
        // The masked phone keeps the first three and last four digits around four asterisks.
        assertEquals("139****1501", text(tab(main), R.id.phoneTxt));
        assertEquals("小明", text(tab(main), R.id.nameTxt));
        assertEquals("1", MMKUtils.getUserdata().getGender());
        host.screenshot("MineTab");

        // Changes the profile on the server while the page still shows the old one.
        ServerLogin.call(host, cb -> new InterfaceMode(null).saveInfo("", "小红", "2", "1990-01-01", "170", "60", cb));
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Leaving for page 0 and coming back selects the page again, which is what triggers the
        // refresh.
        pager.setCurrentItem(0);
        host.run(200);
        pager.setCurrentItem(4);
        host.until(() -> "小红".equals(text(tab(main), R.id.nameTxt)), 5000);
        assertEquals("小红", text(tab(main), R.id.nameTxt));
        assertEquals("2", MMKUtils.getUserdata().getGender());
    }

    @Test
    public void everyRowOpensItsScreenAndShareOffersTheLog() {
        MainActivity main = mine("13900001502");
        // Each row pairs a clickable layout id with the activity class it must open; eleven pairs.
        Object[][] rows = {{R.id.lxwmLayout, ContactUsActivity.class}, {R.id.editLayout, UserInfoActivity.class},
                {R.id.sptjLayout, ProductSellActivity.class}, {R.id.szmmLayout, SetSzPsdActivity.class},
                {R.id.wdpzLayout, MyConfigActivity.class}, {R.id.jkdaLayout, HealthRecordsActivity.class},
                {R.id.jksjLayout, HealthDataListActivity.class}, {R.id.shxgLayout, LifeHabitActivity.class},
                {R.id.adjustLayout, BloodSugarAdjustActivity.class}, {R.id.bjszLayout, AlertSetActivity.class},
                {R.id.znyjLayout, IntelligentHardwareActivity.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            host.run(300);
            Activity top = host.top();
            assertEquals(row[1], top.getClass());
            if (top instanceof ProductSellActivity) {
                assertEquals("商品推荐", text(top.getWindow().getDecorView(), R.id.title_text));
            }
            // Finishing and running returns to the main screen, so host.top() after the next click
            // is the new screen.
            top.finish();
            host.run(100);
        }

        main.findViewById(R.id.shareLayout).performClick();
        // Robolectric's application shadow records started intents; the share click is expected to
        // start a chooser.
        Intent chooser = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The subject must read log_, then a date shaped as four, two and two digits with dashes,
        // then .txt.
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).matches("log_\\d{4}-\\d{2}-\\d{2}\\.txt"));
    }
}
