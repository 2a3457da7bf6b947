/*
 * Read-only CGM sensor session with id, start, expiry and spec as strings. Being Serializable, it
 * can be passed between screens in an Intent or Bundle.
 */
package xin.yue.ailslet.bean;

import java.io.Serializable;

/**
 * CGM sensor session; start and expire are "yyyy-MM-dd".
 */
public class HealDataBean implements Serializable {
    private String id;
    /**
     * Dates are kept as text, so comparisons or day counts need parsing with the "yyyy-MM-dd"
     * pattern first.
     */
    private String starttime;
    private String expiretime;
    private String spec;

    public HealDataBean() {
    }

    public String getId() {
        return id;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getExpiretime() {
        return expiretime;
    }

    public String getSpec() {
        return spec;
    }
}
