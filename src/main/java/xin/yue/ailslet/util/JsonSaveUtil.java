package xin.yue.ailslet.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import xin.yue.ailslet.bean.UserDataBean;

/**
 * Turns the user record of the login and info replies into a UserDataBean. The caller stores it.
 */
public class JsonSaveUtil {
    /** Kept on the phone only: taken from the stored user when the reply lacks them. */
    private static final String[] LOCAL_KEYS = {"phone", "unit", "device1", "device2", "device3",
            "infusionCoverList", "eatfront", "InfusionTime", "alarmBean", "adjustBean"};

    /**
     * @param phone the account on login, null on a later fetch
     * @return null when the body does not parse
     */
    public static UserDataBean saveUserInfoJson(String phone, String json) {
        try {
            Object body = new JSONTokener(json).nextValue();
            JSONObject user = body instanceof JSONArray ? ((JSONArray) body).getJSONObject(0) : (JSONObject) body;
            if (phone != null) {
                // login: the account is the key of the user data and what a restart goes on with
                MMKUtils.putString(MMKUtils.account, phone);
                MMKUtils.userdata_key = phone;
            }
            UserDataBean stored = MMKUtils.getUserdata();
            if (stored != null) {
                JSONObject local = new JSONObject(GsonUtil.getJson(stored));
                for (String key : LOCAL_KEYS) {
                    if (!user.has(key) && local.has(key)) {
                        user.put(key, local.get(key));
                    }
                }
            }
            if (phone != null && user.optString("phone").isEmpty()) {
                user.put("phone", phone);
            }
            if (!user.has("nickname") && user.has("name")) {
                user.put("nickname", user.get("name"));
            }
            // modeconf is uploaded as JSON text, healthinfo is held as text
            Object modeconf = user.opt("modeconf");
            if (modeconf instanceof String) {
                user.put("modeconf", ((String) modeconf).isEmpty() ? JSONObject.NULL : new JSONObject((String) modeconf));
            }
            Object healthinfo = user.opt("healthinfo");
            if (healthinfo instanceof JSONObject || healthinfo instanceof JSONArray) {
                user.put("healthinfo", healthinfo.toString());
            }
            for (String key : new String[]{"modestate", "modekind"}) {
                Object value = user.opt(key);
                if (value instanceof String) {
                    user.put(key, ((String) value).matches("-?\\d+") ? Integer.parseInt((String) value) : 0);
                }
            }
            return GsonUtil.getModel(user.toString(), UserDataBean.class);
        } catch (Exception e) {
            return null;
        }
    }
}
