package xin.yue.ailslet.event;

/**
 * Asks the pump for a delivery: units, minutes (null for a bolus), task id.
 */
public class PumpCommandEvent {

    private String value;
    private String time;
    private String in_id;

    public PumpCommandEvent(String value, String time, String in_id) {
        this.value = value;
        this.time = time;
        this.in_id = in_id;
    }

    public String getValue() {
        return value;
    }

    public String getTime() {
        return time;
    }

    public String getIn_id() {
        return in_id;
    }
}
