/*
 * Handles server replies shaped as a JSON object with a head and an optional body.
 * parseNetworkResponse logs the URL, stores any Set-Cookie header in MMKUtils under COOKIE, and
 * returns the body text. onResponse then dismisses the progress dialog and calls onSuccess only
 * when the head's faultcode equals ok, ignoring case.
 */
package xin.yue.ailslet.okhttp.callback;

import android.content.Intent;

import com.pelnevio.core.utils.Loggs;
import com.luck.picture.lib.tools.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import xin.yue.ailslet.activity.LoginActivity;
import xin.yue.ailslet.application.AILsletApp;
import xin.yue.ailslet.dialog.DialogMaker;
import com.zenlator.library.Logger;
import xin.yue.ailslet.util.MMKUtils;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        Logger.e("网络请求", "URL：" + response.request().url());

        String token = response.header("Set-Cookie");

        // A reply without Set-Cookie leaves the stored cookie unchanged.
        if (token != null) {
            MMKUtils.putString(MMKUtils.COOKIE, token);
        }

        return response.body().string();
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Logger.e("网络请求", "URL：" + call.request().url());
        DialogMaker.dismissProgressDialog();
        // A transport error only dismisses the dialog and shows a toast with the URL and message.
        // The subclass gets no callback.
        ToastUtils.s(AILsletApp.getAppContext(), call.request().url() + "=1=" + e.getMessage());
    }

    @Override
    public void onResponse(String response, int id) {
        DialogMaker.dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optJSONObject("head").optString("faultcode").equalsIgnoreCase("ok")) {
                // onSuccess receives the body text, or the head's faultstring when body is absent
                // or is exactly "[]".
                if (!jsonObject.has("body")) {
                    onSuccess(jsonObject.optJSONObject("head").optString("faultstring"));
                } else {
                    String contentData = jsonObject.optString("body");
                    if (contentData.equals("[]")) {
                        onSuccess(jsonObject.optJSONObject("head").optString("faultstring"));
                    } else {
                        //返回的JSONArray数据
                        onSuccess(contentData);
                    }
                }
            } else {
                // Server faults produce no callback. The one exception is the faultstring "没有登录",
                // which opens LoginActivity from the app's current top activity.
                if (jsonObject.optJSONObject("head").optString("faultstring").equals("没有登录")) {
                    Intent intent = new Intent(AILsletApp.topActivity, LoginActivity.class);
                    AILsletApp.topActivity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // A reply that is not JSON, or one with no head object, ends up here and is shown as a
            // parse failure.
            Loggs.e("akuy_callback", e.getMessage());
            ToastUtils.s(AILsletApp.getAppContext(), "数据解析失败");
        }
    }

    protected abstract void onSuccess(String response);
}
