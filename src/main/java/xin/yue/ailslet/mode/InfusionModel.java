/*
 * Turns an infusion dose into core treatments and reports infusion state to the server.
 * insertAPSCoreIOB reads the default profile and active pump, records an eating-soon temporary
 * target, and queues a correction bolus on the pump command queue when the constrained dose is
 * positive. InfusionDone and InfusionSave each build an InterfaceMode with a null argument and
 * send one request through a StringErrorCallback. Only a successful save has an effect here: it
 * posts InfusionOkEvent on the default EventBus.
 */
package xin.yue.ailslet.mode;

import android.content.Context;
import android.util.Log;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.ConfigBuilder.ConfigBuilderPlugin;
import com.pelnevio.core.data.DetailedBolusInfo;
import com.pelnevio.core.data.Profile;
import com.pelnevio.core.db.TempTarget;
import com.pelnevio.core.interfaces.Constraint;
import com.pelnevio.core.interfaces.PumpInterface;
import com.pelnevio.core.queue.Callback;
import com.pelnevio.core.treatments.TreatmentsPlugin;
import com.pelnevio.core.utils.LocalProfile;
import com.pelnevio.core.utils.SP;
import com.pelnevio.core.utils.SafeParse;

import org.greenrobot.eventbus.EventBus;

import xin.yue.ailslet.R;
import xin.yue.ailslet.event.InfusionOkEvent;
import xin.yue.ailslet.okhttp.callback.StringErrorCallback;

public class InfusionModel {

    /**
     * Does nothing unless both a default profile and an active pump exist. Any exception along the
     * way is printed and swallowed, so callers cannot tell whether the target or the bolus was
     * recorded.
     */
    public static void insertAPSCoreIOB(Context context, String doseInsulin) {
        try {
            Profile profile = LocalProfile.getDefaultProfile();
            PumpInterface pumpInterface = ConfigBuilderPlugin.getPlugin().getActivePump();

            if (profile != null && pumpInterface != null) {

                double Target = 5.0;
                Double insulin = SafeParse.stringToDouble(doseInsulin);

                // The parsed dose is replaced by whatever value the core's bolus constraint
                // checker returns, so the test and the bolus below use the constrained amount
                // rather than the caller's string.
                insulin = ApsCore.getConstraintChecker().applyBolusConstraints(new Constraint<>(insulin)).value();

                int eatingSoonTTDuration = SP.getInt(R.string.key_eatingsoon_duration, 45);
                // A stored duration of zero or less falls back to the same 45 that serves as the
                // preference default.
                if (eatingSoonTTDuration <= 0) {
                    eatingSoonTTDuration = 45;
                }
                boolean isMMOL = profile.getUnits().equals("mmol");
                double eatingSoonTT_mgdl = SP.getDouble(R.string.key_eatingsoon_target, isMMOL ? 5.0 : 90.0);
                // The stored target is used when it is positive; otherwise the default comes from
                // the units. For example, units "mmol" with a stored 0 give Target 5.0, and any
                // other units give 90.0.
                if (eatingSoonTT_mgdl > 0) {
                    Target = eatingSoonTT_mgdl;
                } else {
                    if (!profile.getUnits().equals("mmol")) {
                        Target = 90.0;
                    } else {
                        Target = 5.0;
                    }
                }

                // Low and high are the same target converted to mg/dL, so the temporary target is
                // a single value. It is added to history before the bolus and does not depend on
                // it, even when the dose is zero.
                TempTarget tempTarget = new TempTarget()
                        .date(System.currentTimeMillis())
                        .duration(eatingSoonTTDuration)
                        .reason(ApsCore.gs(R.string.eatingsoon))
                        .source(3)
                        .low(Profile.toMgdl(Target, profile.getUnits()))
                        .high(Profile.toMgdl(Target, profile.getUnits()));
                //添加输液临时目标
                TreatmentsPlugin.getPlugin().addToHistoryTempTarget(tempTarget);

                // A constrained dose of zero or less skips the bolus. The callback only logs, and
                // only when the queued bolus reports failure.
                if (insulin > 0) {
                    DetailedBolusInfo detailedBolusInfo = new DetailedBolusInfo();
                    detailedBolusInfo.eventType = "Correction Bolus";
                    detailedBolusInfo.insulin = insulin;
                    detailedBolusInfo.context = context;
                    detailedBolusInfo.source = 3;
                    detailedBolusInfo.notes = "";
                    detailedBolusInfo.date = System.currentTimeMillis();
                    Callback callback = new Callback() {
                        @Override
                        public void run() {
                            if (!result.success) {
                                Log.e("insertAPSCoreIOB",ApsCore.gs(R.string.treatmentdeliveryerror));
                                Log.e("insertAPSCoreIOB","status:" + result.comment);
                            }
                        }
                    };
                    ConfigBuilderPlugin.getPlugin().getCommandQueue().bolus(detailedBolusInfo, callback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 输液完成
     *
     * @param infusion_id
     */
    public static void InfusionDone(String infusion_id, String state) {
        InterfaceMode interfaceMode = new InterfaceMode(null);
        // Both callbacks are empty, so the server's reply is ignored. The base callback still
        // dismisses the progress dialog and shows a toast on a transport error.
        interfaceMode.infusionDone(infusion_id, state, new StringErrorCallback() {
            @Override
            protected void onFailed(String errorMessage) {

            }

            @Override
            protected void onSuccess(String response) {


            }
        });
    }

    /**
     * 输液保存
     *
     * @param plan
     */
    public static void InfusionSave(String plan) {
        //调用接口保存
        InterfaceMode interfaceMode = new InterfaceMode(null);
        interfaceMode.infusionSave(plan, new StringErrorCallback() {
            @Override
            protected void onSuccess(String data) {
                EventBus.getDefault().post(new InfusionOkEvent());
            }

            @Override
            protected void onFailed(String err) {

            }
        });
    }
}
