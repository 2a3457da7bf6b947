/*
 * Runs one OkHttpRequest asynchronously on the shared client from OkHttpUtils. execute builds the
 * Request and enqueues it; on OkHttp's thread the response is turned into a value by
 * parseNetworkResponse, then onResponse, or onError for any failure, is posted through the
 * delivery executor. With a null callback the request still runs and its response is only closed.
 */
package xin.yue.ailslet.okhttp.request;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import xin.yue.ailslet.okhttp.OkHttpUtils;
import xin.yue.ailslet.okhttp.callback.Callback;

/**
 * Sends the request off the main thread; the callback (may be null) hears the result on the main
 * thread through OkHttpUtils' delivery.
 */
public class RequestCall {
    private final OkHttpRequest okHttpRequest;

    public RequestCall(OkHttpRequest okHttpRequest) {
        this.okHttpRequest = okHttpRequest;
    }

    public void execute(final Callback callback) {
        final int id = okHttpRequest.getId();
        Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(okHttpRequest.generateRequest());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Returning inside try still runs finally, so the response is closed even with
                    // no callback.
                    if (callback == null) {
                        return;
                    }
                    // Parsing happens here, before delivery, so the callback can read the body
                    // before finally closes it; an exception while parsing becomes onError.
                    final Object result = callback.parseNetworkResponse(response, id);
                    OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    sendError(call, e, callback, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void sendError(final Call call, final Exception e, final Callback callback, final int id) {
        if (callback == null) {
            return;
        }
        OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
