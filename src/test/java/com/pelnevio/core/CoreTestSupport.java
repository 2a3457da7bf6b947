/*
 * Puts the shared core into a known state and builds glucose readings for the core tests. setUp
 * must run before each test, because it writes static ApsCore and LocalProfile settings that
 * individual tests then change.
 */
package com.pelnevio.core;

import com.pelnevio.core.db.BgReading;
import com.pelnevio.core.utils.LocalProfile;

import org.robolectric.RuntimeEnvironment;

/** A fresh core with a flat mmol profile: ISF 2 (36 mg/dl/U), carb ratio 10, basal 1 U/h, target 5–7 (90–126), DIA 5 h. */
public class CoreTestSupport {
    public static void setUp() {
        new ApsCore(RuntimeEnvironment.getApplication());
        ApsCore.startPlugin(false);
        ApsCore.isStopCircleByExtendBolus = false;
        LocalProfile.isSMB = false;
        LocalProfile.isBindingPump = true;
        LocalProfile.max_iob = "5";
        LocalProfile.max_basal = "5";
        LocalProfile.setIsf(entry(2));
        LocalProfile.setIC(entry(10));
        LocalProfile.setBasal(entry(1));
        LocalProfile.setTargetLow(entry(5));
        LocalProfile.setTargetHigh(entry(7));
    }

    /**
     * Builds a one-entry schedule that starts at midnight, so the value holds all day. Because the
     * double is concatenated, entry(2) writes a value of 2.0.
     */
    private static String entry(double value) {
        return "[{\"time\":\"00:00\",\"timeAsSeconds\":0,\"value\":" + value + "}]";
    }

    /**
     * Raw is set to the same mg/dl as value, and the trend is always Flat.
     */
    public static BgReading reading(long date, double mgdl) {
        BgReading bg = new BgReading();
        bg.date = date;
        bg.value = mgdl;
        bg.raw = mgdl;
        bg.direction = "Flat";
        return bg;
    }
}
