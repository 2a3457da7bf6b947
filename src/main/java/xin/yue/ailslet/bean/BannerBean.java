/*
 * Read-only promotion record: image, name, link and HTML content as strings; nothing in the class
 * sets them, and the no-argument constructor leaves all null.
 */
package xin.yue.ailslet.bean;

/**
 * One promotion of PROMOTION_LSIT; content is HTML.
 */
public class BannerBean {
    private String image;
    private String name;
    private String link;
    private String content;

    public BannerBean() {
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getContent() {
        return content;
    }
}
