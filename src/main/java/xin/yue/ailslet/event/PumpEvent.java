/*
 * Carries one int type, fixed at construction, that tells a listener which pump step happened.
 */
package xin.yue.ailslet.event;

/**
 * Type 1: pump rod positioned.
 */
public class PumpEvent {

    private int type;

    public PumpEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
