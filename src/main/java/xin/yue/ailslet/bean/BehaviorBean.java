package xin.yue.ailslet.bean;

/**
 * Row of GET_BEHAVIOR_LIST; data is the saved record as a JSON string (see CWaterBean).
 */
public class BehaviorBean {
    private String id;
    private String type;
    private String time;
    private String data;

    public BehaviorBean() {
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getData() {
        return data;
    }
}
