package xin.yue.ailslet.okhttp.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * cookie 的内存存储
 */
public class MemoryCookieStore implements CookieStore {

    private final HashMap<String, List<Cookie>> allCookies = new HashMap<>();

    /**
     * 将cookie 加入到内存中 如果已经存在则进行替换，不存在的的直接提交
     *
     * @param uri
     * @param cookies
     */
    @Override
    public void add(HttpUrl uri, List<Cookie> cookies) {
        List<Cookie> cachedCookies = allCookies.get(uri.host());
        if (null != cachedCookies) {
            Iterator<Cookie> newIt = cookies.iterator();
            while (newIt.hasNext()) {
                String newCookieName = newIt.next().name();
                Iterator<Cookie> it = cachedCookies.iterator();
                while (newCookieName != null && it.hasNext()) {
                    String ckName = it.next().name();
                    if (ckName != null && newCookieName.equals(ckName)) {
                        it.remove();
                    }
                }
            }
            cachedCookies.addAll(cookies);
        } else {
            allCookies.put(uri.host(), cookies);
        }
    }

    /**
     * 根据 uri 范围内获取cookie，没有的话，创建
     *
     * @param uri {@code url} to find the cookies for
     * @return 返回 uri 内的所有cookie，从内存中获取
     */
    @Override
    public List<Cookie> get(HttpUrl uri) {
        /**为空时，创建空集合*/
        List<Cookie> cookies = allCookies.get(uri.host());
        if (null == cookies) {
            cookies = new ArrayList<>();
            allCookies.put(uri.host(), cookies);
        }
        return cookies;
    }

    /**
     * 清除所有的cookie
     *
     * @return 所有都存在并且为空，那么返回真， 否则返回假
     */
    @Override
    public boolean removeAll() {
        allCookies.clear();
        return true;
    }

    /**
     * 从所有范围中获取所有的cookie
     *
     * @return list of cookies
     */
    @Override
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<>();
        for (String key : allCookies.keySet()) {
            cookies.addAll(allCookies.get(key));
        }
        return cookies;
    }


    /**
     * 移除指定的 cookie ,如果不能找到该路径下面的cookie，则什么也不会发生
     *
     * @param uri    the <tt>url</tt> associated with the cookie to be removed
     * @param cookie the cookie to remove
     * @return 如果cookie 存在并且成功移除那么true， 否则false
     */
    @Override
    public boolean remove(HttpUrl uri, Cookie cookie) {
        List<Cookie> cookies = allCookies.get(uri.host());
        if (cookie != null && cookies != null) return cookies.remove(cookie);
        return false;
    }

}
