/*
 * Mutable message holding an integer connection code, a text message and a device id string; the
 * constructor sets all three and each has its own getter and setter, so the code and message
 * always arrive tagged with a device id.
 */
package xin.yue.ailslet.event;

public class PumpConnectEvent {

    private int connect;
    private String msg;
    private String deviceid;

    public PumpConnectEvent(int connect, String msg, String deviceid) {
        this.connect = connect;
        this.msg = msg;
        this.deviceid = deviceid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public int getConnect() {

        return connect;
    }

    public void setConnect(int connect) {
        this.connect = connect;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
