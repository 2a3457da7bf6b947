package com.pelnevio.core.data;

import com.pelnevio.core.utils.SafeParse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * A therapy profile: DIA (h) and day schedules of carb ratio (g/U), ISF (units per U), basal
 * (U/h) and targets. Each schedule entry starts at its "time" of day ("HH:mm", or "HH") and
 * holds until the next; before the first entry the last one of the day before holds.
 * "timeAsSeconds" is not used: ApsUtil fills it with epoch ms.
 */
public class Profile {
    public static final double MGDL_PER_MMOL = 18.0;
    private final String units;
    private final double dia;
    private final List<double[]> ic, isf, basal, targetLow, targetHigh;

    public Profile(JSONObject json, String units) {
        String u = json.optString("units", units == null ? "mmol" : units);
        this.units = u.toLowerCase().startsWith("mmol") ? "mmol" : "mg/dl";
        dia = json.optDouble("dia", 5d);
        ic = schedule(json.optJSONArray("carbratio"));
        isf = schedule(json.optJSONArray("sens"));
        basal = schedule(json.optJSONArray("basal"));
        targetLow = schedule(json.optJSONArray("target_low"));
        targetHigh = schedule(json.optJSONArray("target_high"));
    }

    /** Entries as {second of day, value}, sorted. */
    private static List<double[]> schedule(JSONArray array) {
        List<double[]> list = new ArrayList<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) continue;
            String[] hm = o.optString("time", "").split(":");
            int sec = 0;
            for (int k = 0; k < hm.length && k < 2; k++) {
                sec += SafeParse.stringToDouble(hm[k]).intValue() * (k == 0 ? 3600 : 60);
            }
            list.add(new double[]{sec, o.optDouble("value", 0)});
        }
        Collections.sort(list, (a, b) -> Double.compare(a[0], b[0]));
        return list;
    }

    private static double valueAt(List<double[]> list, long time) {
        if (list.isEmpty()) return 0;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int sec = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
        double value = list.get(list.size() - 1)[1];
        for (double[] e : list) {
            if (e[0] <= sec) value = e[1];
        }
        return value;
    }

    public static double toMgdl(double value, String units) {
        return "mmol".equals(units) ? value * MGDL_PER_MMOL : value;
    }

    public String getUnits() {
        return units;
    }

    public double getDia() {
        return dia;
    }

    public double getTargetLow() {
        return getTargetLow(System.currentTimeMillis());
    }

    public double getTargetHigh() {
        return getTargetHigh(System.currentTimeMillis());
    }

    public double getTargetLow(long time) {
        return valueAt(targetLow, time);
    }

    public double getTargetHigh(long time) {
        return valueAt(targetHigh, time);
    }

    public double getIc(long time) {
        return valueAt(ic, time);
    }

    public double getIsf(long time) {
        return valueAt(isf, time);
    }

    public double getBasal(long time) {
        return valueAt(basal, time);
    }
}
