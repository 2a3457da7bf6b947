/*
 * Mutable override record whose fields are all strings. Setters let an editor fill id, name, type,
 * percent, duration, start, lower and consis one by one before the object is used. Numeric fields
 * need parsing before any arithmetic.
 */
package xin.yue.ailslet.bean;

/**
 * Temporary override: percent of basal, duration minutes, start "yyyy-MM-dd HH:mm:ss",
 * lower target, consis "true"/"false".
 */
public class InfusionCoverBean {
    private String id;
    private String name;
    private String type;
    private String percent;
    private String duration;
    private String starttime;
    private String lower;
    /**
     * Upper has a getter but no setter, unlike lower, so this class never changes it after
     * creation.
     */
    private String upper;
    /**
     * Stored as text, so it is tested with equals("true") rather than as a boolean.
     */
    private String consis;
    private String addtime;

    public InfusionCoverBean() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getPercent() {
        return percent;
    }

    public String getDuration() {
        return duration;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getLower() {
        return lower;
    }

    public String getUpper() {
        return upper;
    }

    public String getConsis() {
        return consis;
    }

    /**
     * Each setter only assigns its field; none checks the format given in the class comment, so
     * callers must pass well-formed strings.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setLower(String lower) {
        this.lower = lower;
    }

    public void setConsis(String consis) {
        this.consis = consis;
    }
}
