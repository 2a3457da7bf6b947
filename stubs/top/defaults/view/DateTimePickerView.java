// Stand-in for DateTimePickerView 1.x top.defaults.view.DateTimePickerView: year/month/day(/hour/minute) wheels kept within the start and end dates.
package top.defaults.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DateTimePickerView extends LinearLayout {
    public interface OnSelectedDateChangedListener {
        void onSelectedDateChanged(Calendar date);
    }

    /** Year, month and day only; the other types add hour and minute. */
    private static final int TYPE_YEAR_MONTH_DAY = 3;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final String[] UNITS = {"年", "月", "日", "时", "分"};

    private final PickerView[] columns = new PickerView[5];
    private final int[] values = new int[5];
    private final int[] mins = new int[5];
    private Calendar start;
    private Calendar end;
    private OnSelectedDateChangedListener listener;

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        start = new GregorianCalendar(year - 100, 0, 1, 0, 0);
        end = new GregorianCalendar(year + 100, 11, 31, 23, 59);
        for (int i = 0; i < 5; i++) {
            final int column = i;
            columns[i] = new PickerView(context, null);
            columns[i].setOnItemSelectedListener(index -> {
                values[column] = mins[column] + index;
                refresh();
                if (listener != null) listener.onSelectedDateChanged(getSelectedDate());
            });
            addView(columns[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, i == 0 ? 1.3f : 1));
        }
        setSelectedDate(Calendar.getInstance());
    }

    public void setType(int type) {
        int v = type == TYPE_YEAR_MONTH_DAY ? View.GONE : View.VISIBLE;
        columns[3].setVisibility(v);
        columns[4].setVisibility(v);
    }

    public PickerView getDayPickerView() {
        return columns[2];
    }

    public PickerView getMinutePickerView() {
        return columns[4];
    }

    public void setSelectedDate(Calendar date) {
        for (int i = 0; i < 5; i++) values[i] = date.get(FIELDS[i]);
        refresh();
    }

    public void setEndDate(Calendar date) {
        end = (Calendar) date.clone();
        refresh();
    }

    public void setOnSelectedDateChangedListener(OnSelectedDateChangedListener listener) {
        this.listener = listener;
    }

    private Calendar getSelectedDate() {
        return new GregorianCalendar(values[0], values[1], values[2], values[3], values[4]);
    }

    /** Clamps each column, from year down, to what the start and end dates leave open, and rebuilds the columns. */
    private void refresh() {
        Calendar sel = getSelectedDate();
        Calendar bound = sel.before(start) ? start : sel.after(end) ? end : null;
        if (bound != null) for (int i = 0; i < 5; i++) values[i] = bound.get(FIELDS[i]);
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < 5; i++) {
            int f = FIELDS[i];
            int min = i == 0 ? start.get(f) : i == 2 ? 1 : 0;
            int max = i == 0 ? end.get(f) : i == 1 ? 11 : i == 3 ? 23 : i == 4 ? 59
                    : new GregorianCalendar(values[0], values[1], 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            if (atStart) min = Math.max(min, start.get(f));
            if (atEnd) max = Math.min(max, end.get(f));
            values[i] = Math.max(min, Math.min(max, values[i]));
            atStart &= values[i] == start.get(f);
            atEnd &= values[i] == end.get(f);
            List<String> items = new ArrayList<>();
            for (int v = min; v <= max; v++) {
                int shown = i == 1 ? v + 1 : v;
                items.add((i > 0 && shown < 10 ? "0" : "") + shown + UNITS[i]);
            }
            mins[i] = min;
            columns[i].setAdapter(new ArrayWheelAdapter<>(items));
            columns[i].setCurrentItem(values[i] - min);
        }
    }
}
