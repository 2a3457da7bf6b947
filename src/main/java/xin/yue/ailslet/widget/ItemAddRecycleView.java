/*
 * Holds its own copy of the rows in items and draws them with a private adapter that builds each
 * row in code: a key TextView on the left and a value TextView on the right, 44 dp high with 12 dp
 * side padding. updateView replaces the copy and redraws everything. The listener may be set
 * before or after updateView, since a click reads it at the moment it happens. Nested scrolling is
 * off, so the list moves with the enclosing screen instead of scrolling on its own.
 */
package xin.yue.ailslet.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.adapter.ItemViewActionListener;
import xin.yue.ailslet.bean.ItemAddBean;

/**
 * List of key/value rows (time or caption left, value right) inside scrolling settings screens.
 * A click or long click goes to the ItemViewActionListener with the row and its bean.
 */
public class ItemAddRecycleView extends RecyclerView {
    private final List<ItemAddBean> items = new ArrayList<>();
    private ItemViewActionListener listener;

    public ItemAddRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setNestedScrollingEnabled(false);
        setAdapter(new RowAdapter());
    }

    /**
     * Shows list; flag is passed as true by every caller and changes nothing.
     */
    public void updateView(List<ItemAddBean> list, boolean flag) {
        items.clear();
        // Because the rows are copied, later changes to the caller's list are not shown until
        // updateView is called again.
        items.addAll(list);
        getAdapter().notifyDataSetChanged();
    }

    public void setItemViewActionListener(ItemViewActionListener listener) {
        this.listener = listener;
    }

    private class RowAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            // RecyclerView.LayoutParams, the type the recycler expects for its item views.
            row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), 0, dp(12), 0);
            TextView key = new TextView(parent.getContext());
            key.setTextColor(Color.parseColor("#333333"));
            // Width 0 with weight 1 lets the key take all the space the value text leaves, which
            // pushes the value to the right edge.
            row.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView value = new TextView(parent.getContext());
            value.setTextColor(Color.parseColor("#666666"));
            row.addView(value);
            // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            LinearLayout row = (LinearLayout) holder.itemView;
            // The bean is captured at bind time, while the position is read at click time from
            // getAdapterPosition, which can be NO_POSITION (-1) during a removal.
            final ItemAddBean bean = items.get(position);
            ((TextView) row.getChildAt(0)).setText(bean.getKey());
            ((TextView) row.getChildAt(1)).setText(bean.getValue());
            // Listeners are set again on each bind because a recycled row still carries the
            // listeners of the row it showed before.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(holder.getAdapterPosition(), bean);
                    }
                }
            });
            row.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(holder.getAdapterPosition(), bean);
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Converts dp to pixels with the current display density; for example, 44 dp at density 3
     * gives 132 px. The cast truncates any fraction.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
