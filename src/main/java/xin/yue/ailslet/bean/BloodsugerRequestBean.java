package xin.yue.ailslet.bean;

/**
 * Glucose point sent and read back; cob carries the carbs-on-board forecast.
 */
public class BloodsugerRequestBean {
    private String time;
    private String value;
    private String cob;

    public BloodsugerRequestBean() {
    }

    public BloodsugerRequestBean(String time, String value, String cob) {
        this.time = time;
        this.value = value;
        this.cob = cob;
    }

    public String getTime() {
        return time;
    }

    public String getValue() {
        return value;
    }
}
