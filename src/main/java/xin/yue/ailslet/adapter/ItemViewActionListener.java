package xin.yue.ailslet.adapter;

/**
 * Row click and long click of an ItemAddRecycleView; object is the row's bean.
 */
public interface ItemViewActionListener {
    void onItemClick(int position, Object object);

    void onItemLongClick(int position, Object object);
}
