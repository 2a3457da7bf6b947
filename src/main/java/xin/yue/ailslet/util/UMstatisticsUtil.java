// Stand-in for the analytics SDK (not available): records each call in the log only.
package xin.yue.ailslet.util;

import android.util.Log;

/**
 * Each method writes a single info line to the Android log under TAG, and nothing else happens.
 */
public class UMstatisticsUtil {
    private static final String TAG = "UMstatistics";

    /**
     * The user id is logged as passed; null prints as "null".
     */
    public static void SignIn(String userId) {
        Log.i(TAG, "signIn " + userId);
    }

    public static void SignOff() {
        Log.i(TAG, "signOff");
    }

    public static void onEventBottomTab(int position) {
        Log.i(TAG, "bottom_tab " + position);
    }

    public static void onEventFood(int type) {
        Log.i(TAG, "food " + type);
    }

    /**
     * The three onEvent methods that take an event id log the same "id desc" line, so entries are
     * told apart only by the id.
     */
    public static void onEventInfusion(String eventId, String desc) {
        Log.i(TAG, eventId + " " + desc);
    }

    public static void onEventMine(String eventId, String desc) {
        Log.i(TAG, eventId + " " + desc);
    }

    public static void onEventData(String eventId, String desc) {
        Log.i(TAG, eventId + " " + desc);
    }
}
