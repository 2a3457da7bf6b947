/*
 * Carries one basal entry as three strings. The full constructor builds one in code, and the empty
 * one leaves all fields null.
 */
package xin.yue.ailslet.bean;

/**
 * Basal or temp-basal record: value U/h, duration minutes.
 */
public class BaseRateBean {
    private String time;
    private String value;
    private String duration;

    public BaseRateBean() {
    }

    public BaseRateBean(String time, String value, String duration) {
        this.time = time;
        this.value = value;
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public String getValue() {
        return value;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Duration is the only mutable field, so a record's time and rate stay fixed while its length
     * can be changed after creation.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }
}
