/*
 * Uploads files to Alibaba Cloud OSS using temporary credentials fetched from the app's server.
 * getOssInitialization requests the credentials, stores them in the shared static fields and calls
 * initOss, which builds the static OSS client. uploadImg depends on that having succeeded: it
 * reports failure when the client or any credential field is unset. Results go back through
 * ModelInterface, with state 1 and a public object URL on success, or state 0 and an error text
 * otherwise.
 */
package xin.yue.ailslet.mode;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xin.yue.ailslet.application.AILsletApp;
import xin.yue.ailslet.okhttp.callback.StringErrorCallback;
import com.zenlator.library.Logger;

/**
 * 远程文件上传
 */

public class UpLoadFileAliyunModel {

    //阿里云oss
    public static String AccessKeyId = "";
    public static String AccessKeySecret = "";
    public static String SecurityToken = "";
    public static String bucketName = "";

    /**
     * Null until initOss runs. Each later call replaces it with a client built from the current
     * credential fields.
     */
    public static OSS oss;

    /**
     * 获取阿里云授权
     */
    public static void getOssInitialization() {
        InterfaceMode interfaceMode = new InterfaceMode(null);
        interfaceMode.getAuthorize(new StringErrorCallback() {
            @Override
            protected void onFailed(String errorMessage) {
                // A failed request is only logged, and the fields and client keep their previous
                // values.
                Log.e("akuy_aliyunOss_fail", errorMessage);
            }

            @Override
            protected void onSuccess(String data) {
                try {
                    // The reply must be a JSON array whose first object holds token, keysecret,
                    // keyid and bucket. On a JSON error initOss is not called, but any fields read
                    // before the error keep their new values.
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    SecurityToken = jsonObject.getString("token");
                    AccessKeySecret = jsonObject.getString("keysecret");
                    AccessKeyId = jsonObject.getString("keyid");
                    bucketName = jsonObject.getString("bucket");
                    initOss();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the client from whatever the credential fields hold now, with 15-second connection
     * and socket timeouts, up to 8 concurrent requests and 2 retries on error. OSSLog.enableLog
     * turns on the SDK's own logging.
     */
    public static void initOss() {
        OSSLog.enableLog();
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setConnectionTimeout(15 * 1000);
        configuration.setSocketTimeout(15 * 1000);
        configuration.setMaxConcurrentRequest(8);
        configuration.setMaxErrorRetry(2);

        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, AccessKeySecret, SecurityToken);
        oss = new OSSClient(AILsletApp.getAppContext(), "https://oss-cn-beijing.aliyuncs.com", credentialProvider, configuration);
    }

    /**
     * 上传图片
     *
     * @param filename
     * @param file
     */
    public static void uploadImg(final ModelInterface<String> modelInterfaceResult, final String filename, File file) {
        // Without authorization the caller gets state 0 at once.
        if (oss == null || AccessKeyId.equals("") || AccessKeySecret.equals("") || SecurityToken.equals("")) {
            Log.e("aky_uploadimg", "阿里云初始化失败");
            modelInterfaceResult.refreshData(0, "图片上传错误");
            return;
        }

        // The object key is the caller's filename inside the stored bucket, and the content is
        // read from the file's absolute path. Upload progress is only logged.
        PutObjectRequest put = new PutObjectRequest(bucketName, filename, file.getAbsolutePath());
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Logger.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Logger.d("PutObject", "UploadSuccess");
                Logger.d("ETag", result.getETag());
                Logger.d("RequestId", result.getRequestId());

                // The URL passed back is built for the same bucket and key, reading the static oss
                // field at callback time.
                String url = oss.presignPublicObjectURL(bucketName, filename);
                Log.e("akuy_aliyunoss_img", url);
                modelInterfaceResult.refreshData(1, url);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // State 0 is reported before anything is logged. Either exception may be null, so
                // each one is checked separately.
                modelInterfaceResult.refreshData(0, "图片上传错误");

                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Logger.e("ErrorCode", serviceException.getErrorCode());
                    Logger.e("RequestId", serviceException.getRequestId());
                    Logger.e("HostId", serviceException.getHostId());
                    Logger.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }
}
