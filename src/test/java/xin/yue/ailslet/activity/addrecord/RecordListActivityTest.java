/*
 * Checks month navigation on the record list. One sport record is added for now through
 * InterfaceMode. The previous month then shows no rows and a 暂无数据 toast, and next returns to the
 * record. Confirming the calendar picker as shown lands back on this month. Types 1 and 2 are also
 * opened to see what they list without a fetch.
 */
package xin.yue.ailslet.activity.addrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.FoodSession;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class RecordListActivityTest {

    @Test
    public void monthsStepAndEmptyMonthsSayNoData() {
        Host host = FoodSession.login(null);
        String now = TimeUtils.getNowTimeString();
        FoodSession.call(host, cb -> new InterfaceMode(null).addSport("30", "", "1", "", now, "游泳", cb));
        RecordListActivity list = Records.list(host, 3);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());

        FoodSession.click(host, list.findViewById(R.id.lastTxt));
        FoodSession.await(host, () -> "暂无数据".equals(FoodSession.toast()));
        assertEquals(0, rows.getAdapter().getItemCount());
        // Calendar.MONTH counts from 0, so +1 gives the shown month number, with no zero padding,
        // unlike the later yyyy年MM月 pattern.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月", FoodSession.text(list, R.id.timeTxt));

        FoodSession.click(host, list.findViewById(R.id.nextTxt));
        FoodSession.await(host, () -> rows.getAdapter().getItemCount() == 1);
        // Stepping back first means the picker's confirm must move the list forward to this month
        // to show the record again.
        FoodSession.click(host, list.findViewById(R.id.lastTxt));
        FoodSession.click(host, list.findViewById(R.id.riliImg));
        FoodSession.confirm(host, null);
        FoodSession.await(host, () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(TimeUtils.getNowTimeString("yyyy年MM月"), FoodSession.text(list, R.id.timeTxt));

        RecordListActivity demo = host.launch(RecordListActivity.class, new Intent().putExtra("type", 1));
        // Type 1 lists three rows although no such records were added, and type 2 sets no adapter
        // at all.
        assertEquals(3, ((RecyclerView) demo.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        RecordListActivity diet = host.launch(RecordListActivity.class, new Intent().putExtra("type", 2));
        assertNull(((RecyclerView) diet.findViewById(R.id.recyclerView)).getAdapter());
        host.close();
    }
}
