/*
 * Walks the profile, health record, life habit, feedback and sugar-control screens. save() taps
 * rightView and returns the latest toast, so a form's missing fields are reported one at a time in
 * a fixed order, and filling one through confirm(host) on its picker moves the report to the next.
 * Once every field is filled, the save asks for a second confirm, then the screen finishes.
 * StartSteps.serverUser then reads the server's copy, which is compared with the local user data.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static xin.yue.ailslet.activity.StartSteps.confirm;
import static xin.yue.ailslet.activity.StartSteps.tap;
import static xin.yue.ailslet.activity.StartSteps.toast;

import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.HealthInfoBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.MMKUtils;

/** J2 profile, J3 health record, J4 life habits, J5 feedback, J8 sugar-control page, with their checks. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    private final Host host = new Host();

    @After
    public void end() {
        host.close();
    }

    /**
     * Reads a TextView on whichever screen is on top.
     */
    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** Taps Save and returns the toast it gives. */
    private String save() {
        tap(host, R.id.rightView);
        return toast();
    }

    @Test
    public void profileChecksEachDashThenSaves() throws Exception {
        ServerLogin.login(host, "13900001511");
        UserInfoActivity screen = host.launch(UserInfoActivity.class, null);
        assertEquals("请输入昵称", save());
        tap(host, R.id.nicknameView);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.valueEdit)).setText("小明");
        confirm(host);
        assertEquals("请选择性别", save());
        tap(host, R.id.genderView);
        // Taking the picker's default gender stores "1" on the server.
        confirm(host);
        assertEquals("请选择出生日期", save());
        tap(host, R.id.birthdayView);
        confirm(host);
        assertEquals("请选择身高", save());
        tap(host, R.id.heightView);
        confirm(host);
        assertEquals("请选体重", save());
        tap(host, R.id.weightView);
        confirm(host);
        // The height comes from the picker's default, so it is read from the screen to compare
        // with the server.
        String height = text(R.id.heightTxt);

        // With every field filled, Save asks for confirmation before it sends.
        tap(host, R.id.rightView);
        confirm(host);
        assertTrue(host.until(screen::isFinishing, 5000));
        assertEquals("保存成功", toast());
        JSONObject server = StartSteps.serverUser(host);
        assertEquals("小明", server.getString("nickname"));
        assertEquals("1", server.getString("gender"));
        assertEquals(height, server.getString("height"));
        assertEquals("小明", MMKUtils.getUserdata().getNickname());
    }

    @Test
    public void healthRecordPicksFromServerDictionaries() throws Exception {
        UserDataBean user = ServerLogin.login(host, "13900001512");
        user.setMedicalhistory("9"); // a stored value the dictionary lacks is kept on save
        MMKUtils.setUserData(user);
        HealthRecordsActivity screen = host.launch(HealthRecordsActivity.class, null);
        // Gives the server dictionaries time to load before any picker is opened.
        host.run(1000);
        tap(host, R.id.tnbTypeTxt);
        confirm(host);
        tap(host, R.id.cTaiTxt);
        confirm(host);
        assertEquals("1型糖尿病", text(R.id.tnbTypeTxt));
        tap(host, R.id.rightView);
        confirm(host);
        assertTrue(host.until(screen::isFinishing, 5000));
        JSONObject server = StartSteps.serverUser(host);
        assertEquals("1", server.getString("diabetestype"));
        assertEquals("1", server.getString("cpeptide"));
        // The value that is not in the dictionary stays unchanged in local data.
        assertEquals("9", MMKUtils.getUserdata().getMedicalhistory());

        host.launch(HealthRecordsActivity.class, null);
        // Reopened, the screen waits until the server names fill in and then shows the saved
        // choices.
        host.until(() -> "正常".equals(text(R.id.cTaiTxt)), 5000);
        assertEquals("1型糖尿病", text(R.id.tnbTypeTxt));
        assertEquals("正常", text(R.id.cTaiTxt));
    }

    @Test
    public void lifeHabitsAskForEachFieldThenSave() throws Exception {
        ServerLogin.login(host, "13900001513");
        LifeHabitActivity screen = host.launch(LifeHabitActivity.class, null);
        // fields and asks are paired by index: each prompt is the one expected while its field and
        // all later fields are still empty.
        int[] fields = {R.id.smokingTxt, R.id.drinkwineTxt, R.id.kouweiTxt, R.id.zhushiTxt, R.id.changsuoTxt,
                R.id.cishuTxt, R.id.tiliTxt, R.id.xiaohuaTxt};
        String[] asks = {"请选择是否吸烟", "请选择是否饮酒", "请选择口味偏好", "请选择主食偏好", "请选择用餐场所",
                "请选择每日餐次", "请选择体力活动水平", "请选择消化水平"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(asks[i], save());
            tap(host, fields[i]);
            confirm(host);
        }
        tap(host, R.id.rightView);
        confirm(host);
        assertTrue(host.until(screen::isFinishing, 5000));
        // healthinfo is stored as a JSON string. Serialised again, it must equal the local copy
        // exactly.
        HealthInfoBean saved = GsonUtil.getModel(StartSteps.serverUser(host).getString("healthinfo"), HealthInfoBean.class);
        assertEquals(GsonUtil.getJson(saved), MMKUtils.getUserdata().getHealthinfo());
        // The first choice in the smoking picker.
        assertEquals("频繁", saved.getSmoke());
    }

    @Test
    public void feedbackNeedsTextThenIsSent() {
        ServerLogin.login(host, "13900001514");
        ContactUsActivity screen = host.launch(ContactUsActivity.class, null);
        // Text made only of spaces counts as empty.
        StartSteps.type(host, R.id.textEdit, "   ");
        tap(host, R.id.submitTxt);
        assertEquals("请输入内容", toast());
        StartSteps.type(host, R.id.textEdit, "泵报警太响");
        // The counter shows characters typed out of 200; five here.
        assertEquals("5/200", text(R.id.numTxt));
        tap(host, R.id.submitTxt);
        assertTrue(host.until(screen::isFinishing, 5000));
        assertEquals("提交成功", toast());
    }

    @Test
    public void sugarControlPageSavesAsWritten() {
        ServerLogin.login(host, "13900001515");
        host.launch(SugarControlActivity.class, null);
        assertEquals("控糖目标", text(R.id.title_text));
        // This screen's save gives back its own label as the latest toast.
        assertEquals("保存", save());
    }
}
