/*
 * Supplies the pre-release environment's addresses to Urls, whose getInstance selects this class
 * when SERVICE_TYPE equals SERVICE_PRE_RELEASE, its default value; each getter returns its
 * matching constant.
 */
package xin.yue.ailslet.okhttp.http_config;

/**
 * 预发布服务器地址
 */

public class UrlsPreReleaseImpl implements UrlsInterface {

    public static final String SERVER = "http://203.0.113.10";
    public static final String IMAGEADRESS = "";//图片
    public static final String HTML = "";//静态
    public static final String BARCODE_URL = "";//条形码

    @Override
    public String getAppApiUrl() {
        return SERVER;
    }

    @Override
    public String getAppHtmlUrl() {
        return HTML;
    }

    @Override
    public String getAppImgUrl() {
        return IMAGEADRESS;
    }

    @Override
    public String getBarcodeUrl() {
        return BARCODE_URL;
    }
}
