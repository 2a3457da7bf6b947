/*
 * Checks that EntityDateTime turns a Calendar into BCD and into six bytes: two-digit year, month,
 * day, hour, minute and second. Building a new one from that BCD must give the same bytes and the
 * same BCD.
 */
package com.zenlator.library.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class EntityDateTimeTest {

    @Test
    public void bcdAndBytesRoundTripEveryField() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.DECEMBER, 31, 23, 59, 58);
        EntityDateTime time = new EntityDateTime(calendar);

        // Each field becomes one BCD byte of two decimal digits, with the year cut to its last two
        // digits.
        assertEquals(0x261231235958L, time.getBCD());
        assertArrayEquals(new byte[]{26, 12, 31, 23, 59, 58}, time.toByteArray());
        EntityDateTime back = new EntityDateTime(time.getBCD());
        assertArrayEquals(time.toByteArray(), back.toByteArray());
        assertEquals(time.getBCD(), back.getBCD());
    }
}
