/*
 * Keeps glucose readings, the time of the newest reading and a pump flag in the private
 * preferences file "sp". Each key ends with the phone, so accounts on one device stay apart.
 * Readings are stored as whatever JSON text the caller passes to setBloodData and read back
 * through Gson as GlucoseData, so the caller must write a JSON array of that shape. Writes use
 * apply and finish asynchronously.
 */
package xin.yue.ailslet.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import xin.yue.ailslet.application.AILsletApp;
import xin.yue.ailslet.bean.bubble.GlucoseData;

/**
 * Per-phone glucose cache and pump flags (SharedPreferences "sp").
 */
public class SPUtils {
    private static final String BLOOD_DATA = "blood_data_";
    private static final String BLOOD_DATA_TIME = "blood_data_time_";
    private static final String PUMP_LIMIT = "pump_limit_";

    private static SharedPreferences sp() {
        return AILsletApp.getAppContext().getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    /**
     * Stored readings, oldest first; a new, modifiable list (empty when none).
     */
    public static List<GlucoseData> getBloodData(String phone) {
        return GsonUtil.jsonToArrayList(sp().getString(BLOOD_DATA + phone, "[]"), new TypeToken<List<GlucoseData>>() {
        }.getType());
    }

    public static void setBloodData(String phone, String json) {
        sp().edit().putString(BLOOD_DATA + phone, json).apply();
    }

    /**
     * Millis of the newest reading, -1 when none.
     */
    public static long getBloodDataLastTime(String phone) {
        // -1 is returned for an absent key, so callers can tell "never stored" apart from any real
        // epoch time.
        return sp().getLong(BLOOD_DATA_TIME + phone, -1);
    }

    public static void setBloodDataLastTime(String phone, long time) {
        sp().edit().putLong(BLOOD_DATA_TIME + phone, time).apply();
    }

    public static boolean getPumpLimit(String phone) {
        return sp().getBoolean(PUMP_LIMIT + phone, false);
    }

    /**
     * Reads return false until this stores true for the same phone.
     */
    public static void setPumpLimit(String phone, boolean sent) {
        sp().edit().putBoolean(PUMP_LIMIT + phone, sent).apply();
    }
}
