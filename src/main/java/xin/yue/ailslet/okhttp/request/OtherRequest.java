/*
 * Request for any HTTP verb, passed unchanged to OkHttp; the constructor only stores its
 * arguments, and method picks the body when the request is generated.
 */
package xin.yue.ailslet.okhttp.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Any method; the body is requestBody, else content sent as JSON, else none (GET, HEAD).
 */
public class OtherRequest extends OkHttpRequest {
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private RequestBody requestBody;
    private String content;
    private String method;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
    }

    @Override
    protected Request.Builder method(Request.Builder builder) {
        RequestBody body = requestBody;
        // An explicit requestBody wins over content; e.g. requestBody null with content "{}" sends
        // "{}" as JSON, and both null give a null body.
        if (body == null && content != null) {
            body = RequestBody.create(content, MEDIA_TYPE_JSON);
        }
        return builder.method(method, body);
    }
}
