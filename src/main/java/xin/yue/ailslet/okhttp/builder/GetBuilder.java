/*
 * Builds GET calls: build passes the collected url, tag, headers, params and id to an OtherRequest
 * with neither body nor content, so the request goes out without a body.
 */
package xin.yue.ailslet.okhttp.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import xin.yue.ailslet.okhttp.request.OtherRequest;
import xin.yue.ailslet.okhttp.request.RequestCall;

/**
 * GET; params go into the query string.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {

    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "GET", url, tag, params, headers, id).build();
    }

    @Override
    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        // Created on first use with insertion order, so the query string keeps the order of the
        // calls.
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
