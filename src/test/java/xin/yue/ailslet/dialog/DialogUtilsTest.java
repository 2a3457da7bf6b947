/*
 * Opens the two-list range picker, drags its third wheel to its last entry, confirms, and checks
 * that the callback joins the two wheels' values with a hyphen.
 */
package xin.yue.ailslet.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import xin.yue.ailslet.R;

/** The range picker with its own list for each bound. */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /** Drags the wheel up past its end, then lets go: it stops on its last item. */
    private static void dragToLast(View wheel) {
        // Down at y=1500, a move to y=0 after 1000 ms and up at 2000 ms: a 1500 px upward drag
        // that carries the wheel past its end.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 1500, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 50, 0, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 50, 0, 0));
    }

    @Test
    public void rangePickerReadsEachWheelFromItsOwnList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the callback lambda store its result for the assertion.
        String[] picked = new String[1];
        DialogUtils.showDialogTime_Picker2(activity, false, "目标血糖", Arrays.asList("4.0", "5.0"),
                Arrays.asList("8.0", "9.0", "10.0"), data -> picked[0] = data);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dragToLast(dialog.findViewById(R.id.wheelview3));
        dialog.findViewById(R.id.confirmTxt).performClick();
        // The first wheel was not touched and keeps "4.0", the first item of its list. The dragged
        // wheel stops on "10.0", the last item of the second list and absent from the first, so
        // the third wheel reads from its own list.
        assertEquals("4.0-10.0", picked[0]);
    }
}
