/*
 * Immutable key/value string pair built once by its constructor, with getters only.
 */
package xin.yue.ailslet.bean;

/**
 * Key/value row of ItemAddRecycleView.
 */
public class ItemAddBean {
    private String key;
    private String value;

    public ItemAddBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
