/*
 * Checks the food-bank tab: it waits for 12 categories from the server and for the first row's
 * picture to load, checks the first category's name, then taps the second row and checks the
 * category carried to `FoodListActivity`.
 */
package xin.yue.ailslet.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.FoodListActivity;
import xin.yue.ailslet.activity.FoodSession;
import xin.yue.ailslet.activity.MainActivity;
import xin.yue.ailslet.bean.FoodTypeBean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoodBankFragmentTest {

    @Test
    public void categoriesFromServerOpenTheirFoods() {
        Host host = FoodSession.login(null);
        MainActivity main = FoodSession.main(host, 1);
        RecyclerView list = FoodSession.fragment(main, FoodBankFragment.class).getView().findViewById(R.id.recyclerView);
        // Waits until all 12 categories are listed before any row is read.
        FoodSession.await(host, () -> list.getAdapter().getItemCount() == 12);
        // the kind's picture, fetched from the server through Glide
        FoodSession.await(host, () -> ((ImageView) list.getChildAt(0).findViewById(R.id.iconImg)).getDrawable() != null);
        host.screenshot("food_tab");
        assertEquals("主食", FoodSession.text(list.getChildAt(0), R.id.contentTxt));

        FoodSession.click(host, list.getChildAt(1));
        // The tapped category reaches `FoodListActivity` as the serializable "data" extra, and its
        // name is checked.
        FoodTypeBean kind = (FoodTypeBean) host.top(FoodListActivity.class).getIntent().getSerializableExtra("data");
        assertEquals("肉蛋", kind.getName());
    }
}
