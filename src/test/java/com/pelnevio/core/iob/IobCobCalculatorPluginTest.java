/*
 * Checks the insulin and carb forecasts against the flat profile from CoreTestSupport. A bolus
 * sent through the command queue must show up in calculateIobArray and fall to zero once the 5 h
 * DIA is over. A carb entry must show up in getCob and carbsAbsorbedArray.
 */
package com.pelnevio.core.iob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnevio.core.ConfigBuilder.ConfigBuilderPlugin;
import com.pelnevio.core.CoreTestSupport;
import com.pelnevio.core.data.DetailedBolusInfo;
import com.pelnevio.core.data.IobTotal;
import com.pelnevio.core.data.Profile;
import com.pelnevio.core.queue.Callback;
import com.pelnevio.core.treatments.CarbsGenerator;
import com.pelnevio.core.utils.LocalProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IobCobCalculatorPluginTest {
    private final IobCobCalculatorPlugin calc = IobCobCalculatorPlugin.getPlugin();
    private Profile profile;

    @Before
    public void setUp() {
        CoreTestSupport.setUp();
        profile = LocalProfile.getDefaultProfile();
    }

    @Test
    public void queuedBolusRaisesIobWhichDecaysOverDia() throws Exception {
        long now = System.currentTimeMillis();
        DetailedBolusInfo bolus = new DetailedBolusInfo();
        bolus.insulin = 2;
        bolus.date = now - 150 * 60_000L; // half of the 5 h DIA ago
        final CountDownLatch done = new CountDownLatch(1);
        // The queue runs the bolus asynchronously. The latch lets the test wait up to 5 s for the
        // callback before it reads IOB.
        ConfigBuilderPlugin.getPlugin().getCommandQueue().bolus(bolus, new Callback() {
            @Override
            public void run() {
                assertTrue(result.success);
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));

        IobTotal[] iob = calc.calculateIobArray(profile, now, 36);
        // 2 U given half a DIA ago leaves half of it, 1.0 U, on board.
        assertEquals(1.0, iob[0].iob, 1e-6);
        for (int i = 1; i <= 30; i++) assertTrue(iob[i].iob < iob[i - 1].iob);
        // The bolus is already 150 min old, so the DIA ends 150 min later. Reaching zero at index
        // 30 puts the entries five minutes apart, and every later entry must stay 0.
        assertEquals(0, iob[30].iob, 1e-9); // the DIA has passed
        assertEquals(0, iob[36].iob, 1e-9);
    }

    @Test
    public void carbsAreOnBoardAndAbsorbedOverThreeHours() {
        long now = System.currentTimeMillis();
        CarbsGenerator.generateCarbs(30, now - 30 * 60_000L, 0, "");
        // 30 g eaten 30 min ago with 25 g left means 5 g absorbed per 30 min. That is 10 g/h,
        // which absorbs all 30 g in three hours.
        assertEquals(25, calc.getCob(now), 1e-6);
        double[] absorbed = calc.carbsAbsorbedArray(now, 36);
        // At 10 g/h the remaining 25 g take 150 min, which is 30 five-minute steps. So the
        // absorbed amount reaches 25 by index 30 and stays there.
        assertEquals(25, absorbed[30], 1e-6);
        assertEquals(25, absorbed[36], 1e-6);
    }
}
