/*
 * Keeps one local insulin profile in static state and builds profile-store JSON from it. The
 * setters parse JSON-array strings for carb ratio, sensitivity, basal and targets into static
 * arrays and into the shared profileJson. initData instead fills only the static arrays, with
 * single-entry defaults timed around the current clock. getProfileStoreJson wraps profileJson,
 * while createProfileStore wraps the static arrays. getDefaultProfile parses the former into a
 * Profile cached in the public profile field, and the bolus methods send insulin requests to the
 * pump plugin or command queue.
 */
package com.pelnevio.core.utils;

import android.text.format.DateFormat;
import android.util.Log;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.ConfigBuilder.ConfigBuilderPlugin;
import com.pelnevio.core.R;
import com.pelnevio.core.data.DetailedBolusInfo;
import com.pelnevio.core.data.Profile;
import com.pelnevio.core.defs.VirtualPumpPlugin;
import com.pelnevio.core.interfaces.Constraint;
import com.pelnevio.core.queue.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

public class LocalProfile {
    private static LocalProfile localProfile = null;
    /**
     * The first call also replaces profileJson with a new empty object, which discards anything
     * the setters stored before it.
     */
    public static LocalProfile getInstance() {
        if (localProfile == null) {
            localProfile = new LocalProfile();
            profileJson = new JSONObject();
        }
        return localProfile;
    }
    public static final String LOCAL_PROFILE = "LocalProfile";
    /**
     * Written into profiles as "dia"; initData resets it to 5.
     */
    private static Double dia = 5d;
    private static JSONObject profileJson = new JSONObject();
    private static JSONObject profileStoreJson = new JSONObject();
    private static JSONObject store = new JSONObject();
    /**
     * When true both store builders write "mg/dl" as units, otherwise "mmol"; initData sets it
     * false.
     */
    private static boolean mgdl;
    private static boolean mmol = true;
    private static boolean edited;
    private static String units = "mmol";
    /**
     * Cached result of the last successful getDefaultProfile parse, returned unchanged by
     * getProfile once set.
     */
    public static Profile profile = null;
    public static final double defaultDIA = 5.0;
    private static final String DEFAULTARRAY_LOW = "[{\"time\":\"00:00\",\"timeAsSeconds\":0,\"value\":0}]";
    private static final String DEFAULTARRAY_HIGH = "[{\"time\":\"00:00\",\"timeAsSeconds\":0,\"value\":0}]";
    private static final String DEFAULTARRAY_BASAL = "[{\"time\":\"00:00\",\"timeAsSeconds\":0,\"value\":0}]";
    /**
     * Parsed arrays read by createProfileStore; they stay null until initData or the matching
     * setter runs.
     */
    private static JSONArray ic, isf, basal, targetLow, targetHigh;
    public static boolean isSMB = false;
    public static boolean isBindingPump = false;
    public static String max_iob ="0";
    public static String max_basal = "0";

    /**
     * Mutates and returns the same static objects on every call, so every caller shares one store
     * whose LOCAL_PROFILE entry is profileJson itself.
     */
    private static JSONObject getProfileStoreJson() {
        try {
            profileJson.put("dia", dia);
            profileJson.put("units", mgdl ? "mg/dl" : "mmol");
            store.put(LOCAL_PROFILE, profileJson);
            profileStoreJson.put("defaultProfile", LOCAL_PROFILE);
            profileStoreJson.put("store", store);
        } catch (Exception e) {
            Log.e("getProfileStore", e.getMessage());
        }
        return profileStoreJson;
    }

    public static Profile getDefaultProfile() {
        try {
            JSONObject profileStoreJson = getProfileStoreJson();
            String activeProfile = profileStoreJson.getString("defaultProfile");
            JSONObject store = profileStoreJson.getJSONObject("store");
            // The static store only ever receives the LOCAL_PROFILE key, so this branch runs
            // whenever the JSON calls succeed. The units check therefore never matches, and the
            // units passed to Profile are those kept from the previous parse, initially "mmol".
            if(store.has(activeProfile)) {
                if (store.has("units"))
                    units = store.getString("units");
                profile = new Profile(store.getJSONObject(activeProfile), units);
                // Keeps the units the parsed Profile reports, for use by the next parse.
                units = profile.getUnits();
            }

        } catch (JSONException e) {
            Log.e("Unhandled exception", e.getMessage());
        }
        // After a JSONException this is the previously cached profile, which may still be null.
        return profile;
    }

