/*
 * Exercises keyword search. An empty search only toasts. A hit fills the list and stores its
 * keyword in the food notes. A miss toasts that nothing was found and leaves the list empty.
 * Clearing the box shows the history with one label for each keyword searched. Tapping a label
 * puts its keyword back in the box, runs the search and hides the history, and clearing the
 * history empties the stored notes.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.util.MMKUtils;

@RunWith(RobolectricTestRunner.class)
public class FoodSearchActivityTest {

    @Test
    public void searchKeepsHistoryAndLabelsSearchAgain() {
        Host host = FoodSession.host();
        FoodSearchActivity screen = host.launch(FoodSearchActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        View history = screen.findViewById(R.id.historyView);

        FoodSession.click(host, screen.findViewById(R.id.searchTxt));
        assertEquals("请输入内容", FoodSession.toast());

        FoodSession.type(screen, R.id.searchEdit, "香蕉");
        FoodSession.click(host, screen.findViewById(R.id.searchTxt));
        FoodSession.await(host, () -> list.getAdapter().getItemCount() == 1);
        // Only the first keyword has been searched so far.
        assertEquals(Arrays.asList("香蕉"), MMKUtils.getFoodNotes());

        FoodSession.type(screen, R.id.searchEdit, "火锅");
        FoodSession.click(host, screen.findViewById(R.id.searchTxt));
        FoodSession.await(host, () -> "没有搜到相关数据".equals(FoodSession.toast()));
        assertEquals(0, list.getAdapter().getItemCount());

        FoodSession.click(host, screen.findViewById(R.id.clearImg));
        assertEquals(View.VISIBLE, history.getVisibility());
        ViewGroup labels = screen.findViewById(R.id.labels);
        // Two labels: the keyword that found nothing was kept alongside the one that found a food.
        assertEquals(2, labels.getChildCount());
        host.screenshot("food_search");
        FoodSession.click(host, labels.getChildAt(0));
        FoodSession.await(host, () -> list.getAdapter().getItemCount() == 1);
        // The label tapped first is the first keyword searched.
        assertEquals("香蕉", FoodSession.text(screen, R.id.searchEdit));
        assertEquals(View.GONE, history.getVisibility());

        FoodSession.click(host, screen.findViewById(R.id.clearHistoryTxt));
        assertEquals(0, MMKUtils.getFoodNotes().size());
        host.close();
    }
}
