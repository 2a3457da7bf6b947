/*
 * Checks that a launched screen appears in the shared activity list and is gone from it once it
 * has finished and been destroyed.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

/** The shared screen list lets a closed screen go. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Test
    public void closedScreenLeavesTheList() {
        Host host = new Host();
        GuideActivity guide = host.launch(GuideActivity.class, null);
        assertTrue(guide.getmActivityList().contains(guide));
        guide.finish();
        // Runs Host for 200 ms so the finish reaches destruction before the list is checked.
        host.run(200);
        assertTrue(guide.isDestroyed());
        assertFalse(guide.getmActivityList().contains(guide));
        host.close();
    }
}
