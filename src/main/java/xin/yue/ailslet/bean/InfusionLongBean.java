/*
 * Read-only pending task holding its id, amount and insert time as strings.
 */
package xin.yue.ailslet.bean;

/**
 * Pending remote infusion task.
 */
public class InfusionLongBean {
    private String id;
    private String amount;
    private String inserttime;

    public InfusionLongBean() {
    }

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getInserttime() {
        return inserttime;
    }
}
