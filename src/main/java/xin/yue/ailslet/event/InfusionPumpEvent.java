package xin.yue.ailslet.event;

/**
 * A pump delivery started: units, minutes ("" or "0" for a bolus), task id.
 */
public class InfusionPumpEvent {

    private String value;
    private String duration;
    private String in_id;

    public InfusionPumpEvent(String value, String duration, String in_id) {
        this.value = value;
        this.duration = duration;
        this.in_id = in_id;
    }

    public String getValue() {
        return value;
    }

    public String getDuration() {
        return duration;
    }

    public String getIn_id() {
        return in_id;
    }
}
