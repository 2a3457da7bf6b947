/*
 * Formats bytes as spaced upper-case hex pairs; null or empty input gives "".
 */
package xin.yue.ailslet.util;

/**
 * byte[] as hex text, e.g. "0A FF 10".
 */
public class HexDump {

    public static String dumpHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Masked so negative bytes print as two digits, e.g. -1 as FF.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
