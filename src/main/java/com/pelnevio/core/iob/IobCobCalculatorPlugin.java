package com.pelnevio.core.iob;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.data.DetailedBolusInfo;
import com.pelnevio.core.data.IobTotal;
import com.pelnevio.core.data.Profile;
import com.pelnevio.core.db.DatabaseHelper;
import com.pelnevio.core.db.ExtendedBolus;
import com.pelnevio.core.db.TemporaryBasal;
import com.pelnevio.core.events.EventNewBG;
import com.pelnevio.core.iob.event.EventAutosensCalculationFinished;
import com.pelnevio.core.iob.event.EventAutosensCalculationFinishedAMA;
import com.pelnevio.core.utils.LocalProfile;
import com.pelnevio.core.utils.Loggs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Insulin and carbs on board from the stored treatments.
 * IOB: every dose (a bolus; each 5-minute part of an extended bolus; each 5-minute part of a temp
 * basal's difference from the scheduled basal, which may be negative) still has 1 − 3x² + 2x³ of
 * itself on board, x being its age as a fraction of the DIA; after the DIA nothing is left.
 * COB: every carbs entry is absorbed evenly over CARB_ABSORPTION_HOURS from its time.
 * A new reading gets both computed for its time, then the finished event of the loop's variant.
 */
public class IobCobCalculatorPlugin {
    public static final long STEP_MS = 5 * 60_000L;
    public static final double CARB_ABSORPTION_HOURS = 3;
    private static final long HOUR_MS = 3600_000L;
    private static final IobCobCalculatorPlugin plugin = new IobCobCalculatorPlugin();

    public static IobCobCalculatorPlugin getPlugin() {
        return plugin;
    }

    @Subscribe
    public void onNewBG(EventNewBG ev) {
        Profile profile = LocalProfile.getDefaultProfile();
        if (profile != null) {
            long time = ev.bgReading.date;
            Loggs.e("IobCobCalculator", "iob=" + calculateIobArray(profile, time, 0)[0].iob + " cob=" + getCob(time));
        }
        EventBus.getDefault().post(ApsCore.isSmb() ? new EventAutosensCalculationFinished(ev) : new EventAutosensCalculationFinishedAMA(ev));
    }

    /** Doses {time, U} given up to `to` that may still act at `to`. */
    private List<double[]> doses(Profile profile, long to) {
        DatabaseHelper db = ApsCore.getDbHelper();
        long from = to - (long) (profile.getDia() * HOUR_MS);
        List<double[]> doses = new ArrayList<>();
        for (DetailedBolusInfo t : db.getTreatmentsDataFromTime(from, to)) {
            if (t.insulin > 0) doses.add(new double[]{t.date, t.insulin});
        }
        for (TemporaryBasal tb : db.getTemporaryBasalsDataFromTime(from - 24 * HOUR_MS, to)) {
            for (long c = tb.date; c < Math.min(tb.end(), to); c += STEP_MS) {
                double hours = Math.min(STEP_MS, Math.min(tb.end(), to) - c) / (double) HOUR_MS;
                doses.add(new double[]{c, (tb.absoluteRate - profile.getBasal(c)) * hours});
            }
        }
        for (ExtendedBolus eb : db.getExtendedBolusDataFromTime(from - 24 * HOUR_MS, to, true)) {
            for (long c = eb.date; c < Math.min(eb.end(), to); c += STEP_MS) {
                doses.add(new double[]{c, eb.insulin * Math.min(STEP_MS, Math.min(eb.end(), to) - c) / HOUR_MS});
            }
        }
        return doses;
    }

    /** IOB at from, from + 5 min, … (steps more points) of the insulin given up to from. */
    public IobTotal[] calculateIobArray(Profile profile, long from, int steps) {
        List<double[]> doses = doses(profile, from);
        double diaMs = profile.getDia() * HOUR_MS;
        IobTotal[] array = new IobTotal[steps + 1];
        for (int i = 0; i <= steps; i++) {
            IobTotal total = new IobTotal(from + i * STEP_MS);
            for (double[] d : doses) {
                double x = (total.time - d[0]) / diaMs;
                if (x >= 0 && x < 1) total.iob += d[1] * (1 - 3 * x * x + 2 * x * x * x);
            }
            array[i] = total;
        }
        return array;
    }

    private static List<DetailedBolusInfo> carbs(long from, long to) {
        List<DetailedBolusInfo> list = new ArrayList<>();
        for (DetailedBolusInfo t : ApsCore.getDbHelper().getTreatmentsDataFromTime(from, to)) {
            if (t.carbs > 0) list.add(t);
        }
        return list;
    }

    /** Grams of the given entries absorbed by time. */
    private static double absorbedBy(List<DetailedBolusInfo> carbs, long time) {
        double sum = 0;
        for (DetailedBolusInfo t : carbs) {
            if (t.date <= time) sum += t.carbs * Math.min(1, (time - t.date) / (CARB_ABSORPTION_HOURS * HOUR_MS));
        }
        return sum;
    }

    /** Carbs on board (g) at time. */
    public double getCob(long time) {
        List<DetailedBolusInfo> list = carbs(time - (long) (CARB_ABSORPTION_HOURS * HOUR_MS), time);
        double eaten = 0;
        for (DetailedBolusInfo t : list) eaten += t.carbs;
        return eaten - absorbedBy(list, time);
    }

    /** Grams absorbed between from and from + i·5 min, for i = 0..steps, entries later than from included. */
    public double[] carbsAbsorbedArray(long from, int steps) {
        List<DetailedBolusInfo> list = carbs(from - (long) (CARB_ABSORPTION_HOURS * HOUR_MS), from + steps * STEP_MS);
        double start = absorbedBy(list, from);
        double[] array = new double[steps + 1];
        for (int i = 0; i <= steps; i++) array[i] = absorbedBy(list, from + i * STEP_MS) - start;
        return array;
    }
}
