package com.zaltator.protocol.util;

import java.util.Locale;

public class StringUtils {

    /**
     * Formats with a fixed locale, so URLs and numbers keep ASCII digits and a '.' decimal point
     * whatever the device language. Arguments beyond the format's specifiers are ignored.
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }

    /**
     * Upper-case hex pairs separated by spaces, for logs. Null gives an empty string.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            builder.append(String.format(Locale.ENGLISH, "%02X ", b & 0xFF));
        }
        return builder.toString().trim();
    }

    /**
     * Copies count bytes starting at begin; null when src is null or the range does not fit.
     */
    public static byte[] subByte(byte[] src, int begin, int count) {
        if (src == null || begin < 0 || count < 0 || begin + count > src.length) {
            return null;
        }
        byte[] bytes = new byte[count];
        System.arraycopy(src, begin, bytes, 0, count);
        return bytes;
    }
}
