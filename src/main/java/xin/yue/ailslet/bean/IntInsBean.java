/*
 * Immutable pair of an integer minute index t and an insulin value kept as a String.
 */
package xin.yue.ailslet.bean;

/**
 * Insulin value at a minute index.
 */
public class IntInsBean {
    private int t;
    private String value;

    public IntInsBean(int t, String value) {
        this.t = t;
        this.value = value;
    }

    public int getT() {
        return t;
    }

    public String getValue() {
        return value;
    }
}
