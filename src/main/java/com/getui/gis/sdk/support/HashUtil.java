/*
 * Hashes text to lowercase hex through one shared helper and Base64-decodes byte arrays. Every
 * method returns null for empty input or on any failure, logging the failure.
 */
package com.getui.gis.sdk.support;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * 摘要与解码
 */
public class HashUtil {

    /**
     * MD5 of the text, as lowercase hex.
     */
    public static String digest(String text) {
        return hex("MD5", text);
    }

    /**
     * SHA-256 of the text, as lowercase hex.
     */
    public static String hash(String text) {
        return hex("SHA-256", text);
    }

    /**
     * Undoes the Base64 encoding of the device-id file.
     */
    public static byte[] decode(byte[] data) {
        if (data == null || data.length == 0) return null;
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (Throwable e) {
            Logger.logError(e);
            return null;
        }
    }

    private static String hex(String algorithm, String text) {
        if (TextUtils.isEmpty(text)) return null;
        try {
            // Hashes the UTF-8 bytes, so the same text gives the same hex whatever the device's
            // default charset.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("utf-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns a signed byte into 0..255 and %02x pads it: byte -1 gives ff and
                // 10 gives 0a, so MD5 yields 32 chars and SHA-256 yields 64.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Throwable e) {
            Logger.logError(e);
            return null;
        }
    }
}
