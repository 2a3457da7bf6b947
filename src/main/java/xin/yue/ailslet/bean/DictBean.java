package xin.yue.ailslet.bean;

/**
 * Dictionary entry of GET_DICT: text shown, value stored.
 */
public class DictBean {
    private String text;
    private String value;

    public DictBean() {
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
