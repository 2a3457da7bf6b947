/*
 * Gives Urls the four base addresses for one server environment.
 */
package xin.yue.ailslet.okhttp.http_config;

public interface UrlsInterface {

    String getAppApiUrl();

    String getAppHtmlUrl();

    String getAppImgUrl();

    String getBarcodeUrl();
}
