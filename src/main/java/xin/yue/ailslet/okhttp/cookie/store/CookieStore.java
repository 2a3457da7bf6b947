package xin.yue.ailslet.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie存储类，所有Cookie存储类必须实现该接口
 */

public interface CookieStore {
    /**
     * 存储传入的cookie列名
     *
     * @param uri     the {@code HttpUrl} to save cookies from
     * @param cookies 需要存储的cookie列名
     */
    void add(HttpUrl uri, List<Cookie> cookies);

    /**
     * 获取url对应的所有cookie
     *
     * @param uri {@code HttpUrl} 获取cookie的路径
     * @return <tt>uri</tt> 对应的cookie列表
     */
    List<Cookie> get(HttpUrl uri);

    /**
     * 获取所有的cookie
     *
     * @return 在cookie存储器中的所有cookie
     */
    List<Cookie> getCookies();

    /**
     * 移除指定的cookie
     *
     * @param uri    the {@code HttpUrl} to remove cookies from
     * @param cookie 要移除的cookie
     * @return 如果cookie存在 ，并且成功移除返回true， 否侧返回false
     */
    boolean remove(HttpUrl uri, Cookie cookie);

    /**
     * 移除所有的cookie
     *
     * @return 如果cookie存在，并且成功移除返回true，否侧返回false
     */
    boolean removeAll();

}
