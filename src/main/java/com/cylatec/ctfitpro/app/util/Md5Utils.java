/*
 * Turns text into a fixed-length MD5 hex string.
 */
package com.cylatec.ctfitpro.app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * Lower-case hex MD5 of the UTF-8 text, 32 characters; used as a cache file name.
     */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xFF makes the byte 0 to 255, so %02x gives two digits: -1 becomes ff.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this wraps an unreachable checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
