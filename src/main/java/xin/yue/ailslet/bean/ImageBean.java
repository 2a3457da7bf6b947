package xin.yue.ailslet.bean;

/**
 * Element of the image JSON array of FoodBean / FoodTypeBean.
 */
public class ImageBean {
    private String file;

    public ImageBean() {
    }

    public String getFile() {
        return file;
    }
}
