/*
 * Checks that, after initData, the default profile store gives each schedule entry a timeAsSeconds
 * that matches its time string.
 */
package com.pelnevio.core.utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalProfileTest {
    @Test
    public void defaultEntriesGiveTheirTimeOfDayInSeconds() throws Exception {
        LocalProfile.initData();
        JSONObject profile = LocalProfile.createProfileStore().getJSONObject("store").getJSONObject(LocalProfile.LOCAL_PROFILE);
        for (String key : new String[]{"carbratio", "sens", "basal", "target_low", "target_high"}) {
            JSONObject entry = profile.getJSONArray(key).getJSONObject(0);
            String[] hm = entry.getString("time").split(":");
            // hh:mm must become hh × 3600 + mm × 60, so 00:30 must carry 1800. Only the first
            // entry of each of the five schedules is checked, and the key serves as the failure
            // message.
            assertEquals(key, Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L, entry.getLong("timeAsSeconds"));
        }
    }
}
