package xin.yue.ailslet.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import xin.yue.ailslet.application.AILsletApp;
import xin.yue.ailslet.bean.UserDataBean;

/**
 * Key-value store of the app (SharedPreferences "mmk"); the user data is Gson JSON kept per
 * account under "userdata_" + key.
 */
public class MMKUtils {
    public static final String account = "account";
    public static final String COOKIE = "cookie";
    public static final String ISGUIDE = "is_guide";
    public static final String ISKNOW = "is_know";
    private static final String FOOD_NOTES = "food_notes";
    private static final String USERDATA = "userdata_";

    /** Account whose user data is read and written; "" before login copies it. */
    public static String userdata_key = "";

    private static SharedPreferences sp() {
        return AILsletApp.getAppContext().getSharedPreferences("mmk", Context.MODE_PRIVATE);
    }

    /**
     * A service restarted alone has userdata_key "": the stored account stands in for it.
     */
    private static String userKey() {
        return userdata_key.equals("") ? getString(account) : userdata_key;
    }

    /**
     * A fresh copy on each call; null when nobody is logged in or nothing is stored.
     */
    public static UserDataBean getUserdata() {
        String key = userKey();
        if (key.equals("")) {
            return null;
        }
        return GsonUtil.getModel(sp().getString(USERDATA + key, null), UserDataBean.class);
    }

    public static void setUserData(UserDataBean userDataBean) {
        String key = USERDATA + userKey();
        if (userDataBean == null) {
            sp().edit().remove(key).apply();
        } else {
            sp().edit().putString(key, GsonUtil.getJson(userDataBean)).apply();
        }
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public static List<String> getFoodNotes() {
        String json = sp().getString(FOOD_NOTES, null);
        return json == null ? null : GsonUtil.<String>jsonToArrayList(json, new TypeToken<List<String>>() {
        }.getType());
    }

    public static void setFoodNotes(List<String> notes) {
        sp().edit().putString(FOOD_NOTES, GsonUtil.getJson(notes)).apply();
    }
}
