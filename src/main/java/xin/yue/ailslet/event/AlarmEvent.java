package xin.yue.ailslet.event;

/**
 * Alarm text for the banner of the data tab.
 */
public class AlarmEvent {

    private String msg;

    public AlarmEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
