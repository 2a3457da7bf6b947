/*
 * Checks TimeUtils both ways. The default pattern gives "yyyy-MM-dd HH:mm:ss" text, and a pattern
 * can also be given. Unpadded and negative hours parse, null or empty input gives -1, and the last
 * day of a month is read from its "yyyy-M" text.
 */
package xin.yue.ailslet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void defaultPatternRoundTrips() {
        long t = TimeUtils.string2Millis("2024-03-10 08:05:09");
        assertEquals("2024-03-10 08:05:09", TimeUtils.millis2String(t));
        assertEquals("08:05", TimeUtils.millis2String(t, "HH:mm"));
        assertTrue(TimeUtils.getNowTimeString("yyyy-MM-dd").matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(TimeUtils.getNowTimeString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void unpaddedHourAndMidnightHourMinusOne() {
        // The unpadded hour 7 must give the same millis as 07.
        assertEquals(TimeUtils.string2Millis("2024-03-10 07:00:00"), TimeUtils.string2Millis("2024-03-10 7:00:00"));
        // RealTimeDataFragment asks for hour -1 at 00:xx: the hour before midnight
        assertEquals(TimeUtils.string2Millis("2024-03-09 23:00:00"), TimeUtils.string2Millis("2024-03-10 -1:00:00"));
    }

    @Test
    public void unparsableGivesMinusOne() {
        // Null and an empty string each give -1 rather than an exception.
        assertEquals(-1, TimeUtils.string2Millis(null));
        assertEquals(-1, TimeUtils.string2Millis("", "yyyy-MM-dd"));
    }

    @Test
    public void monthLastDayTakesPaddedAndUnpaddedMonths() {
        // 2020 is a leap year, so February gives 29. The month is accepted both with and without a
        // leading zero.
        assertEquals(29, TimeUtils.getMonthLastDay("2020-2"));
        assertEquals(31, TimeUtils.getMonthLastDay("2020-03"));
    }
}
