package com.pelnevio.core.treatments;

import com.pelnevio.core.data.DetailedBolusInfo;
import com.pelnevio.core.event.AddCobEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Stores carbs eaten at time. With a duration (hours) above 0 they are spread evenly over it, one
 * part every 15 minutes from time on. Then the loop is asked to run again.
 */
public class CarbsGenerator {
    private static final long PART_MS = 15 * 60_000L;

    public static void generateCarbs(int carbs, long time, int durationHours, String notes) {
        int parts = durationHours > 0 ? durationHours * 4 : 1;
        for (int i = 0; i < parts; i++) {
            DetailedBolusInfo info = new DetailedBolusInfo();
            info.eventType = "Carb Correction";
            info.carbs = (double) carbs / parts;
            info.date = time + i * PART_MS;
            info.notes = notes;
            TreatmentsPlugin.getPlugin().addToHistoryTreatment(info);
        }
        EventBus.getDefault().post(new AddCobEvent());
    }
}
