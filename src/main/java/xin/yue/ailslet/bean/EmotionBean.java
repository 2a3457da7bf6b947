/*
 * Read-only mood record of time, image, mood, duration and note as strings, with no setters and
 * every field null until filled.
 */
package xin.yue.ailslet.bean;

/**
 * Mood record; duration in hours.
 */
public class EmotionBean {
    private String time;
    private String image;
    private String mood;
    private String duration;
    private String note;

    public EmotionBean() {
    }

    public String getTime() {
        return time;
    }

    public String getImage() {
        return image;
    }

    public String getMood() {
        return mood;
    }

    public String getDuration() {
        return duration;
    }

    public String getNote() {
        return note;
    }
}
