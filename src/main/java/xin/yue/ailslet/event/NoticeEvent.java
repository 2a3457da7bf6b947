/*
 * Carries one int type, fixed at construction, that tells a listener what changed.
 */
package xin.yue.ailslet.event;

/**
 * Type 1: carbs changed.
 */
public class NoticeEvent {

    private int type;

    public NoticeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
