package com.pelnevio.core.loop;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.ConfigBuilder.ConfigBuilderPlugin;
import com.pelnevio.core.MA.BgReadingTrendDataEvent;
import com.pelnevio.core.MA.EventOpenAPSUpdateGui;
import com.pelnevio.core.MA.InsulinTrendDataEvent;
import com.pelnevio.core.data.DetailedBolusInfo;
import com.pelnevio.core.data.IobTotal;
import com.pelnevio.core.data.Profile;
import com.pelnevio.core.db.BgReading;
import com.pelnevio.core.db.DatabaseHelper;
import com.pelnevio.core.db.TempTarget;
import com.pelnevio.core.defs.VirtualPumpPlugin;
import com.pelnevio.core.iob.IobCobCalculatorPlugin;
import com.pelnevio.core.queue.Callback;
import com.pelnevio.core.utils.DateUtil;
import com.pelnevio.core.utils.IobUtil;
import com.pelnevio.core.utils.LocalProfile;
import com.pelnevio.core.utils.Loggs;
import com.pelnevio.core.utils.RoundOther;
import com.pelnevio.core.utils.SafeParse;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * One loop cycle. From the newest reading and its change per 5 minutes, the profile now (targets,
 * or a running temp target; ISF; carb ratio; basal) and insulin and carbs on board, it forecasts
 * glucose for 3 hours in 5-minute steps:
 * - IOB curve: bg + trend − ISF × (insulin on board now − insulin on board then); the trend is the
 *   last change carried on for 30 minutes, fading out step by step;
 * - COB curve: the IOB curve + ISF / carb ratio × grams absorbed from now till then.
 * The eventual glucose is the COB curve's last point (the IOB curve's when there are no carbs).
 * It then sets a 30-minute temp basal:
 * - reading or eventual glucose below the low target: 0 U/h;
 * - eventual above the high target: basal + the insulin that brings it to the middle of the
 *   target range ((eventual − middle) / ISF, no more than max_iob − IOB) given over 30 minutes;
 * - otherwise basal, lowered when the eventual glucose is below the middle.
 * The rate stays within max_basal; an unset (0) max_basal or max_iob allows nothing above basal.
 * SMB variant (LocalProfile.isSMB): half of a positive need, rounded down to 0.05 U, is given at
 * once as a small bolus and only the rest through the temp basal.
 * A rate equal to the basal cancels a running temp basal (duration 0) or changes nothing (-1).
 */
public class LoopPlugin {
    private static final String TAG = "LoopPlugin";
    private static final int STEPS = 36;
    private static final int DURATION = 30;
    private static final LoopPlugin plugin = new LoopPlugin();

    public static LoopPlugin getPlugin() {
        return plugin;
    }

