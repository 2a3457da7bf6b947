/*
 * Mutable message pairing an integer connection code with a text message, both set by the
 * constructor and changeable later through setters.
 */
package xin.yue.ailslet.event;

public class BubbleConnectEvent {

    private int connect;
    private String msg;

    public BubbleConnectEvent(int connect, String msg) {
        this.connect = connect;
        this.msg = msg;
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
