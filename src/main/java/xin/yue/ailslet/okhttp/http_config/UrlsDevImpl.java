/*
 * Supplies the development environment's addresses to Urls, whose getInstance selects this class
 * when SERVICE_TYPE equals SERVICE_DEV; each getter returns its matching public constant
 * unchanged.
 */
package xin.yue.ailslet.okhttp.http_config;

/**
 * 默认开发环境服务器地址
 */

public class UrlsDevImpl implements UrlsInterface {

    public static final String SERVER = "https://api-dev.example";
    public static final String IMAGEADRESS = "";//图片
    public static final String HTML = "";//静态
    public static final String BARCODE_URL = "";//条形码

    public static final String HTML_TEST = "";//质量跟踪测试环境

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
