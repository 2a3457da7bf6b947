/*
 * Logs in without a password, opens the add page and switches AddRecordFragment's radio group to
 * rb2 to show OtherAddFragment's grid. It checks that the grid holds exactly the five expected
 * items and that tapping each item's itemLayout, in adapter order, opens the matching record
 * screen.
 */
package xin.yue.ailslet.fragment.add;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.FoodSession;
import xin.yue.ailslet.activity.MainActivity;
import xin.yue.ailslet.activity.addrecord.AddEmotionActivity;
import xin.yue.ailslet.activity.addrecord.AddFingertipBloodSugarActivity;
import xin.yue.ailslet.activity.addrecord.AddInsulinActivity;
import xin.yue.ailslet.activity.addrecord.AddOralMedicineActivity;
import xin.yue.ailslet.activity.addrecord.AddSportActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherAddFragmentTest {

    @Test
    public void gridOpensEachRecordScreen() {
        Host host = FoodSession.login(null);
        MainActivity main = FoodSession.main(host, 3);
        android.view.View tabs = FoodSession.fragment(main, xin.yue.ailslet.fragment.AddRecordFragment.class).getView().findViewById(R.id.radiogroup);
        ((RadioButton) tabs.findViewById(R.id.rb2)).setChecked(true);
        // Lets the switch attach OtherAddFragment before it is looked up.
        host.run(200);
        RecyclerView grid = FoodSession.fragment(main, OtherAddFragment.class).getView().findViewById(R.id.recyclerView);
        Class<?>[] screens = {AddSportActivity.class, AddOralMedicineActivity.class, AddInsulinActivity.class,
                AddFingertipBloodSugarActivity.class, AddEmotionActivity.class};
        // An added or dropped grid item fails here, before any tap.
        assertEquals(screens.length, grid.getAdapter().getItemCount());
        host.screenshot("record_grid");
        for (int i = 0; i < screens.length; i++) {
            FoodSession.click(host, FoodSession.row(grid, i).findViewById(R.id.itemLayout));
            assertEquals(screens[i], host.top().getClass());
            // Finishing and running returns to the main screen, so the next host.top() is the
            // screen opened by the next tap.
            host.top().finish();
            host.run(100);
        }
    }
}
