// Stand-in for Android-PickerView 4.x com.contrarywind.adapter.WheelAdapter: the items a WheelView shows.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
