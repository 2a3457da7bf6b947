package xin.yue.ailslet.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers on a plain Gson (field names as written).
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String getJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Bad or non-array text gives an empty list (the callbacks may hand over a faultstring).
     */
    public static <T> ArrayList<T> jsonToArrayList(String json, Type type) {
        try {
            List<T> list = gson.fromJson(json, type);
            if (list != null) {
                return new ArrayList<>(list);
            }
        } catch (Exception e) {
            // not a JSON array
        }
        return new ArrayList<>();
    }

    /**
     * Null when the text does not parse.
     */
    public static <T> T getModel(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
