/*
 * Follows a food from the meal form's first row, through the first food-bank category, the food
 * list and the details screen, and back into that row. On the details screen the nutrition values
 * scale with the grams entered. A grams value too large for an int leaves the earlier figures
 * shown, and confirm then refuses with the grams toast, as it does for an empty field. Entering
 * 150 and confirming returns to the main screen with the row's name and usage and the meal's carb
 * total filled in.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.fragment.FoodBankFragment;
import xin.yue.ailslet.fragment.add.CarbonWaterAddFragment;

/**
 * NATIVE graphics mode lets Robolectric draw real pixels for host.screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoodDetailsActivityTest {

    @Test
    public void gramsScaleNutritionAndConfirmFillsTheMealRow() {
        // A null password means a logged-in user with no setup saved.
        Host host = FoodSession.login(null);
        MainActivity main = FoodSession.main(host, 3);
        View meal = FoodSession.fragment(main, CarbonWaterAddFragment.class).getView();
        RecyclerView rows = meal.findViewById(R.id.recyclerView);
        // Tapping the first meal row's name sets MainActivity.isSeleteFood, which marks the food
        // bank as picking a food for the meal.
        FoodSession.click(host, rows.getChildAt(0).findViewById(R.id.nameTxt));
        assertTrue(MainActivity.isSeleteFood);

        RecyclerView kinds = FoodSession.fragment(main, FoodBankFragment.class).getView().findViewById(R.id.recyclerView);
        FoodSession.await(host, () -> kinds.getChildCount() > 0);
        FoodSession.click(host, kinds.getChildAt(0));
        RecyclerView foods = host.top(FoodListActivity.class).findViewById(R.id.recyclerView);
        FoodSession.await(host, () -> foods.getChildCount() > 0);
        FoodSession.click(host, foods.getChildAt(0));

        FoodDetailsActivity details = host.top(FoodDetailsActivity.class);
        RecyclerView nutrients = details.findViewById(R.id.recyclerView);
        // Row 4 carries the carbs: 25.90 per 100 g here, and 25.90 × 150 / 100 = 38.85 once 150 is
        // entered.
        assertEquals("25.90克", FoodSession.text(nutrients.getChildAt(4), R.id.contentTxt));
        FoodSession.type(details, R.id.numEdit, "150");
        // Runs the host for 100 ms so the edit's change has been handled before the rows are read.
        host.run(100);
        assertEquals("每150克", FoodSession.text(nutrients.getChildAt(0), R.id.contentTxt));
        assertEquals("38.85克", FoodSession.text(nutrients.getChildAt(4), R.id.contentTxt));
        host.screenshot("food_details");
        FoodSession.type(details, R.id.numEdit, "99999999999"); // more grams than an int holds
        assertEquals("每150克", FoodSession.text(nutrients.getChildAt(0), R.id.contentTxt));
        FoodSession.click(host, details.findViewById(R.id.quedingTxt));
        assertEquals("请输入克数", FoodSession.toast());

        FoodSession.type(details, R.id.numEdit, "");
        FoodSession.click(host, details.findViewById(R.id.quedingTxt));
        assertEquals("请输入克数", FoodSession.toast());
        FoodSession.type(details, R.id.numEdit, "150");
        FoodSession.click(host, details.findViewById(R.id.quedingTxt));

        // Confirming closes the details and list screens, leaving MainActivity on top.
        assertEquals(main, host.top());
        assertEquals("米饭", FoodSession.text(rows.getChildAt(0), R.id.nameTxt));
        assertEquals("150g", FoodSession.text(rows.getChildAt(0), R.id.usageTxt));
        // The meal's carb total takes the 150 g figure, 38.85.
        assertEquals("38.85", FoodSession.text(meal, R.id.cwatertotallEdit));
    }
}
