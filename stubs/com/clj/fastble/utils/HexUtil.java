// Stand-in for FastBle 2.3.x com.clj.fastble.utils.HexUtil.
package com.clj.fastble.utils;

public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /** Lower-case hex, two digits a byte, no separators; null for null. */
    public static String formatHexString(byte[] data) {
        if (data == null) return null;
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) sb.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
        return sb.toString();
    }
}
