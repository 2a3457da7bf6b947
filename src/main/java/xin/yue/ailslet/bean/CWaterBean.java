package xin.yue.ailslet.bean;

/**
 * Carb record inside BehaviorBean.data: total grams, duration hours.
 */
public class CWaterBean {
    private String total;
    private String duration;

    public CWaterBean() {
    }

    public String getTotal() {
        return total;
    }

    public String getDuration() {
        return duration;
    }
}
