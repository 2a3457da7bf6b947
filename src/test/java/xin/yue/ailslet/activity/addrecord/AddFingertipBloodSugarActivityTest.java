/*
 * Tests the fingertip blood sugar record screen, where the meter brand comes from a radio button
 * or, with rb4, from the typed brand field, and where the save checks fire in form order. add
 * fills every field, saves and waits for the screen to finish.
 */
package xin.yue.ailslet.activity.addrecord;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.FoodSession;

@RunWith(RobolectricTestRunner.class)
public class AddFingertipBloodSugarActivityTest {

    private static AddFingertipBloodSugarActivity add(Host host, int brand, String other) {
        AddFingertipBloodSugarActivity screen = host.launch(AddFingertipBloodSugarActivity.class, new Intent());
        Records.pickTime(host, screen);
        FoodSession.type(screen, R.id.meterEdit, "6.8");
        ((RadioButton) screen.findViewById(brand)).setChecked(true);
        FoodSession.type(screen, R.id.brandEdit, other);
        FoodSession.type(screen, R.id.eatEdit, "餐后2小时");
        Records.save(host, screen);
        FoodSession.await(host, screen::isFinishing);
        return screen;
    }

    @Test
    public void readingWithRadioBrandOrTypedBrand() {
        Host host = FoodSession.login(null);
        // With rb2 checked, the typed 不用 is ignored and 罗氏 is listed; with rb4, the typed 欧姆龙
        // becomes the brand.
        add(host, R.id.rb2, "不用");
        add(host, R.id.rb4, "欧姆龙");
        RecordListActivity list = Records.list(host, 6);
        // The rows are compared as sets so the test does not depend on which of the two records
        // the list shows first.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("血糖值：6.8mmol/L\t\t罗氏\n就餐状态：餐后2小时",
                "血糖值：6.8mmol/L\t\t欧姆龙\n就餐状态：餐后2小时")), new java.util.HashSet<>(java.util.Arrays.asList(
                Records.row(list, 0, R.id.contentTxt), Records.row(list, 1, R.id.contentTxt))));
        host.close();
    }

    @Test
    public void checks() {
        Host host = FoodSession.login(null);
        AddFingertipBloodSugarActivity screen = host.launch(AddFingertipBloodSugarActivity.class, new Intent());
        Records.save(host, screen);
        assertEquals("请选择记录时间", FoodSession.toast());
        Records.pickTime(host, screen);
        Records.save(host, screen);
        assertEquals("请输入血糖值", FoodSession.toast());
        FoodSession.type(screen, R.id.meterEdit, "6.8");
        Records.save(host, screen);
        assertEquals("请选择或输入血糖仪品牌", FoodSession.toast());
        ((RadioButton) screen.findViewById(R.id.rb4)).setChecked(true);
        // rb4 with an empty brand field still fails the brand check; switching to rb1 passes it
        // and reaches the meal-state check.
        Records.save(host, screen);
        assertEquals("请选择或输入血糖仪品牌", FoodSession.toast());
        ((RadioButton) screen.findViewById(R.id.rb1)).setChecked(true);
        Records.save(host, screen);
        assertEquals("请输入就餐状态", FoodSession.toast());
        host.close();
    }
}
