// Stand-in for DateTimePickerView 1.x top.defaults.view.PickerView: one column of a DateTimePickerView (a wheel).
package top.defaults.view;

import android.content.Context;
import android.util.AttributeSet;

import com.contrarywind.view.WheelView;

public class PickerView extends WheelView {
    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCyclic(false);
    }
}
