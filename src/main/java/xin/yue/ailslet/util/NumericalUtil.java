package xin.yue.ailslet.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import xin.yue.ailslet.bean.ItemAddBean;

/**
 * Value lists of the pickers. Pickers join "time-value" with '-', so no entry holds a '-'.
 */
public class NumericalUtil {

    /**
     * from..to (in hundredths) every step hundredths, with the given decimals.
     */
    private static List<String> range(int from, int to, int step, int decimals) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i += step) {
            list.add(String.format(Locale.US, "%." + decimals + "f", i / 100.0));
        }
        return list;
    }

    /**
     * Half hours "00:00".."23:30" (the basal table keys).
     */
    public static List<String> getTime() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 48; i++) {
            list.add(String.format(Locale.US, "%02d:%02d", i / 2, i % 2 * 30));
        }
        return list;
    }

    /** Target glucose, mmol/L. */
    public static List<String> getXuetang() {
        return range(300, 2000, 10, 1);
    }

    /** Finger-stick glucose, mmol/L. */
    public static List<String> getXuetang2() {
        return range(110, 3330, 10, 1);
    }

    /** Carb factor, g/U. */
    public static List<String> getCwater() {
        return range(100, 5000, 100, 0);
    }

    /** Glucose safety limit, mmol/L. */
    public static List<String> getPT_BM() {
        return range(300, 1000, 10, 1);
    }

    /** Pre-meal bounds, mmol/L. */
    public static List<String> getCanQian() {
        return range(300, 1500, 10, 1);
    }

    /** Maximum basal rate, U/h. */
    public static List<String> getMaxbaseInfusion() {
        return range(50, 1000, 50, 1);
    }

    /** Maximum bolus, U. */
    public static List<String> getMaximumInfusion() {
        return range(100, 3000, 100, 1);
    }

    /** Basal rate, U/h. */
    public static List<String> getInsulinBase() {
        return range(5, 500, 5, 2);
    }

    /** Insulin sensitivity, mmol/L per U. */
    public static List<String> getInsulinMinGan() {
        return range(50, 1000, 10, 1);
    }

    /** True when a set basal row (one not left at "请选择") is above the given maximum basal rate. */
    public static boolean anyBasalAbove(List<ItemAddBean> basalRows, String maximum) {
        for (ItemAddBean row : basalRows) {
            if (!row.getValue().equals("请选择") && Float.parseFloat(row.getValue()) > Float.parseFloat(maximum)) {
                return true;
            }
        }
        return false;
    }
}
