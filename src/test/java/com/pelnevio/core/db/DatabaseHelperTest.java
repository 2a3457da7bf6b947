/*
 * Checks that storing a glucose reading whose date is already present leaves the first row in
 * place. It also checks that the single accepted insert fires one autosens-finished event whose
 * cause is EventNewBG. A listener on the default EventBus collects each event's cause; it is
 * registered before each test and unregistered after it.
 */
package com.pelnevio.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.CoreTestSupport;
import com.pelnevio.core.events.EventNewBG;
import com.pelnevio.core.iob.event.EventAutosensCalculationFinishedAMA;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseHelperTest {
    public static class Listener {
        final List<Object> causes = new ArrayList<>();

        @Subscribe
        public void on(EventAutosensCalculationFinishedAMA ev) {
            causes.add(ev.cause);
        }
    }

    private final Listener listener = new Listener();

    @Before
    public void setUp() {
        CoreTestSupport.setUp();
        EventBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        // Unregistering stops this listener, which sits on the process-wide default bus, from
        // collecting events in later tests.
        EventBus.getDefault().unregister(listener);
    }

    @Test
    public void readingWithExistingDateIsStoredOnce() {
        long now = System.currentTimeMillis();
        assertTrue(ApsCore.getDbHelper().createIfNotExists(CoreTestSupport.reading(now, 120), "Libre"));
        // The same date with a different value is refused, so the stored value must stay 120, not
        // 150.
        assertFalse(ApsCore.getDbHelper().createIfNotExists(CoreTestSupport.reading(now, 150), "Libre"));

        List<BgReading> stored = ApsCore.getDbHelper().getBgReadingsDataFromTime(now - 60_000, true);
        assertEquals(1, stored.size());
        assertEquals(120, stored.get(0).value, 0);
        // This is checked right after the inserts, so the event must already have been delivered
        // by then. The refused insert must not add a second event.
        assertEquals(1, listener.causes.size());
        assertTrue(listener.causes.get(0) instanceof EventNewBG);
        assertEquals(now, DatabaseHelper.actualBg().date);
    }
}
