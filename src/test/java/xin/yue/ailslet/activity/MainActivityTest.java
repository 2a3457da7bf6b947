/*
 * Checks MainActivity against StandinServer: its start-up work, the update prompt, the tabs after
 * being shown again and after recreation, and the loop starting without Bluetooth. Tests log in
 * through ServerLogin or FoodSession and store the server data and user settings before launching,
 * because the screen reads them at start-up. In one test the class registers itself on EventBus,
 * so onImg collects uploaded image URLs into urls.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.pelnevio.core.ApsCore;
import com.zenlator.library.entity.EntityDevice;
import com.zenlator.library.presenter.PresenterDelivery;
import com.zenlator.library.presenter.PresenterSystem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Host;
import standin.server.StandinServer;
import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.BloodsugerRequestBean;
import xin.yue.ailslet.bean.ModeConfBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.event.FileImgUrlEvent;
import xin.yue.ailslet.fragment.AddRecordFragment;
import xin.yue.ailslet.fragment.DataFragment;
import xin.yue.ailslet.fragment.FoodBankFragment;
import xin.yue.ailslet.fragment.MineFragment;
import xin.yue.ailslet.fragment.add.CarbonWaterAddFragment;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.service.MyService;
import xin.yue.ailslet.util.BubbleUtil;
import xin.yue.ailslet.util.ImgLoad;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.SPUtils;
import xin.yue.ailslet.util.TimeUtils;

/** C1 the main shell's start-up work and C2 the update check, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Used by the tests that do not build their own Host through FoodSession.login.
     */
    private final Host host = new Host();
    private final List<String> urls = new ArrayList<>();

    @Subscribe
    public void onImg(FileImgUrlEvent e) {
        // Receives events only while this test object is registered on EventBus.
        urls.add(e.getImgurl());
    }

    /** Logs in with the closed loop on and the given algorithm. */
    private void loginWithLoop(String phone, String algorithm) {
        UserDataBean user = ServerLogin.login(host, phone);
        ModeConfBean conf = new ModeConfBean();
        conf.setAlgorithm(algorithm);
        user.setModeconf(conf);
        // The closed loop is switched on with modestate 1 and the chosen algorithm, and the user
        // is then stored, so MainActivity reads these values on launch.
        user.setModestate(1);
        MMKUtils.setUserData(user);
    }

    @Test
    public void startUpWorkInOrderAndPickedImageUploaded() throws Exception {
        loginWithLoop("13900000001", "autohighdose");
        // The fourth value, 0.4, is what start-up copies into BubbleUtil.adjustdiff and into the
        // stored adjust bean.
        ServerLogin.call(host, cb -> new InterfaceMode(null).adjustSave("6.0", "1", "1", "0.4", cb));
        ServerLogin.call(host, cb -> new InterfaceMode(null).saveBloodsugar(Collections.singletonList(
                new BloodsugerRequestBean("2026-12-16 08:05:00", "7.1", "")), cb));
        PresenterSystem system = PresenterSystem.getInstance(((xin.yue.ailslet.application.AILsletApp) host.app()).getPresenterCallback());
        EntityDevice pump = new EntityDevice("");
        pump.setType(EntityDevice.TYPE_PUMP);
        pump.setAddress(3);
        pump.setMAC("C0:11:22:33:44:55");
        // A pump saved at address 3 is expected to become PresenterDelivery's address once the
        // screen starts.
        system.saveDevice(3, pump);

        MainActivity main = host.launch(MainActivity.class, null);
        // Waits for start-up to store the last blood-sugar time. The result is not asserted, but
        // the exact-time check below fails if this timed out.
        host.until(() -> SPUtils.getBloodDataLastTime("13900000001") > 0, 5000);

        assertEquals(5, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertNotNull(host.service(MyService.class));
        assertEquals(3, PresenterDelivery.getInstance(main.getPresenterCallback()).getAddress());
        // With algorithm autohighdose and modestate 1, start-up enables both the loop and SMB.
        assertTrue(ApsCore.isLoopEnabled() && ApsCore.isSmb());
        assertEquals(0.4, BubbleUtil.adjustdiff, 1e-9);
        assertEquals("0.4", MMKUtils.getUserdata().getAdjustBean().getAdjustdiff());
        // The stored last time equals the time of the single reading saved on the server.
        assertEquals(TimeUtils.string2Millis("2026-12-16 08:05:00"), SPUtils.getBloodDataLastTime("13900000001"));

        // the image picker's answer (request 188, as the carb screen asks) is uploaded and handed on
        EventBus.getDefault().register(this);
        // A small file in the cache dir serves as the picked image.
        File png = new File(main.getCacheDir(), "meal.png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ImgLoad.getGalleryTailoring(main, false, false, 188);
        // The pick is handed to the screen, which uploads the file and posts a FileImgUrlEvent
        // with its URL.
        FoodSession.picked(main, png);
        assertTrue(host.until(() -> !urls.isEmpty(), 5000));
        assertTrue(urls.get(0), urls.get(0).contains("/common/file/get/"));
        // Unregistered before the host closes, so later events do not reach this object.
        EventBus.getDefault().unregister(this);
        host.close();
    }

    @Test
    public void tabsKeepWorkingWhenShownAgain() {
        // Uses a separate Host from FoodSession.login in place of the field.
        Host host = FoodSession.login(null);
        MainActivity main = FoodSession.main(host, 4);
        ViewGroup bar = main.findViewById(R.id.tabbar);
        // Leaves the tab and comes back before using the mine fragment, so its view must still
        // respond after being shown again.
        FoodSession.click(host, bar.getChildAt(0));
        FoodSession.click(host, bar.getChildAt(4));
        FoodSession.click(host, FoodSession.fragment(main, MineFragment.class).getView().findViewById(R.id.jksjLayout));
        assertTrue(host.top() instanceof HealthDataListActivity);
        host.top().finish();

        FoodSession.click(host, bar.getChildAt(1));
        RecyclerView kinds = FoodSession.fragment(main, FoodBankFragment.class).getView().findViewById(R.id.recyclerView);
        // The food bank is filled from the server; twelve kinds are expected.
        FoodSession.await(host, () -> kinds.getAdapter().getItemCount() == 12);
        FoodSession.click(host, bar.getChildAt(3));
        View meal = FoodSession.fragment(main, CarbonWaterAddFragment.class).getView();
        RecyclerView rows = meal.findViewById(R.id.recyclerView);
        FoodSession.click(host, rows.getChildAt(0).findViewById(R.id.nameTxt));
        // Tapping the meal row's name leaves the food bank list with its twelve kinds.
        assertEquals(12, kinds.getAdapter().getItemCount());
        FoodSession.click(host, kinds.getChildAt(0));
        RecyclerView foods = host.top(FoodListActivity.class).findViewById(R.id.recyclerView);
        FoodSession.await(host, () -> foods.getChildCount() > 0);
        FoodSession.click(host, foods.getChildAt(0));
        // With 100 entered as the amount, the meal's total field later reads 25.9.
        FoodSession.type(host.top(), R.id.numEdit, "100");
        FoodSession.click(host, host.top().findViewById(R.id.quedingTxt));
        // Confirming returns to the main screen on page 3, with the picked food in the first meal
        // row.
        assertEquals(main, host.top());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("米饭", FoodSession.text(rows.getChildAt(0), R.id.nameTxt));
        assertEquals("25.9", FoodSession.text(meal, R.id.cwatertotallEdit));
        host.close();
    }

    @Test
    public void recreatedTabsKeepOneChildEach() {
        Host host = FoodSession.login(null);
        // Recreation replaces the activity, so the new instance is looked up again after run(300).
        FoodSession.main(host, 3).recreate(); // as after a rotation
        host.run(300);
        MainActivity main = host.find(MainActivity.class);
        FoodSession.click(host, ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(0));
        // Each tab fragment holds exactly one child fragment after recreation, not a second copy.
        assertEquals(1, FoodSession.fragment(main, AddRecordFragment.class).getChildFragmentManager().getFragments().size());
        assertEquals(1, FoodSession.fragment(main, DataFragment.class).getChildFragmentManager().getFragments().size());
        host.close();
    }

    @Test
    public void newerVersionAsksToUpdateEmptyOneDoesNothing() {
        ServerLogin.login(host, "13900000002");
        // An empty release version gives no update dialog, even after 1500 of running.
        StandinServer.release("", null);
        host.launch(MainActivity.class, null);
        host.run(1500);
        assertNull(ShadowDialog.getLatestDialog());

        // A newer version with a file gives a dialog titled with the update heading.
        StandinServer.release("99.0.0", new byte[]{1});
        host.launch(MainActivity.class, null);
        assertTrue(host.until(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.titleTxt)).getText().toString().startsWith("版本更新"));
        host.close();
    }

    @Test
    public void withoutBluetoothTheLoopStillStarts() {
        // Bluetooth is reported unsupported and ApsCore is terminated first, so the assertion
        // reflects only this launch.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ApsCore.onTerminate();
        loginWithLoop("13900000003", "baserate");
        host.launch(MainActivity.class, null);
        assertTrue(ApsCore.isLoopEnabled());
        host.close();
    }
}
