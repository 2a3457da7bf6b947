/*
 * A CountDownTimer that runs for the length of the bolus. Each tick recomputes the whole seconds
 * since the start and shows the remaining and delivered units, where delivered is elapsed seconds
 * times unitsPerSecond, capped at the event's total. onFinish hides the running view and passes
 * the event's value, duration and in_id to InfusionUtil.startInfusion, which records the bolus.
 * getNowDuration reads the same elapsedSeconds, so it reflects the last tick and not the exact
 * moment of the call.
 */
package xin.yue.ailslet.util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import xin.yue.ailslet.event.InfusionPumpEvent;

/**
 * Shows a running bolus second by second and reports it once delivered.
 */
public class PumpCountDownTimer extends CountDownTimer {
    private final View infusioningView;
    private final TextView infusionTxt;
    private final TextView bengTxt;
    private final float unitsPerSecond;
    private final InfusionPumpEvent event;
    private final long millisInFuture;
    /**
     * Whole seconds since the start, written only in onTick; it stays 0 until the first tick
     * arrives.
     */
    private long elapsedSeconds;

    public PumpCountDownTimer(View infusioningView, TextView infusionTxt, TextView bengTxt, float unitsPerSecond,
                              InfusionPumpEvent event, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.infusioningView = infusioningView;
        this.infusionTxt = infusionTxt;
        this.bengTxt = bengTxt;
        this.unitsPerSecond = unitsPerSecond;
        this.event = event;
        this.millisInFuture = millisInFuture;
    }

    private float delivered() {
        // The cap stops the rate from showing more than the total. For example, at 0.05 U/s with a
        // total of 1.0 U, after 21 s this gives min(1.05, 1.0) = 1.0.
        return Math.min(elapsedSeconds * unitsPerSecond, Float.parseFloat(event.getValue()));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Counted from the start and not by tick count, so late or skipped ticks do not add up to
        // drift. For example, 60000 ms in total with 44500 ms left gives 15 s by integer division.
        elapsedSeconds = (millisInFuture - millisUntilFinished) / 1000;
        float total = Float.parseFloat(event.getValue());
        infusionTxt.setText("正在输注，剩余" + CommonUtils.format2(total - delivered()) + "单位");
        bengTxt.setText(CommonUtils.format2(delivered()) + "单位");
    }

    @Override
    public void onFinish() {
        infusioningView.setVisibility(View.GONE);
        bengTxt.setText("-单位");
        InfusionUtil.startInfusion(event.getValue(), event.getDuration(), event.getIn_id());
    }

    /**
     * "minutes run-units delivered", e.g. "3-0.15".
     */
    public String getNowDuration() {
        return elapsedSeconds / 60 + "-" + CommonUtils.format2(delivered());
    }
}
