/*
 * Launches the food list for a hand-built category with id 5, and checks the first food's title
 * and its per-100 g line. It then checks that tapping the row opens the details screen with that
 * food as the "data" extra.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.FoodBean;
import xin.yue.ailslet.bean.FoodTypeBean;

@RunWith(RobolectricTestRunner.class)
public class FoodListActivityTest {

    @Test
    public void foodsOfTheCategoryPer100g() {
        // Starts the server without logging anyone in, so the list loads without a user.
        Host host = FoodSession.host();
        FoodTypeBean kind = new FoodTypeBean();
        kind.setId(5);
        kind.setName("水果");
        FoodListActivity screen = host.launch(FoodListActivity.class, new Intent().putExtra("data", kind));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        FoodSession.await(host, () -> list.getAdapter().getItemCount() > 0);
        assertEquals("苹果", FoodSession.text(list.getChildAt(0), R.id.titleTxt));
        // Kilocalories and carbs, each to two decimals, both per 100 g.
        assertEquals("54.00千卡，13.50碳水/100克", FoodSession.text(list.getChildAt(0), R.id.contentTxt));

        FoodSession.click(host, list.getChildAt(0));
        assertEquals("苹果", ((FoodBean) host.top(FoodDetailsActivity.class).getIntent().getSerializableExtra("data")).getName());
        host.close();
    }
}
