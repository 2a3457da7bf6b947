package xin.yue.ailslet.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import xin.yue.ailslet.mode.ModelInterface;
import xin.yue.ailslet.okhttp.builder.GetBuilder;
import xin.yue.ailslet.okhttp.callback.Callback;
import xin.yue.ailslet.okhttp.callback.StringErrorCallback;
import xin.yue.ailslet.okhttp.request.OtherRequest;
import xin.yue.ailslet.util.MMKUtils;

/**
 * One OkHttpClient for the app. Every request carries the stored login cookie; results reach the
 * callbacks on the main thread. The context is only the request's tag and may be null, as may the
 * callback.
 */
public class OkHttpUtils {
    private static OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Executor mDelivery = new Executor() {
        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    private OkHttpUtils() {
        mOkHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The stored value is the whole Set-Cookie header; only its name=value part goes back.
                String cookie = MMKUtils.getString(MMKUtils.COOKIE);
                if (cookie != null && !cookie.equals("")) {
                    request = request.newBuilder().header("Cookie", cookie.split(";")[0]).build();
                }
                return chain.proceed(request);
            }
        }).build();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public Executor getDelivery() {
        return mDelivery;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /**
     * POSTs content (JSON text) to url.
     */
    public static void postStringRequest(String url, String content, Context context, Callback callback) {
        new OtherRequest(null, content, "POST", url, context, null, null, 0).build().execute(callback);
    }

    public static void getWithStringRequest(String url, Context context, Callback callback) {
        get().url(url).tag(context).build().execute(callback);
    }

    /**
     * Uploads file as multipart part "file". The answer's body is the file's URL, either as text or
     * as [{"url":…}]; modelInterface gets (1, url) or (0, message).
     */
    public static void onUpImage(String url, File file, final ModelInterface<String> modelInterface) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")))
                .build();
        new OtherRequest(body, null, "POST", url, null, null, null, 0).build().execute(new StringErrorCallback() {
            @Override
            protected void onSuccess(String response) {
                String imgUrl = response;
                if (response.startsWith("[")) {
                    try {
                        imgUrl = new JSONArray(response).getJSONObject(0).getString("url");
                    } catch (Exception e) {
                        onFailed("数据解析失败");
                        return;
                    }
                }
                modelInterface.refreshData(1, imgUrl);
            }

            @Override
            protected void onFailed(String errorMessage) {
                modelInterface.refreshData(0, errorMessage);
            }
        });
    }
}
