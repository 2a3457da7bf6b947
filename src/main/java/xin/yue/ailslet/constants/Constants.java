/*
 * Groups shared string and number constants; SHARE_LOG_FILE is computed once, when the class
 * loads, as a fixed subfolder of the public Downloads directory.
 */
package xin.yue.ailslet.constants;

import android.os.Environment;

public class Constants {
    public static final String COLLECT_BG_BY_TIME = "3";
    /**
     * Allows 6 to 16 ASCII letters or digits, and the two lookaheads reject a value made only of
     * digits or only of letters: "abc123" passes, while "123456" and "abcdef" fail.
     */
    public static final String PWD_REGEX = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
    public static final String SerialPortServiceClass_UUID = "{00001101-0000-1000-8000-00805F9B34FB}";
    public static final String LOG_TAG = "LOG_TAG";
    public static final String TREND_BG_IOB = "1";//iob
    public static final String TREND_BG_COB = "2";//cob
    public static final int TOAST_MESSAGE_FLAG = 999;
    public static final String SHARE_LOG_FILE = Environment.getExternalStoragePublicDirectory
            (Environment.DIRECTORY_DOWNLOADS) + "/壹糖家";
    public static final int PIC_COMPRESS_DEFAULT_RADIO = 4;

}
