/*
 * Shows a full-width, content-height, focusable popup holding a list of strings, with each row
 * passed back to the caller's listener when tapped. The adapter is built once on mData, and
 * setListView refills that same list and notifies the adapter, so the rows follow its contents.
 * The clear text replaces the stored food notes with an empty list through MMKUtils and closes the
 * popup.
 */
package xin.yue.ailslet.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.adapter.QuickAdapter;
import xin.yue.ailslet.util.MMKUtils;

public class PopWin extends PopupWindow {
    private Context mContext;
    private View view;
    private TextView clearTxt;
    private RecyclerView recyclerView;
    private MyQuickAdapter myQuickAdapter;
    /**
     * The adapter is given this exact list instance, so it must be changed in place, never
     * reassigned, for the rows to update.
     */
    private List<String> mData = new ArrayList<>();
    private OnClickListener onClickListener;

    public PopWin(Context context, OnClickListener onClickListener) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        view = LayoutInflater.from(context).inflate(R.layout.view_popwin, null);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        clearTxt = view.findViewById(R.id.clearTxt);
        // Only the stored notes are cleared here; mData keeps its rows until setListView is called
        // again.
        clearTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清除备注
                MMKUtils.setFoodNotes(new ArrayList<>());
                dismiss();
            }
        });
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        myQuickAdapter = new MyQuickAdapter(mData);
        recyclerView.setAdapter(myQuickAdapter);
    }

    /**
     * Copies the given list's elements, so later changes to the caller's list are not seen until
     * the next call.
     */
    public void setListView(List<String> list){
        mData.clear();
        mData.addAll(list);
        myQuickAdapter.notifyDataSetChanged();
    }
    private class MyQuickAdapter extends QuickAdapter<String> {

        public MyQuickAdapter(List<String> data) {
            super(data);
        }

        @Override
        public void convert(VH holder, String data, int position) {
            TextView contentTxt = holder.getView(R.id.contentTxt);
            contentTxt.setText(data);
            // The click listener is set again on every bind, so a recycled row reports the string
            // it currently shows; it calls the listener given to the constructor, which must
            // therefore be non-null.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickListener.onClick(data);
                }
            });
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_food_note;
        }
    }

    public interface OnClickListener {
        void onClick(String str);
    }
}