    /**
     * 获取当前profile
     * @return
     */
    public static Profile getProfile() {

        // Parses only on first use; later setter calls change the returned profile only after
        // getDefaultProfile runs again.
        if (profile == null)
            profile = LocalProfile.getDefaultProfile();
        return profile;
    }
    /**
     * 设置ic（carbratio）
     */
    public static void setIC(String ic_array){
        try {
            // Input that is not a valid JSON array throws before anything is assigned, so the old
            // array and profileJson entry stay as they were. The four setters below follow the
            // same pattern.
            ic = new JSONArray(ic_array);
            profileJson.put("carbratio", ic);

        } catch (Exception e) {

        }
    }
    /**
     * 设置isf（sens）
     */
    public static void setIsf(String isf_array){
        try {
            isf = new JSONArray(isf_array);
            profileJson.put("sens", isf);

        } catch (Exception e) {

        }
    }
    public static void setBasal(String basal_array){
        try {
            basal = new JSONArray(basal_array);
            profileJson.put("basal", basal);

        } catch (Exception e) {

        }
    }
    public static void setTargetLow(String targetLow_array){
        try {
            targetLow = new JSONArray(targetLow_array);
            profileJson.put("target_low", targetLow);

        } catch (Exception e) {

        }
    }
    public static void setTargetHigh(String targetHigh_array){
        try {
            targetHigh = new JSONArray(targetHigh_array);
            profileJson.put("target_high", targetHigh);

        } catch (Exception e) {

        }
    }

    /**
     * 胰岛素：延长大剂量
     * @param insulin unit:u/h
     * @param min   unit:min
     */
    public static void insulinExtendBolus(double insulin,int min){
        // No bolus constraint check is applied on this path, unlike insulin().
        VirtualPumpPlugin.getPlugin().setExtendedBolus(insulin,min);
    }

    public static void insulinTest(String insulin){
        //get target
        Profile profile = getDefaultProfile();
        // Needs a parsed profile, because a null result from getDefaultProfile makes this call
        // throw NullPointerException.
        String units = profile.getUnits();
        double bgtargetLow = Profile.toMgdl(profile.getTargetLow(), units);
        double bgtargetHigh = Profile.toMgdl(profile.getTargetHigh(), units);
        insulin(insulin, DateUtil.now(),"",bgtargetLow,bgtargetHigh);
    }
    /**
     * 胰岛素：校正大剂量
     * @param insulin string:单位
     */
    public static void insulin(String insulin, long lessNow, String notes,double bgtargetLow,double bgtargetHigh){
        // The parsed amount goes through ApsCore's bolus constraints, which can lower it, and only
        // a positive constrained amount is queued.
        Double mInsulinAfterConstraints = SafeParse.stringToDouble(insulin);

        // Check constraints
        Constraint<Double> insulinAfterConstraints = new Constraint<>(mInsulinAfterConstraints);
        insulinAfterConstraints = ApsCore.getConstraintChecker().applyBolusConstraints(insulinAfterConstraints);
        mInsulinAfterConstraints = insulinAfterConstraints.value();
        if (mInsulinAfterConstraints > 0) {
            final DetailedBolusInfo detailedBolusInfo = new DetailedBolusInfo();
            detailedBolusInfo.eventType  = "Correction Bolus";
            detailedBolusInfo.insulin = mInsulinAfterConstraints;
            detailedBolusInfo.context = ApsCore.mContext;
            detailedBolusInfo.source = 3;
            detailedBolusInfo.notes = ApsCore.gs(R.string.eatingsoon);
            detailedBolusInfo.date = lessNow;
            detailedBolusInfo.date = DateUtil.now();
            detailedBolusInfo.isSMB = false;
            detailedBolusInfo.isValid = true;
            // Delivery is asynchronous through the command queue; the callback only logs a
            // failure, so the caller gets no result back.
            ConfigBuilderPlugin.getPlugin().getCommandQueue().bolus(detailedBolusInfo, new Callback() {
                @Override
                public void run() {
                    if (!result.success) {
                        Log.e("LocalProfile","==" + ApsCore.gs(R.string.treatmentdeliveryerror));
                    }
                }
            });
        }
    }