    public synchronized void invoke(String initiator, boolean allowNotification) {
        Loggs.e(TAG, "invoke " + initiator);
        if (!ApsCore.isLoopEnabled() || ApsCore.isStopCircleByExtendBolus) return;
        BgReading bg = DatabaseHelper.actualBg();
        Profile profile = LocalProfile.getDefaultProfile();
        if (bg == null || profile == null) return;
        long now = DateUtil.now();
        String units = profile.getUnits();
        double isf = Profile.toMgdl(profile.getIsf(now), units);
        double ic = profile.getIc(now);
        double basal = profile.getBasal(now);
        double low = Profile.toMgdl(profile.getTargetLow(now), units);
        double high = Profile.toMgdl(profile.getTargetHigh(now), units);
        TempTarget tt = ApsCore.getDbHelper().getTempTargetAt(now);
        if (tt != null) {
            low = tt.low;
            high = tt.high;
        }
        if (isf <= 0 || low <= 0 || high < low) {
            Loggs.e(TAG, "profile incomplete");
            return;
        }

        IobCobCalculatorPlugin calc = IobCobCalculatorPlugin.getPlugin();
        IobTotal[] iobArray = calc.calculateIobArray(profile, now, STEPS);
        double[] absorbed = calc.carbsAbsorbedArray(now, STEPS);
        double csf = ic > 0 ? isf / ic : 0;
        double delta = delta(bg);
        boolean withCarbs = calc.getCob(now) > 0 || absorbed[STEPS] > 0;
        ArrayList<BgReading> forecast = new ArrayList<>();
        double trend = 0;
        double eventual = bg.value;
        for (int i = 1; i <= STEPS; i++) {
            if (i <= 6) trend += delta * (7 - i) / 6;
            double iobBg = bg.value + trend - isf * (iobArray[0].iob - iobArray[i].iob);
            eventual = iobBg + csf * absorbed[i];
            forecast.add(point(iobArray[i].time, iobBg, false));
            if (withCarbs) forecast.add(point(iobArray[i].time, eventual, true));
        }

        double iob = iobArray[0].iob;
        double middle = (low + high) / 2;
        double smb = 0;
        double rate;
        if (bg.value < low || eventual < low) {
            rate = 0;
        } else {
            double insulinReq = (eventual - middle) / isf;
            if (eventual <= high) insulinReq = Math.min(insulinReq, 0);
            else insulinReq = Math.min(insulinReq, Math.max(0, SafeParse.stringToDouble(LocalProfile.max_iob) - iob));
            if (LocalProfile.isSMB && insulinReq > 0) {
                smb = Math.floor(insulinReq / 2 * 20 + 1e-9) / 20;
                insulinReq -= smb;
            }
            rate = Math.max(0, basal + insulinReq * 60 / DURATION);
        }
        double maxBasal = SafeParse.stringToDouble(LocalProfile.max_basal);
        rate = RoundOther.INSTANCE.roundTo(Math.min(rate, maxBasal > 0 ? maxBasal : basal), 0.01);
        Loggs.e(TAG, "bg=" + bg.value + " delta=" + delta + " iob=" + iob + " eventual=" + eventual + " rate=" + rate + " smb=" + smb);

        VirtualPumpPlugin pump = VirtualPumpPlugin.getPlugin();
        int duration = DURATION;
        if (Math.abs(rate - basal) < 0.01) {
            duration = pump.getTempBasalAt(now) != null ? 0 : -1;
            if (duration == 0 && LocalProfile.isBindingPump) pump.cancelTempBasal();
        } else if (LocalProfile.isBindingPump) {
            pump.setTempBasalAbsolute(rate, DURATION);
        }
        if (smb > 0 && LocalProfile.isBindingPump) bolus(smb, now);
        EventBus.getDefault().post(new EventOpenAPSUpdateGui(rate, duration));
        EventBus.getDefault().post(new BgReadingTrendDataEvent(forecast));
        EventBus.getDefault().post(new InsulinTrendDataEvent(IobUtil.dealWithIobArray(iobArray)));
    }

    /** Change per 5 minutes against the newest reading 2.5 to 15 minutes older, else 0. */
    private static double delta(BgReading bg) {
        List<BgReading> recent = ApsCore.getDbHelper().getBgReadingsDataFromTime(bg.date - 15 * 60_000L, false);
        for (BgReading prev : recent) {
            if (prev.date <= bg.date - 150_000L) {
                return (bg.value - prev.value) * IobCobCalculatorPlugin.STEP_MS / (bg.date - prev.date);
            }
        }
        return 0;
    }

    private static BgReading point(long date, double value, boolean cob) {
        BgReading p = new BgReading();
        p.date = date;
        p.value = value;
        p.isIOBPrediction = !cob;
        p.isCOBPrediction = cob;
        return p;
    }

    private static void bolus(double insulin, long now) {
        DetailedBolusInfo info = new DetailedBolusInfo();
        info.eventType = "Correction Bolus";
        info.insulin = insulin;
        info.context = ApsCore.mContext;
        info.source = 3;
        info.notes = "SMB";
        info.date = now;
        info.isSMB = true;
        ConfigBuilderPlugin.getPlugin().getCommandQueue().bolus(info, new Callback() {
            @Override
            public void run() {
                if (!result.success) Loggs.e(TAG, "SMB failed: " + result.comment);
            }
        });
    }
}
