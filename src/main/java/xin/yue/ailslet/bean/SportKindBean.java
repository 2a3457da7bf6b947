/*
 * Read-only sport kind carrying only its name string.
 */
package xin.yue.ailslet.bean;

/**
 * Sport kind of GET_SPORTS_KIND.
 */
public class SportKindBean {
    private String name;

    public SportKindBean() {
    }

    public String getName() {
        return name;
    }
}
