/*
 * Tests the oral medicine screen's editable list of drug rows. Row 0's image adds a row, and the
 * image on any other row removes that row. Each row's name and usage are set through a picker
 * confirmed with a given value. Only rows with both values filled are saved, so the record list of
 * type 4 shows one entry per complete row.
 */
package xin.yue.ailslet.activity.addrecord;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.FoodSession;

@RunWith(RobolectricTestRunner.class)
public class AddOralMedicineActivityTest {

    /**
     * Tapping the row's field opens its picker, and the value passed to confirm is the one chosen.
     */
    private static void edit(Host host, RecyclerView rows, int row, int id, String value) {
        FoodSession.click(host, FoodSession.row(rows, row).findViewById(id));
        FoodSession.confirm(host, value);
    }

    @Test
    public void completeRowsAreSavedHalfFilledDropped() {
        Host host = FoodSession.login(null);
        AddOralMedicineActivity screen = host.launch(AddOralMedicineActivity.class, new Intent());
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // Three taps on row 0 give four rows; the tap on row 3 then removes it, leaving three.
        for (int i = 0; i < 3; i++) FoodSession.click(host, FoodSession.row(rows, 0).findViewById(R.id.addImg));
        FoodSession.click(host, FoodSession.row(rows, 3).findViewById(R.id.addImg)); // "−" removes row 3
        assertEquals(3, rows.getAdapter().getItemCount());
        Records.pickTime(host, screen);
        edit(host, rows, 0, R.id.nameTxt, "二甲双胍");
        edit(host, rows, 0, R.id.usageTxt, "0.5");
        // Row 1 gets a name but no usage, so it is dropped on save, and two entries are listed.
        edit(host, rows, 1, R.id.nameTxt, "阿卡波糖");
        edit(host, rows, 2, R.id.nameTxt, "格列美脲");
        edit(host, rows, 2, R.id.usageTxt, "2");
        Records.save(host, screen);
        FoodSession.await(host, screen::isFinishing);

        RecordListActivity list = Records.list(host, 4);
        RecyclerView listed = list.findViewById(R.id.recyclerView);
        assertEquals(2, listed.getAdapter().getItemCount());
        assertEquals("二甲双胍", Records.row(list, 0, R.id.nameTxt));
        host.close();
    }

    @Test
    public void rowsShowTheirOwnDrugAfterOneIsRemoved() {
        Host host = FoodSession.login(null);
        AddOralMedicineActivity screen = host.launch(AddOralMedicineActivity.class, new Intent());
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        for (int i = 0; i < 2; i++) FoodSession.click(host, FoodSession.row(rows, 0).findViewById(R.id.addImg));
        edit(host, rows, 1, R.id.nameTxt, "阿卡波糖");
        edit(host, rows, 2, R.id.nameTxt, "格列美脲");
        // Removing a middle row must shift the later row's data up, so row 1 now shows what row 2
        // held, not a stale name.
        FoodSession.click(host, FoodSession.row(rows, 1).findViewById(R.id.addImg)); // "−" removes row 1
        assertEquals("格列美脲", FoodSession.text(FoodSession.row(rows, 1), R.id.nameTxt));
        host.close();
    }

    @Test
    public void checks() {
        Host host = FoodSession.login(null);
        AddOralMedicineActivity screen = host.launch(AddOralMedicineActivity.class, new Intent());
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        Records.save(host, screen);
        assertEquals("请选择用药时间", FoodSession.toast());
        Records.pickTime(host, screen);
        edit(host, rows, 0, R.id.nameTxt, "二甲双胍");
        // A name without a usage is not a complete row, so the save is refused.
        Records.save(host, screen);
        assertEquals("请添加药品名称及用量", FoodSession.toast());
        host.close();
    }
}
