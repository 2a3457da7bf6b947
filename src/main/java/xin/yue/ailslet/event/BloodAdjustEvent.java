package xin.yue.ailslet.event;

/**
 * A new meter calibration value (mmol/L).
 */
public class BloodAdjustEvent {

    private double value;

    public BloodAdjustEvent(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
