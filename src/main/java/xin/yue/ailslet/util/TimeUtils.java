package xin.yue.ailslet.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers. Default pattern "yyyy-MM-dd HH:mm:ss"; a new (lenient) format per call, so
 * Timer threads can share it and unpadded or -1 hours ("2024-03-10 -1:00:00") roll over.
 */
public class TimeUtils {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public static String getNowTimeString() {
        return millis2String(System.currentTimeMillis(), DEFAULT_PATTERN);
    }

    public static String getNowTimeString(String pattern) {
        return millis2String(System.currentTimeMillis(), pattern);
    }

    public static long getNowTimeMills() {
        return System.currentTimeMillis();
    }

    /**
     * -1 when the text is null or does not parse.
     */
    public static long string2Millis(String time) {
        return string2Millis(time, DEFAULT_PATTERN);
    }

    public static long string2Millis(String time, String pattern) {
        try {
            return format(pattern).parse(time).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String millis2String(long millis) {
        return millis2String(millis, DEFAULT_PATTERN);
    }

    public static String millis2String(long millis, String pattern) {
        return format(pattern).format(new Date(millis));
    }

    public static String date2String(Date date) {
        return format(DEFAULT_PATTERN).format(date);
    }

    public static String date2String2(Date date) {
        return format("yyyy-MM-dd").format(date);
    }

    /**
     * Days in the month of "2020-03" or "2020-3".
     */
    public static int getMonthLastDay(String yearMonth) {
        String[] parts = yearMonth.split("-");
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Day that lies the given minutes back (sensor start date).
     */
    public static String getFrontTime(int minutes) {
        return millis2String(System.currentTimeMillis() - minutes * 60000L, "yyyy-MM-dd");
    }

    public static String getFrontTimeSave(int minutes) {
        return millis2String(System.currentTimeMillis() - minutes * 60000L, DEFAULT_PATTERN);
    }
}
