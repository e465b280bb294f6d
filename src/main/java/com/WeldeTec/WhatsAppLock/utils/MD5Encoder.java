package com.WeldeTec.WhatsAppLock.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string, as the stored form of PINs, passwords and patterns.
 */
public class MD5Encoder {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * The MD5 digest of the string's UTF-8 bytes as 32 lowercase hex digits. Example: "1234" gives
     * "81dc9bdb52d04dc20036dbd8313ed055".
     */
    public static String encode(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(string.getBytes(Charset.forName("UTF-8")));
            char[] hex = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                hex[i * 2] = HEX_DIGITS[(hash[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX_DIGITS[hash[i] & 0x0f];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }
}
