package xin.yue.ailslet.util;

import java.util.Locale;

public class CommonUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * One decimal with a dot (the text is parsed again).
     */
    public static String format1(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    public static String format2(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * A non-negative decimal such as "2", "0.5" or "3.".
     */
    public static boolean isNumber(String s) {
        return !isEmpty(s) && s.matches("\\d+(\\.\\d*)?|\\.\\d+");
    }

    public static long getTimeTemp(String time) {
        return TimeUtils.string2Millis(time);
    }
}
