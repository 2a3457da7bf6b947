/*
 * Walks the first-run wizard from the mode choice to the main screen and checks what the server
 * then holds. It also tests each step alone: the step is opened directly after loginAs sets the
 * usage mode locally, next is tapped with fields missing, and the toast of each check is read.
 * Screens are driven on the top activity through the StartSteps helpers. Pickers are confirmed
 * with the value they first show, so the stored numbers are the pickers' defaults. The Host field
 * is shared by a test's steps and closed after each test.
 */
package xin.yue.ailslet.activity.basicconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static xin.yue.ailslet.activity.StartSteps.await;
import static xin.yue.ailslet.activity.StartSteps.confirm;
import static xin.yue.ailslet.activity.StartSteps.tap;
import static xin.yue.ailslet.activity.StartSteps.toast;
import static xin.yue.ailslet.activity.StartSteps.type;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.songsenior.verifyedittext.VerifyEditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.LoginActivity;
import xin.yue.ailslet.activity.MainActivity;
import xin.yue.ailslet.activity.StartSteps;
import xin.yue.ailslet.bean.DeviceBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.util.MMKUtils;

/** B1–B12 the first-run wizard through its screens against the server stand-in, and each screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class BasicConfigWizardTest {
    private final Host host = new Host();

    @After
    public void end() {
        host.close();
    }

    private void row(int recycler, int position) {
        RecyclerView list = host.top().findViewById(recycler);
        // Running 100 ms first lets the list lay out; findViewHolderForAdapterPosition gives null
        // for a row not laid out, and the click would then throw.
        host.run(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.run(200);
    }

    /** Signs in (the wizard opens) and stores the usage mode locally, as B1 leaves it. */
    private void loginAs(String phone, int modekind) {
        StartSteps.login(host, phone);
        UserDataBean user = MMKUtils.getUserdata();
        // The usage mode set here steers routing in later steps, e.g. with mode 2 the step after
        // sugar control is the blood sugar device screen.
        user.setModekind(modekind);
        MMKUtils.setUserData(user);
    }

    private <T extends Activity> T open(Class<T> cls, int deviceType) {
        Intent intent = new Intent(host.app(), cls);
        // A deviceType of 0 sends no extra; a positive one passes a DeviceBean under the data key.
        if (deviceType > 0) {
            intent.putExtra("data", new DeviceBean(deviceType));
        }
        return host.launch(cls, intent);
    }

    @Test
    public void closedLoopWizardStoresModeconfOnServerAndOpensMain() throws Exception {
        StartSteps.login(host, "13800000301");
        // Row 0 chooses closed loop; once the personal information step opens, the server reports
        // modekind 1.
        row(R.id.recyclerView, 0); // B1 closed loop
        tap(host, R.id.changeTxt);
        await(host, PersonalInformationActivity.class);
        assertEquals(1, StartSteps.serverUser(host).getInt("modekind"));
        type(host, R.id.nickEdit, "小明"); // B2
        // Each picker is confirmed with its first shown value, which the server later reports as
        // gender 1 and height 160.
        for (int id : new int[]{R.id.genderTxt, R.id.birthdayTxt, R.id.heightTxt, R.id.weightTxt}) {
            tap(host, id);
            confirm(host);
        }
        tap(host, R.id.nextTxt);
        await(host, SugarControlSettingActivity.class);
        JSONObject user = StartSteps.serverUser(host);
        assertEquals("小明", user.getString("nickname"));
        assertEquals("1", user.getString("gender"));
        assertEquals("160", user.getString("height"));
        for (int id : new int[]{R.id.bloodsugarAddImg, R.id.cqmsTxt, R.id.carbonwaterAddImg, R.id.ztyzTxt}) { // B3
            tap(host, id);
            confirm(host);
        }
        tap(host, R.id.nextTxt);
        await(host, InfusionSettingBasicActivity.class);
        // Rows 0 and 1 of this list set the maximum base rate and the maximum infusion amount,
        // each through a picker; pumpBasicsChecks shows the base rate needs row 0 first.
        row(R.id.recyclerView_szxz, 0); // B4
        confirm(host);
        row(R.id.recyclerView_szxz, 1);
        confirm(host);
        for (int id : new int[]{R.id.ydsBaseAddImg, R.id.ydsMinGanAddImg, R.id.ydsmxTxt}) {
            tap(host, id);
            confirm(host);
        }
        tap(host, R.id.nextTxt);
        await(host, DynamicBloodSugarConfigActivity.class);
        // Skipping the three device steps reaches the algorithm step without binding anything.
        tap(host, R.id.rightView); // B5, B7, B9 skipped
        await(host, DynamicPumpConfigActivity.class);
        tap(host, R.id.rightView);
        await(host, DynamicFingerBloodSugarConfigActivity.class);
        tap(host, R.id.rightView);
        await(host, AlgorithmConfigActivity.class);
        tap(host, R.id.nextTxt); // B10
        await(host, FinishConfigActivity.class);
        tap(host, R.id.nextTxt); // B11
        await(host, MainActivity.class);
        // The stored modeconf carries the picker defaults: lower target 3.0, maximum base rate
        // 0.5, first base rate 0.05, and the baserate algorithm, which is also kept locally.
        JSONObject conf = StartSteps.serverUser(host).getJSONObject("modeconf");
        assertEquals("baserate", conf.getString("algorithm"));
        assertEquals("3.0", conf.getJSONObject("sugarControl").getJSONArray("targetBloodGlucoseRange").getJSONObject(0).getString("lower"));
        assertEquals("0.5", conf.getJSONObject("infusion").getJSONObject("infusionRestriction").getString("maximumBaseRate"));
        assertEquals("0.05", conf.getJSONObject("infusion").getJSONArray("basicInsulinRate").getJSONObject(0).getString("rate"));
        assertEquals("baserate", MMKUtils.getUserdata().getModeconf().getAlgorithm());
    }

    @Test
    public void modeChecksAndExpiredSessionOpensLogin() {
        StartSteps.login(host, "13800000302");
        BasicConfigActivity b1 = (BasicConfigActivity) host.top();
        tap(host, R.id.changeTxt);
        assertEquals("请选择模式", toast());
        // Back on the first wizard screen does not finish it, so the user cannot leave the wizard
        // this way.
        b1.onBackPressed();
        assertFalse(b1.isFinishing());
        UserDataBean user = MMKUtils.getUserdata();
        // With moderange 0 stored, closed loop (row 0) is refused with a no-permission toast,
        // while row 1 is accepted.
        user.setModerange("0");
        MMKUtils.setUserData(user);
        // Closing and launching again makes the screen start over with the changed user data.
        host.close();
        host.launch(BasicConfigActivity.class, null);
        row(R.id.recyclerView, 0);
        assertEquals("闭环模式-没有权限", toast());
        row(R.id.recyclerView, 1);
        // The expired cookie makes the server answer the save as not logged in, which sends the
        // app to login.
        MMKUtils.putString(MMKUtils.COOKIE, "SESSION=expired"); // A7: the server answers 没有登录
        tap(host, R.id.changeTxt);
        await(host, LoginActivity.class);
    }

    @Test
    public void personalInformationChecksInFormOrder() {
        loginAs("13800000303", 2);
        open(PersonalInformationActivity.class, 0);
        String[] toasts = {"请输入昵称", "请选择性别", "请选择出生日期", "请选择身高", "请选体重"};
        int[] fields = {R.id.genderTxt, R.id.birthdayTxt, R.id.heightTxt, R.id.weightTxt};
        // Five toasts follow the form order; after each, the loop fills the field that toast
        // names, so the nickname is typed at i 0 and pickers fields[i-1] are confirmed up to i 3.
        // The weight toast at i 4 fills nothing, so the screen stays.
        for (int i = 0; i < toasts.length; i++) {
            tap(host, R.id.nextTxt);
            assertEquals(toasts[i], toast());
            if (i == 0) {
                type(host, R.id.nickEdit, "小红");
            } else if (i < 4) {
                tap(host, fields[i - 1]);
                confirm(host);
            }
            host.run(200);
        }
        assertTrue(host.top() instanceof PersonalInformationActivity);
    }

    @Test
    public void sugarControlChecksAndRepeatedTime() {
        loginAs("13800000304", 2);
        open(SugarControlSettingActivity.class, 0);
        tap(host, R.id.nextTxt);
        assertEquals("请添加目标血糖范围", toast());
        tap(host, R.id.bloodsugarAddImg);
        confirm(host);
        // The second row starts at 00:00 like the first, so adding it trips the repeated-time
        // check.
        tap(host, R.id.bloodsugarAddImg); // a second row at 00:00 again
        confirm(host);
        assertEquals(host.app().getString(R.string.time_repeat), toast());
        tap(host, R.id.nextTxt);
        assertEquals("请选择餐前模式范围", toast());
        tap(host, R.id.cqmsTxt);
        confirm(host);
        tap(host, R.id.nextTxt);
        assertEquals("请添加碳水化合物系数", toast());
        tap(host, R.id.carbonwaterAddImg);
        confirm(host);
        tap(host, R.id.nextTxt);
        // With mode 2 the step after sugar control is the blood sugar device screen, not the
        // infusion basics reached in the closed-loop walk.
        await(host, DynamicBloodSugarConfigActivity.class); // professional mode
    }

    @Test
    public void pumpBasicsChecks() {
        loginAs("13800000305", 1);
        open(InfusionSettingBasicActivity.class, 0);
        tap(host, R.id.nextTxt);
        assertEquals("请选择最大基础率", toast());
        tap(host, R.id.ydsBaseAddImg);
        // The base rate cannot be added before the maximum base rate is chosen.
        assertEquals("请先选择最大基础率", toast());
        row(R.id.recyclerView_szxz, 0);
        confirm(host);
        tap(host, R.id.nextTxt);
        assertEquals("请选择最大输注量", toast());
        row(R.id.recyclerView_szxz, 1);
        confirm(host);
        tap(host, R.id.nextTxt);
        assertEquals("请添加胰岛素基础率", toast());
        tap(host, R.id.ydsBaseAddImg);
        confirm(host);
        tap(host, R.id.nextTxt);
        assertEquals("请添加胰岛素敏感系数", toast());
        assertTrue(host.top() instanceof InfusionSettingBasicActivity);
    }

    @Test
    public void deviceStepsRouteByChoiceAndMode() {
        loginAs("13800000306", 1);
        open(DynamicBloodSugarConfigActivity.class, 0); // B5
        tap(host, R.id.nextTxt);
        assertEquals("请选择设备", toast());
        ((RadioButton) host.top().findViewById(R.id.rb1)).setChecked(true);
        tap(host, R.id.nextTxt);
        // The three device choices share the binding screen, and its subtitle is how the test
        // tells them apart; rb1 opens it for the blood sugar meter.
        assertEquals("动态血糖仪设备连接", ((TextView) await(host, BindingDeviceBasicActivity.class).findViewById(R.id.stitleTxt)).getText().toString());
        tap(host, R.id.rightView); // B8 skipped, type 1 → pump step
        await(host, DynamicPumpConfigActivity.class);
        host.close();
        // Reopens the device step to try the GuiJi choice from a clean host.
        open(DynamicBloodSugarConfigActivity.class, 0);
        ((RadioButton) host.top().findViewById(R.id.gui_ji_radio)).setChecked(true);
        tap(host, R.id.nextTxt);
        await(host, GuiJiBindingActivity.class); // B6: next does nothing, skip goes on
        tap(host, R.id.nextTxt);
        assertTrue(host.top() instanceof GuiJiBindingActivity);
        tap(host, R.id.rightView);
        await(host, DynamicPumpConfigActivity.class); // B7
        tap(host, R.id.nextTxt);
        assertEquals("请选择胰岛素泵", toast());
        ((RadioButton) host.top().findViewById(R.id.rb1)).setChecked(true);
        tap(host, R.id.nextTxt);
        // rb1 is refused because only one pump brand is supported; rb6 passes to the binding
        // screen.
        assertEquals("目前仅支持微泰泵设备", toast());
        ((RadioButton) host.top().findViewById(R.id.rb6)).setChecked(true);
        tap(host, R.id.nextTxt);
        assertEquals("胰岛素泵设备连接", ((TextView) await(host, BindingDeviceBasicActivity.class).findViewById(R.id.stitleTxt)).getText().toString());
        tap(host, R.id.rightView);
        await(host, DynamicFingerBloodSugarConfigActivity.class); // B9
        tap(host, R.id.nextTxt);
        assertEquals("指血设备连接", ((TextView) await(host, BindingDeviceBasicActivity.class).findViewById(R.id.stitleTxt)).getText().toString());
        tap(host, R.id.rightView);
        await(host, AlgorithmConfigActivity.class);
    }

    @Test
    public void unitAndPasswordStepsSaveLocally() {
        loginAs("13800000307", 3);
        open(UnitConfigActivity.class, 0);
        tap(host, R.id.nextTxt);
        assertEquals("请选择单位", toast());
        ((RadioButton) host.top().findViewById(R.id.rb2)).setChecked(true);
        tap(host, R.id.nextTxt);
        // Choosing rb2 stores mg/dL before the password step opens.
        VerifyEditText code = await(host, PsdConfigActivity.class).findViewById(R.id.verifyEdit);
        assertEquals("mg/dL", MMKUtils.getUserdata().getUnit());
        // Fills five of the six code cells with 1 to 5; next refuses until the sixth cell is set,
        // giving 123456.
        for (int i = 0; i < 5; i++) {
            ((EditText) code.getChildAt(i)).setText(String.valueOf(i + 1));
        }
        tap(host, R.id.nextTxt);
        assertEquals("请输入正确密码", toast());
        ((EditText) code.getChildAt(5)).setText("6");
        tap(host, R.id.nextTxt);
        await(host, FinishConfigActivity.class);
        assertEquals("123456", MMKUtils.getUserdata().getInjectpwd());
    }
}
