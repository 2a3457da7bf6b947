/*
 * Walks the cartridge-change screen through rewind, positioning, priming and finish, using an
 * InfusionRig that holds a host and a pump. The rewinding state is set on PumpUtil before the
 * screen is launched. The test then waits on the pump's mode and per-kind request counts, advances
 * the main looper, and taps next, prime, end and back, confirming the exit dialog by its button
 * text.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import xin.yue.ailslet.R;
import xin.yue.ailslet.fragment.InfusionRig;
import xin.yue.ailslet.util.PumpUtil;

/** G10 cartridge change on the stand-in pump: rewind, positioning until the pressure, priming, finish. */
@RunWith(RobolectricTestRunner.class)
public class DressingChangeActivityTest {
    /**
     * Created in the test itself and closed in tearDown.
     */
    private InfusionRig rig;

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void rewindPositionPrimeAndFinish() {
        rig = new InfusionRig("13900000171", 0);
        rig.start();
        PumpUtil.getInstance(null).setRewinding(); // the caller's part
        DressingChangeActivity a = rig.host.launch(DressingChangeActivity.class, null);
        // Waits for the pump to reach mode 2 with exactly one request of kind (4, 6).
        rig.until(() -> rig.pump.getMode() == 2 && rig.pump.requests(4, 6) == 1, 10000);
        // Moves the main looper's clock 30 s ahead so that delayed posts due in that span run, and
        // then pumps the host, before the next button is expected to be visible.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        rig.host.pump();
        View next = a.findViewById(R.id.nextTxt);
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        rig.until(() -> a.findViewById(R.id.pqView).getVisibility() == View.VISIBLE, 15000);
        assertTrue(rig.pump.requests(4, 7) >= 1);
        a.findViewById(R.id.paiqiTxt).performClick();
        // Snapshot of the (4, 7) count at the prime tap; the wait then needs at least two more of
        // them, e.g. 3 becomes 5.
        int primed = rig.pump.requests(4, 7);
        rig.until(() -> rig.pump.requests(4, 7) >= primed + 2, 10000);
        a.findViewById(R.id.endTxt).performClick();
        a.findViewById(R.id.backTxt).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's confirm button is found by its text rather than by an id.
        clickText(d.getWindow().getDecorView(), "确定");
        rig.host.pump();

        assertTrue(a.isFinishing());
        // After finishing, the pump is back in mode 1 with a reservoir below 200.
        rig.until(() -> rig.pump.getMode() == 1 && rig.pump.getReservoir() < 200, 10000);
    }

    /**
     * Depth-first search from v for the first TextView whose text equals text, returning what its
     * performClick gives. If that is false, the parent's loop goes on to later siblings; the
     * result is false when no view matches.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
