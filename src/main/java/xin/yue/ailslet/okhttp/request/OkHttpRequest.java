/*
 * Holds one request's url, tag, params, headers and id and turns them into an OkHttp Request.
 * generateRequest appends params as query parameters, sets the tag and headers, then lets the
 * subclass's method hook choose the verb and body. build only wraps this object in a RequestCall,
 * which calls generateRequest when it executes.
 */
package xin.yue.ailslet.okhttp.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * One request: url (params appended as query), tag, headers and id; subclasses give method and body.
 */
public abstract class OkHttpRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int id;

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
    }

    protected abstract Request.Builder method(Request.Builder builder);

    public RequestCall build() {
        return new RequestCall(this);
    }

    public Request generateRequest() {
        // HttpUrl.get throws IllegalArgumentException on a malformed url, so a bad url fails here,
        // when the call is executed.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // header replaces an earlier value with the same name, so each name carries one
                // value.
                builder.header(e.getKey(), e.getValue());
            }
        }
        return method(builder).build();
    }

    public int getId() {
        return id;
    }
}
