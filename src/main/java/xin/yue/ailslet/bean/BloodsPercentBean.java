/*
 * Read-only row of five glucose percentiles, 5th to 95th, for the time bucket in time. All six
 * values are strings with getters only.
 */
package xin.yue.ailslet.bean;

/**
 * Glucose percentiles of one time-of-day bucket.
 */
public class BloodsPercentBean {
    private String time;
    /**
     * Each name ends in its percentile, so bloodsugar50 is the median and 5 and 95 bound the outer
     * spread.
     */
    private String bloodsugar5;
    private String bloodsugar25;
    private String bloodsugar50;
    private String bloodsugar75;
    private String bloodsugar95;

    public BloodsPercentBean() {
    }

    public String getTime() {
        return time;
    }

    public String getBloodsugar5() {
        return bloodsugar5;
    }

    public String getBloodsugar25() {
        return bloodsugar25;
    }

    public String getBloodsugar50() {
        return bloodsugar50;
    }

    public String getBloodsugar75() {
        return bloodsugar75;
    }

    public String getBloodsugar95() {
        return bloodsugar95;
    }
}
