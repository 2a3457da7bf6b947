/*
 * Builder contract for setting request parameters from a map or one pair at a time.
 */
package xin.yue.ailslet.okhttp.builder;

import java.util.Map;

public interface HasParamsable
{
    OkHttpRequestBuilder params(Map<String, String> params);
    OkHttpRequestBuilder addParams(String key, String val);
}
