package xin.yue.ailslet.event;

/**
 * URL of an uploaded image.
 */
public class FileImgUrlEvent {

    private String imgurl;

    public FileImgUrlEvent(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getImgurl() {
        return imgurl;
    }
}
