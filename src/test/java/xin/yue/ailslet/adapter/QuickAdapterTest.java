/*
 * Checks that `QuickAdapter` binds from the same list object passed to its constructor, so items
 * added to that list later are counted and rendered after `notifyDataSetChanged`.
 */
package xin.yue.ailslet.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickAdapterTest {

    @Test
    public void bindsTheCallersListAndSeesLaterChanges() {
        List<String> list = new ArrayList<>();
        list.add("a");
        // The anonymous subclass supplies the layout and the `convert` step that the adapter calls
        // from `onBindViewHolder`.
        QuickAdapter<String> adapter = new QuickAdapter<String>(list) {
            @Override
            public int getLayoutId(int viewType) {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public void convert(VH holder, String data, int position) {
                TextView text = holder.getView(android.R.id.text1);
                // Writes the position followed by the item, so one string proves both: position 0
                // with "a" gives "0a".
                text.setText(position + data);
            }
        };
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        QuickAdapter.VH holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("0a", ((TextView) holder.getView(android.R.id.text1)).getText().toString());

        // The item is added to the caller's list, not through the adapter, so a count of 2 shows
        // the adapter reads that same list.
        list.add("b");
        adapter.notifyDataSetChanged();
        assertEquals(2, adapter.getItemCount());
        // Rebinds the same holder at position 1, so it must now show "1b".
        adapter.onBindViewHolder(holder, 1);
        assertEquals("1b", ((TextView) holder.getView(android.R.id.text1)).getText().toString());
    }
}
