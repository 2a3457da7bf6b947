package xin.yue.ailslet.event;

/**
 * An override started or ended; type 1 or 2 as ApsUtil passes it.
 */
public class CoverReshEvent {

    private int position;
    private int type;

    public CoverReshEvent(int position, int type) {
        this.position = position;
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }
}
