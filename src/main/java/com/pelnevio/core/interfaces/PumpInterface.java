/*
 * Pump operations the core calls: deliver a bolus or carbs entry, or set an absolute temp basal
 * rate.
 */
package com.pelnevio.core.interfaces;

import com.pelnevio.core.data.DetailedBolusInfo;
import com.pelnevio.core.data.PumpEnactResult;

public interface PumpInterface {
    PumpEnactResult deliverTreatment(DetailedBolusInfo detailedBolusInfo);

    PumpEnactResult setTempBasalAbsolute(double rate, int durationInMinutes);
}
