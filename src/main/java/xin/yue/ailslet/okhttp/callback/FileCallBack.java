/*
 * Saves a response body to a file and reports progress while writing. parseNetworkResponse hands
 * off to saveFile, which copies the stream in 2048-byte chunks. After each chunk it posts an
 * inProgress call through OkHttpUtils' delivery executor, carrying the fraction written, the total
 * length and the request id.
 */
package xin.yue.ailslet.okhttp.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

import xin.yue.ailslet.okhttp.OkHttpUtils;

public abstract class FileCallBack extends Callback<File> {
    /**
     * 目标文件存储的文件夹路径
     */
    private String destFileDir;
    /**
     * 目标文件存储的文件名
     */
    private String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws Exception {
        return saveFile(response, id);
    }

    /**
     * Creates the directory tree if needed and overwrites any existing file with that name. For
     * example, a 5000-byte body read in full chunks posts progress of 0.4096, then 0.8192, then
     * 1.0 after the last 904 bytes.
     */
    public File saveFile(Response response, final int id) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            final long total = response.body().contentLength();
            long sum = 0;

            File dir = new File(destFileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, destFileName);
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                // sum changes on every pass, so a final copy is captured for the posted Runnable.
                final long finalSum = sum;
                OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(finalSum * 1.0f / total, total, id);
                    }
                });

            }
            fos.flush();
            return file;
        } finally {
            try {
                response.body().close();
                if (is != null)
                 is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null)
                fos.close();
            } catch (IOException e) {

            }
        }
    }

}
