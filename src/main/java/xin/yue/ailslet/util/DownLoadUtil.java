/*
 * Queues an APK download with the system DownloadManager, saved in the app's external Downloads
 * folder and shown in a notification that stays once complete; the method returns at once and
 * keeps no download id.
 */
package xin.yue.ailslet.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import xin.yue.ailslet.application.AILsletApp;

/**
 * Downloads the new APK through the system DownloadManager (progress in the notification bar).
 */
public class DownLoadUtil {

    public static void downLoadUrl(String url) {
        Context context = AILsletApp.getAppContext();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        // The file name is the URL's last path segment, e.g. .../app-2.apk is saved as app-2.apk.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
