/*
 * Drives the carbohydrate form on the add page of MainActivity through FoodSession. open() logs in
 * with an optional infusion password and keeps the form's view. fill() picks a meal and the carbs
 * option, types total and hours and taps save. lastCarbs() reads today's newest carbohydrate
 * record back from the server. The tests cover two saved meals and their effect in ApsCore, the
 * dose suggestion with a bound pump, and the order of the form's checks.
 */
package xin.yue.ailslet.fragment.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.data.DetailedBolusInfo;
import com.pelnevio.core.iob.IobCobCalculatorPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.FoodSession;
import xin.yue.ailslet.activity.MainActivity;
import xin.yue.ailslet.activity.SetSzPsdActivity;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.TimeUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarbonWaterAddFragmentTest {
    /**
     * host and form are set by open(), which each test calls first.
     */
    private Host host;
    private View form;

    private MainActivity open(String pwd) {
        host = FoodSession.login(pwd);
        MainActivity main = FoodSession.main(host, 3);
        form = FoodSession.fragment(main, CarbonWaterAddFragment.class).getView();
        return main;
    }

    private void fill(int meal, String carbs, String hours) {
        ((RadioButton) form.findViewById(meal)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.rb_cwater)).setChecked(true);
        FoodSession.type(form, R.id.cwatertotallEdit, carbs);
        FoodSession.type(form, R.id.xsLongEdit, hours);
        FoodSession.click(host, form.findViewById(R.id.saveTxt));
    }

    private JSONObject lastCarbs() throws Exception {
        String today = TimeUtils.getNowTimeString("yyyy-MM-dd");
        JSONArray rows = new JSONArray(FoodSession.call(host, cb -> new InterfaceMode(null).getCarbonwaterList(today, today, cb)));
        // Row 0 is taken as the newest: after a 45 g and then a 20 g meal it returns the 20 g one;
        // an empty list throws JSONException.
        return rows.getJSONObject(0);
    }

    @Test
    public void carbsWithPasswordAreSavedWithTheirPhotoAndRaiseCarbsOnBoard() throws Exception {
        MainActivity main = open("123456");
        // the photo: the picker's answer goes to the main screen, which uploads it for the form
        ViewGroup column = (ViewGroup) form.findViewById(R.id.beizhuEdit).getParent().getParent();
        FoodSession.click(host, column.getChildAt(column.getChildCount() - 1).findViewById(R.id.addImg)); // rows use the id too
        File png = new File(main.getCacheDir(), "meal.png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        FoodSession.picked(main, png);
        // One second lets the upload finish, so the form holds the photo's server path before
        // saving.
        host.run(1000);
        double cobBefore = IobCobCalculatorPlugin.getPlugin().getCob(System.currentTimeMillis());
        fill(R.id.rb2, "45", "3");
        host.screenshot("meal_form");
        FoodSession.confirm(host, "123456");
        FoodSession.await(host, () -> "添加成功".equals(FoodSession.toast()));

        JSONObject saved = lastCarbs();
        assertEquals("45", saved.getString("total"));
        assertEquals("午餐", saved.getString("type"));
        assertEquals("3", saved.getString("duration"));
        assertTrue(saved.getString("image"), saved.getString("image").contains("/common/file/get/"));
        long now = System.currentTimeMillis();
        assertTrue(IobCobCalculatorPlugin.getPlugin().getCob(now) > cobBefore);
        // the core spreads the 45 g over the 3 h in 15-minute parts from the record's time on
        List<DetailedBolusInfo> parts = ApsCore.getDbHelper().getTreatmentsDataFromTime(now - 60000, now + 3 * 3600000);
        double grams = 0;
        for (DetailedBolusInfo t : parts) grams += t.carbs;
        assertEquals(45, grams, 0.01);
        assertTrue(ApsCore.getDbHelper().getTempTargetAt(now) != null); // the eating-soon target the loop reads
        // After saving, the pager returns to page 0 and the total field is emptied.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("", FoodSession.text(form, R.id.cwatertotallEdit));

        FoodSession.click(host, ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(3)); // the next meal, no photo
        fill(R.id.rb3, "20", "2");
        // Clearing toasts makes the wait below match this save's success toast, not the one left
        // from the first meal.
        ShadowToast.reset();
        FoodSession.confirm(host, "123456");
        FoodSession.await(host, () -> "添加成功".equals(FoodSession.toast()));
        assertEquals("20", lastCarbs().getString("total"));
        assertEquals("", lastCarbs().getString("image"));
    }

    @Test
    public void boundPumpGetsTheDoseSuggestionInTheBolusDialog() {
        MainActivity main = open("123456");
        FoodSession.bindPump("AA:BB:CC:DD:EE:01");
        fill(R.id.rb4, "30", "2");
        FoodSession.confirm(host, "123456");
        FoodSession.await(host, () -> FoodSession.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.titleTxt).startsWith("推荐输注量：3.0U"));
        FoodSession.confirm(host, null);
        // Confirming the bolus dialog moves the pager to page 2, and a further dialog shows the
        // suggestion.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("推荐输注量3.0U", FoodSession.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tuijianTxt));
    }

    @Test
    public void checksInOrder() {
        open(null);
        FoodSession.click(host, form.findViewById(R.id.saveTxt));
        assertEquals("请选择用餐类型", FoodSession.toast());
        // Each row is carbs, hours and the expected toast. Each row fixes the previous row's
        // problem, so the next check in line fires: empty carbs, carbs above 100, empty hours,
        // hours above 10, then no password.
        String[][] steps = {{"", "", "请输入碳水总量"}, {"100.5", "", "碳水总量不可超过100"}, {"60", "", "请输入吸收时长"},
                {"60", "10.5", "吸收时长不可超过10"}, {"60", "3", "请先设置输注密码"}};
        for (String[] s : steps) {
            fill(R.id.rb1, s[0], s[1]);
            assertEquals(s[2], FoodSession.toast());
        }
        // The last check opens SetSzPsdActivity; the password is then set only on the stored user,
        // not on the server.
        assertTrue(host.top() instanceof SetSzPsdActivity);
        host.top().finish();
        UserDataBean user = MMKUtils.getUserdata();
        user.setInjectpwd("654321");
        MMKUtils.setUserData(user);

        fill(R.id.rb1, "60", "3");
        // A five-digit entry and a six-digit one that does not match the stored password get
        // different messages.
        FoodSession.confirm(host, "12345");
        assertEquals("请输入正确密码", FoodSession.toast());
        FoodSession.confirm(host, "123456");
        assertEquals("密码错误", FoodSession.toast());
        ((RadioButton) form.findViewById(R.id.rb_food)).setChecked(true);
        // With the food option and the right password, the form asks for foods, since none were
        // added.
        FoodSession.confirm(host, "654321");
        assertEquals("请添加食物", FoodSession.toast());
    }
}
