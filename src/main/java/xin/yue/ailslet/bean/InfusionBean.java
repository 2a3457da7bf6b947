package xin.yue.ailslet.bean;

/**
 * Insulin amount at a time (bolus or insulin on board).
 */
public class InfusionBean {
    private String time;
    private String value;

    public InfusionBean() {
    }

    public InfusionBean(String time, String value) {
        this.time = time;
        this.value = value;
    }

    public String getTime() {
        return time;
    }

    public String getValue() {
        return value;
    }
}
