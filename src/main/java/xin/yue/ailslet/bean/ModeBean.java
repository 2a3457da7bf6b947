/*
 * Immutable card of title, content, an icon resource int and a style flag, all fixed by the
 * constructor.
 */
package xin.yue.ailslet.bean;

/**
 * Mode card.
 */
public class ModeBean {
    private String title;
    private String content;
    private int icon;
    /**
     * Style is a plain true/false choice read through isStyle; callers pick between two looks with
     * it.
     */
    private boolean style;

    public ModeBean(String title, String content, int icon, boolean style) {
        this.title = title;
        this.content = content;
        this.icon = icon;
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isStyle() {
        return style;
    }
}
