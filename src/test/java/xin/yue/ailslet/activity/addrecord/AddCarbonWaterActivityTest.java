/*
 * Only checks that the carbohydrate and diet record screens open and show their title texts, with
 * no sign-in; both launch on the one host, which is closed at the end.
 */
package xin.yue.ailslet.activity.addrecord;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.FoodSession;

@RunWith(RobolectricTestRunner.class)
public class AddCarbonWaterActivityTest {

    @Test
    public void placeholderScreensOpen() {
        Host host = FoodSession.host();
        assertEquals("添加碳水信息", FoodSession.text(host.launch(AddCarbonWaterActivity.class, new Intent()), R.id.title_text));
        assertEquals("添加饮食信息", FoodSession.text(host.launch(AddDietActivity.class, new Intent()), R.id.title_text));
        host.close();
    }
}
