/*
 * Both writes go straight to ApsCore's database helper with no checks of their own, through one
 * shared instance; CarbsGenerator calls addToHistoryTreatment once for each carb part.
 */
package com.pelnevio.core.treatments;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.data.DetailedBolusInfo;
import com.pelnevio.core.db.TempTarget;

/** The treatment history (boluses, carbs, temp targets) in the core database. */
public class TreatmentsPlugin {
    private static final TreatmentsPlugin plugin = new TreatmentsPlugin();

    public static TreatmentsPlugin getPlugin() {
        return plugin;
    }

    public void addToHistoryTempTarget(TempTarget tempTarget) {
        ApsCore.getDbHelper().createOrUpdate(tempTarget);
    }

    public void addToHistoryTreatment(DetailedBolusInfo detailedBolusInfo) {
        ApsCore.getDbHelper().create(detailedBolusInfo);
    }
}