    /**
     * Each default entry pairs an HH:mm string with the matching seconds since midnight: carb
     * ratio 50, sensitivity 0.2 and high target 200 start now, low target 100 starts 30 minutes
     * earlier and basal 1.0 an hour later. At 14:07, for example, the basal entry reads "15:07"
     * with 54420 seconds. Only the static arrays change, so getProfileStoreJson is unaffected.
     */
    public static void  initData(){
        long now = System.currentTimeMillis();
        long minuts30 = now - 30 * 60 * 1000;
        long hourLater = now + 60 * 60 * 1000;
        long xnowtimehigh = now;
        long xnowtimeic = now;
        long xnowtimeisf = now;
        String imnowtime = DateFormat.format("HH:mm", minuts30).toString();
        String nowtimehigh =  DateFormat.format("HH:mm", xnowtimehigh).toString();
        String basaltime =  DateFormat.format("HH:mm", hourLater).toString();
        String nowtimeic =  DateFormat.format("HH:mm", xnowtimeic).toString();
        String nowtimeisf =  DateFormat.format("HH:mm", xnowtimeisf).toString();
        // These locals shadow the class constants of the same name, so the constants are not read
        // here.
        String DEFAULTARRAY_IC = "[{\"time\":\""+nowtimeic+"\",\"timeAsSeconds\":"+secondsOfDay(xnowtimeic)+",\"value\":50}]";
        String DEFAULTARRAY_HIGH = "[{\"time\":\""+nowtimehigh+"\",\"timeAsSeconds\":"+secondsOfDay(xnowtimehigh)+",\"value\":200}]";
        String DEFAULTARRAY_LOW = "[{\"time\":\""+imnowtime+"\",\"timeAsSeconds\":"+secondsOfDay(minuts30)+",\"value\":100}]";
        String DEFAULTARRAY_BASAL = "[{\"time\":\""+basaltime+"\",\"timeAsSeconds\":"+secondsOfDay(hourLater)+",\"value\":1.0}]";
        String DEFAULTARRAY_ISF = "[{\"time\":\""+nowtimeisf+"\",\"timeAsSeconds\":"+secondsOfDay(xnowtimeisf)+",\"value\":0.2}]";
        mgdl = false;
        mmol = true;
        dia = 5d;
        try {
            ic = new JSONArray(DEFAULTARRAY_IC);
            isf = new JSONArray(DEFAULTARRAY_ISF);
            basal = new JSONArray(DEFAULTARRAY_BASAL);
            targetLow = new JSONArray(DEFAULTARRAY_LOW);
            targetHigh = new JSONArray(DEFAULTARRAY_HIGH);
        } catch (JSONException e) {

        }
        edited = false;
    }
    /** Seconds from midnight to the "HH:mm" local time of the given epoch ms. */
    private static long secondsOfDay(long millis) {
        // Uses the default time zone, as DateFormat.format does, so seconds agree with the HH:mm
        // string. Seconds are dropped: 08:30:45 gives 30600.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY) * 3600L + c.get(Calendar.MINUTE) * 60L;
    }
    /**
     * Builds new wrapper objects on each call, with the same layout as getProfileStoreJson, but
     * puts the static array objects in directly. An array still null leaves its key absent,
     * because org.json's put removes a key given a null value.
     */
    public static JSONObject createProfileStore() {
        JSONObject json = new JSONObject();
        JSONObject store = new JSONObject();
        JSONObject profile = new JSONObject();
        try {
            profile.put("dia", dia);
            profile.put("carbratio", ic);
            profile.put("sens", isf);
            profile.put("basal", basal);
            profile.put("target_low", targetLow);
            profile.put("target_high", targetHigh);
            profile.put("units", mgdl ? "mg/dl" : "mmol");
            store.put(LOCAL_PROFILE, profile);
            json.put("defaultProfile", LOCAL_PROFILE);
            json.put("store", store);
        } catch (JSONException e) {
            Log.e("Unhandled exception", e.getMessage());
        }
        return json;
    }

    /**
     * Returns the profile named by the "defaultProfile" key of the given profile store,
     * or the previously loaded profile if the store does not contain it.
     *
     * @param json the profileStore JSON object
     * @return the profile
     */
    public Profile getDefaultProfile(JSONObject json) {
        // Unlike the static overload this reads any caller-supplied store, so a store-level
        // "units" key can take effect. It writes the same static profile and units fields, which
        // changes what getProfile returns.
        try {
            String activeProfile = json.getString("defaultProfile");
            JSONObject store = json.getJSONObject("store");
            if(store.has(activeProfile)) {
                if (store.has("units"))
                    units = store.getString("units");
                profile = new Profile(store.getJSONObject(activeProfile), units);

                units = profile.getUnits();
            }
        } catch (JSONException e) {
            Log.e("Unhandled exception", e.getMessage());
        }
        return profile;
    }
}
