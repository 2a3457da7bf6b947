/*
 * Drives the whole loop cycle from one stored reading. The insert raises the autosens-finished
 * event, App answers it by invoking LoopPlugin, and the GUI, glucose-forecast and insulin-trend
 * events the cycle posts are kept for the asserts. All figures follow the CoreTestSupport profile:
 * ISF 36 mg/dl/U, target 90–126 with a middle of 108, basal 1 U/h, and each need spread over 30
 * minutes. Asserts run right after store, so the chain is expected to finish before it returns;
 * only the SMB bolus is polled.
 */
package com.pelnevio.core.loop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.CoreTestSupport;
import com.pelnevio.core.MA.BgReadingTrendDataEvent;
import com.pelnevio.core.MA.EventOpenAPSUpdateGui;
import com.pelnevio.core.MA.InsulinTrendDataEvent;
import com.pelnevio.core.data.DetailedBolusInfo;
import com.pelnevio.core.db.BgReading;
import com.pelnevio.core.defs.VirtualPumpPlugin;
import com.pelnevio.core.iob.event.EventAutosensCalculationFinishedAMA;
import com.pelnevio.core.treatments.CarbsGenerator;
import com.pelnevio.core.utils.LocalProfile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoopPluginTest {
    /** Does what MyService does with the finished event, and keeps what the cycle posts. */
    public static class App {
        /**
         * Each handler keeps only the latest event, so a field left null means that event was
         * never posted.
         */
        EventOpenAPSUpdateGui gui;
        BgReadingTrendDataEvent trend;
        InsulinTrendDataEvent insulin;

        @Subscribe
        public void on(EventAutosensCalculationFinishedAMA ev) {
            LoopPlugin.getPlugin().invoke("OpenAPSAMA button", false);
        }

        @Subscribe
        public void on(EventOpenAPSUpdateGui ev) {
            gui = ev;
        }

        @Subscribe
        public void on(BgReadingTrendDataEvent ev) {
            trend = ev;
        }

        @Subscribe
        public void on(InsulinTrendDataEvent ev) {
            insulin = ev;
        }
    }

    private final App app = new App();
    private long now;

    @Before
    public void setUp() {
        CoreTestSupport.setUp();
        EventBus.getDefault().register(app);
        now = System.currentTimeMillis();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(app);
    }

    /**
     * Every reading uses the same now timestamp, so a test can store at most one.
     */
    private void store(double mgdl) {
        ApsCore.getDbHelper().createIfNotExists(CoreTestSupport.reading(now, mgdl), "Libre");
    }

    @Test
    public void storedHighReadingWithoutIobRaisesTheTempBasal() {
        store(144); // 1 U above the target middle of 108
        // 1 U over half an hour is 2 U/h, added on top of the basal of 1.
        assertEquals(3.0, app.gui.getRate(), 1e-9); // basal 1 + 1 U over 30 min
        assertEquals(30, app.gui.getDuration());
        // The virtual pump must already be running that rate just after now.
        assertEquals(3.0, VirtualPumpPlugin.getPlugin().getTempBasalAt(now + 1000).absoluteRate, 1e-9);
        // Without carbs, every one of the 36 forecast points is an IOB prediction.
        assertEquals(36, app.trend.getBgReadingArrayList().size());
        for (BgReading p : app.trend.getBgReadingArrayList()) assertTrue(p.isIOBPrediction && !p.isCOBPrediction);
        assertFalse(app.insulin.getInsulinTrendData().isEmpty());
    }

    @Test
    public void lowReadingCutsTheRateToZero() {
        // 80 is below the low target of 90, so the temp basal drops to zero for 30 min.
        store(80);
        assertEquals(0, app.gui.getRate(), 0);
        assertEquals(30, app.gui.getDuration());
    }

    @Test
    public void maxBasalAndMaxIobCapTheRate() {
        LocalProfile.isBindingPump = false;
        LocalProfile.max_basal = "2.5";
        // (216 − 108) / 36 = 3 U, which over 30 min is 6 U/h plus basal, 7 U/h in all. max_basal
        // caps that at 2.5.
        store(216); // 3 U needed
        assertEquals(2.5, app.gui.getRate(), 1e-9);

        LocalProfile.max_basal = "10";
        LocalProfile.max_iob = "0.5";
        // This reruns the cycle on the same reading without a new insert. With max_basal raised
        // out of the way, max_iob now limits the 3 U to 0.5.
        LoopPlugin.getPlugin().invoke("test", false);
        assertEquals(2.0, app.gui.getRate(), 1e-9); // basal 1 + 0.5 U over 30 min
    }

    @Test
    public void inRangeReadingLeavesThePumpAlone() {
        store(110);
        assertEquals(1.0, app.gui.getRate(), 1e-9);
        // A duration of -1 comes with no temp basal being set, since 110 lies inside 90–126.
        assertEquals(-1, app.gui.getDuration());
        assertNull(VirtualPumpPlugin.getPlugin().getTempBasalAt(now + 1000));
    }

    @Test
    public void carbsRaiseTheForecast() {
        CarbsGenerator.generateCarbs(30, now - 30 * 60_000L, 0, "");
        store(108);
        BgReading lastCob = null;
        BgReading lastIob = null;
        for (BgReading p : app.trend.getBgReadingArrayList()) {
            if (p.isCOBPrediction) lastCob = p;
            if (p.isIOBPrediction) lastIob = p;
        }
        assertNotNull(lastCob);
        // There is no insulin on board, so the IOB line stays flat at 108.
        assertEquals(108, lastIob.value, 1e-6);
        // 25 g × 3.6 adds 90 mg/dl, which puts the last COB point at 198.
        assertEquals(108 + 3.6 * 25, lastCob.value, 0.1); // ISF 36 / carb ratio 10 × 25 g on board
        assertTrue(app.gui.getRate() > 1.0);
    }

    @Test
    public void smbVariantGivesHalfTheNeedAsBolus() throws Exception {
        LocalProfile.isSMB = true;
        store(144);
        // 0.5 U over 30 min is 1 U/h, added to the basal of 1.
        assertEquals(2.0, app.gui.getRate(), 1e-9); // the other 0.5 U through the temp basal
        List<DetailedBolusInfo> treatments = null;
        // The bolus record may not exist yet when store returns, so this polls for it up to 50 ×
        // 100 ms, 5 s in all.
        for (int i = 0; i < 50; i++) {
            treatments = ApsCore.getDbHelper().getTreatmentsDataFromTime(now - 1000, now + 1000);
            if (!treatments.isEmpty()) break;
            Thread.sleep(100);
        }
        assertEquals(1, treatments.size());
        assertTrue(treatments.get(0).isSMB);
        assertEquals(0.5, treatments.get(0).insulin, 1e-9);
    }

    @Test
    public void loopPausesDuringExtendedBolus() {
        VirtualPumpPlugin.getPlugin().setExtendedBolus(1.0, 60);
        store(216);
        // While an extended bolus runs, the cycle posts no GUI event at all.
        assertNull(app.gui);
    }
}
