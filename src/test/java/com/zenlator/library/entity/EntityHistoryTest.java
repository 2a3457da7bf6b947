/*
 * Checks that one 18-byte history record decodes into its date, status and event fields. It must
 * encode back to the same bytes, both directly and through its toString form, in both little- and
 * big-endian order.
 */
package com.zenlator.library.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntityHistoryTest {

    @Test
    public void recordBytesRoundTripInBothByteOrders() {
        byte[] bytes = {26, 3, 9, 7, 30, 5, (byte) 200, 120, (byte) 0x80, 0, 0x34, 0x12, 9, 0, 4, 1, 1, 0};
        for (int endian : new int[]{EntityBundle.ENDIAN_LITTLE, EntityBundle.ENDIAN_BIG}) {
            EntityHistory history = new EntityHistory(bytes, endian);

            EntityDateTime time = history.getDateTime();
            assertEquals(26, time.getYear());
            assertEquals(30, time.getMinute());
            // & 0xFF reads the byte as unsigned, because 200 does not fit in a signed byte.
            assertEquals(200, history.getStatus().getByteValue1() & 0xFF);
            assertEquals(120, history.getStatus().getByteValue2());
            assertEquals(4, history.getEvent().getPort());
            assertEquals(1, history.getEvent().getUrgency());
            assertArrayEquals(bytes, history.toByteArray(endian));
            // The string form must carry every byte, since a record rebuilt from it has to encode
            // identically.
            assertArrayEquals(bytes, new EntityHistory(history.toString()).toByteArray(endian));
        }
    }
}
