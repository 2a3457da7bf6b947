package xin.yue.ailslet.bean;

/**
 * Test CGM entry broadcast by MyService as "entries".
 */
public class TestBloodData {
    private String type;
    private double sgv;
    private String direction;
    private long date;

    public TestBloodData(String type, double sgv, String direction, long date) {
        this.type = type;
        this.sgv = sgv;
        this.direction = direction;
        this.date = date;
    }
}
