/*
 * Collects the app's log for sharing. stareLogFile dumps logcat into today's file, reads at most
 * the last MAX_SHARE_BYTES of it, and hands that text to a system chooser as plain-text extras.
 * deleteExpireFile prunes the same folder by modification time. Both go through logDir, which
 * creates the folder when it is missing. Each step catches its own exception, so a failed dump
 * still shares whatever the file already held, and a failed read shares empty text.
 */
package xin.yue.ailslet.util;

import android.content.Context;
import android.content.Intent;

import com.zenlator.library.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import xin.yue.ailslet.application.AILsletApp;

/**
 * Daily log files (files/log/log_yyyy-MM-dd.txt, filled from the app's logcat): share today's,
 * delete those older than a week.
 */
public class ShareUtil {
    /**
     * One week in milliseconds: 7*24*60*60*1000 = 604,800,000; the L keeps the product in long
     * arithmetic.
     */
    private static final long KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;
    /** Intent extras must stay well under the binder limit. */
    private static final int MAX_SHARE_BYTES = 100 * 1024;

    private static File logDir() {
        File dir = new File(AILsletApp.getAppContext().getFilesDir(), "log");
        // The result is ignored; it is false when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    public static void deleteExpireFile() {
        File[] files = logDir().listFiles();
        if (files == null) {
            return;
        }
        long limit = System.currentTimeMillis() - KEEP_MILLIS;
        for (File file : files) {
            // Age is judged by lastModified and not by the date in the file name.
            if (file.lastModified() < limit) {
                file.delete();
            }
        }
    }

    /**
     * Writes the log of this run into today's file and shares its text (the last 100 KB).
     */
    public static void stareLogFile() {
        File file = new File(logDir(), "log_" + TimeUtils.getNowTimeString("yyyy-MM-dd") + ".txt");
        try {
            // -d dumps the current buffer and exits, so the read loop below ends; -v time prefixes
            // each line with its date and time.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            InputStream in = process.getInputStream();
            // Overwrites today's file on each share instead of appending to it.
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            Logger.e("ShareUtil", "logcat: " + e.getMessage());
        }
        String text = "";
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            // Keeps only the tail. A 250 KB file is read from 150 KB onward; a 40 KB file is read
            // from 0.
            long start = Math.max(0, raf.length() - MAX_SHARE_BYTES);
            byte[] data = new byte[(int) (raf.length() - start)];
            raf.seek(start);
            raf.readFully(data);
            raf.close();
            text = new String(data, "UTF-8");
        } catch (Exception e) {
            Logger.e("ShareUtil", "read: " + e.getMessage());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        send.putExtra(Intent.EXTRA_TEXT, text);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only when no top activity is known.
        Context context = AILsletApp.topActivity != null ? AILsletApp.topActivity : AILsletApp.getAppContext();
        Intent chooser = Intent.createChooser(send, "分享日志");
        if (AILsletApp.topActivity == null) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
