package com.pelnevio.core.defs;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.data.DetailedBolusInfo;
import com.pelnevio.core.data.PumpEnactResult;
import com.pelnevio.core.db.ExtendedBolus;
import com.pelnevio.core.db.TemporaryBasal;
import com.pelnevio.core.interfaces.PumpInterface;
import com.pelnevio.core.treatments.TreatmentsPlugin;
import com.pelnevio.core.utils.DateUtil;

import java.util.List;

/**
 * The core's pump: it drives no hardware and only records boluses, temp basals and extended
 * boluses, which insulin on board is computed from. The real pump is driven by the app.
 */
public class VirtualPumpPlugin implements PumpInterface {
    private static final VirtualPumpPlugin plugin = new VirtualPumpPlugin();

    public static VirtualPumpPlugin getPlugin() {
        return plugin;
    }

    @Override
    public PumpEnactResult deliverTreatment(DetailedBolusInfo detailedBolusInfo) {
        try {
            TreatmentsPlugin.getPlugin().addToHistoryTreatment(detailedBolusInfo);
            return new PumpEnactResult(true, "OK");
        } catch (RuntimeException e) {
            return new PumpEnactResult(false, e.getMessage());
        }
    }

    /** The temp basal running at time, or null. */
    public synchronized TemporaryBasal getTempBasalAt(long time) {
        List<TemporaryBasal> list = ApsCore.getDbHelper().getTemporaryBasalsDataFromTime(time - 24 * 3600_000L, time);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).end() > time) return list.get(i);
        }
        return null;
    }

    /** Ends the running temp basal, then starts the new one now. */
    @Override
    public synchronized PumpEnactResult setTempBasalAbsolute(double rate, int durationInMinutes) {
        cancelTempBasal();
        ApsCore.getDbHelper().createOrUpdate(new TemporaryBasal(DateUtil.now(), rate, durationInMinutes));
        return new PumpEnactResult(true, "OK");
    }

    public synchronized void cancelTempBasal() {
        TemporaryBasal running = getTempBasalAt(DateUtil.now());
        if (running != null) {
            running.cutEndTo(DateUtil.now());
            ApsCore.getDbHelper().createOrUpdate(running);
        }
    }

    /**
     * Records an extended bolus: insulin is the rate in U/h (as LocalProfile documents it), run
     * for min minutes. The loop pauses while it runs; ApsUtil clears the flag when it has ended.
     */
    public void setExtendedBolus(double insulin, int min) {
        ApsCore.getDbHelper().createOrUpdate(new ExtendedBolus(DateUtil.now(), insulin, min));
        ApsCore.isStopCircleByExtendBolus = true;
    }
}
