/*
 * Works the same way as StringCallback for cookies and head/body handling, but failure paths also
 * reach the abstract onFailed. Transport errors pass the URL and exception message, server faults
 * pass the head's faultstring, and parse errors pass a fixed message.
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

/**
 * 抛出错误监听
 */
public abstract class StringErrorCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        Logger.e("网络请求", "URL：" + response.request().url());

        String token = response.header("Set-Cookie");

        if (token != null) {
            MMKUtils.putString(MMKUtils.COOKIE, token);
        }

        return response.body().string();
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Logger.e("网络请求", "URL：" + call.request().url());
        DialogMaker.dismissProgressDialog();
        ToastUtils.s(AILsletApp.getAppContext(), call.request().url() + "=2=" + e.getMessage());
        // The text is the URL, a full-width colon, and the exception message.
        onFailed(call.request().url() + "：" + e.getMessage());
    }

    @Override
    public void onResponse(String response, int id) {
        DialogMaker.dismissProgressDialog();
        // An exception thrown inside onSuccess is also caught below, so onFailed can follow
        // onSuccess for the same reply.
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optJSONObject("head").optString("faultcode").equalsIgnoreCase("ok")) {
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
                String message = jsonObject.optJSONObject("head").optString("faultstring");
                // onFailed runs before the login redirect, so subclasses still see "没有登录" when
                // LoginActivity is then opened.
                onFailed(message);

                if (message.equals("没有登录")) {
                    Intent intent = new Intent(AILsletApp.topActivity, LoginActivity.class);
                    AILsletApp.topActivity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Loggs.e("akuy_callback", e.getMessage());
            // A reply that is not JSON, or one with no head object, reaches the subclass as the
            // fixed parse-failure text.
            onFailed("数据解析失败");
        }
    }

    protected abstract void onSuccess(String response);

    /**
     * 失败或错误
     */
    protected abstract void onFailed(String errorMessage);
}
