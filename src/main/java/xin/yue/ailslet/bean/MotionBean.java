/*
 * Read-only sport record of six strings, with no setters, so every field stays null until filled.
 */
package xin.yue.ailslet.bean;

/**
 * Sport record: type is the sport name, influence hours, duration minutes.
 */
public class MotionBean {
    private String time;
    private String image;
    private String type;
    /**
     * Influence is counted in hours while duration is in minutes, so the two must be converted
     * before comparison.
     */
    private String influence;
    private String duration;
    private String note;

    public MotionBean() {
    }

    public String getTime() {
        return time;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getInfluence() {
        return influence;
    }

    public String getDuration() {
        return duration;
    }

    public String getNote() {
        return note;
    }
}
