package xin.yue.ailslet.event;

/**
 * Switch the main pager to tab, with a type and an object for the target tab.
 */
public class TabSwitchEvent {

    private int tab;
    private int type;
    private Object object;

    public TabSwitchEvent(int tab) {
        this.tab = tab;
    }

    public TabSwitchEvent(int tab, int type) {
        this.tab = tab;
        this.type = type;
    }

    public TabSwitchEvent(int tab, int type, Object object) {
        this.tab = tab;
        this.type = type;
        this.object = object;
    }

    public int getTab() {
        return tab;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
