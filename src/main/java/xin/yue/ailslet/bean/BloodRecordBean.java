/*
 * Read-only fingertip reading holding time, meter, brand and eat as strings; no setters or full
 * constructor exist, so all start null.
 */
package xin.yue.ailslet.bean;

/**
 * Fingertip glucose record.
 */
public class BloodRecordBean {
    private String time;
    private String meter;
    private String brand;
    private String eat;

    public BloodRecordBean() {
    }

    public String getTime() {
        return time;
    }

    public String getMeter() {
        return meter;
    }

    public String getBrand() {
        return brand;
    }

    public String getEat() {
        return eat;
    }
}
