/*
 * Marks a type that exposes the CookieStore holding its cookies.
 */
package xin.yue.ailslet.okhttp.cookie.store;

/**
 * 接口比包含一个 CookieStore
 */
public interface HasCookieStore {

  CookieStore getCookieStore();
}
