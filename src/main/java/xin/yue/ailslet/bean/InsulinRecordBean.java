package xin.yue.ailslet.bean;

/**
 * Insulin record: insulin is the name, usage the dose in U.
 */
public class InsulinRecordBean {
    private String time;
    private String image;
    private String insulin;
    private String usage;
    private String note;

    public InsulinRecordBean() {
    }

    public String getTime() {
        return time;
    }

    public String getImage() {
        return image;
    }

    public String getInsulin() {
        return insulin;
    }

    public String getUsage() {
        return usage;
    }

    public String getNote() {
        return note;
    }
}
