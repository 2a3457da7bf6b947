/*
 * Saves an insulin injection after stepping through each missing-field toast in turn, then reads
 * it back from the record list of type 5.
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
public class AddInsulinActivityTest {

    @Test
    public void injectionIsSavedAndListed() {
        Host host = FoodSession.login(null);
        AddInsulinActivity screen = host.launch(AddInsulinActivity.class, new Intent());
        Records.save(host, screen);
        assertEquals("请选择用药时间", FoodSession.toast());
        Records.pickTime(host, screen);
        Records.save(host, screen);
        assertEquals("请输入药品名称", FoodSession.toast());
        FoodSession.type(screen, R.id.ypnameEdit, "门冬");
        Records.save(host, screen);
        assertEquals("请输入药品数量", FoodSession.toast());
        FoodSession.type(screen, R.id.ypnumEdit, "6");
        Records.save(host, screen);
        FoodSession.await(host, screen::isFinishing);

        RecordListActivity list = Records.list(host, 5);
        // The listed text appends 胰岛素 to the typed name and U to the amount, followed by an empty
        // note label.
        assertEquals("门冬胰岛素\t\t\t\t6U\n备注：", Records.row(list, 0, R.id.contentTxt));
        host.close();
    }
}
