/*
 * Oral-medicine record of five strings, readable only through getters. The full constructor builds
 * it for sending, and the empty one leaves all fields null.
 */
package xin.yue.ailslet.bean;

/**
 * Oral-medicine record.
 */
public class DrugsRequestBean {
    private String image;
    private String note;
    private String drugs;
    private String usage;
    private String time;

    public DrugsRequestBean() {
    }

    /**
     * Argument order is image, note, drugs, usage, time; all are Strings, so swapped arguments
     * still compile.
     */
    public DrugsRequestBean(String image, String note, String drugs, String usage, String time) {
        this.image = image;
        this.note = note;
        this.drugs = drugs;
        this.usage = usage;
        this.time = time;
    }

    public String getImage() {
        return image;
    }

    public String getNote() {
        return note;
    }

    public String getDrugs() {
        return drugs;
    }

    public String getUsage() {
        return usage;
    }

    public String getTime() {
        return time;
    }
}
