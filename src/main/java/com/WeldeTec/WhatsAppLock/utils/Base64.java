package com.WeldeTec.WhatsAppLock.utils;

/**
 * Base64 text of bytes for DESUtils, kept on one line without line breaks.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Line breaks in the text are ignored. Text that is not Base64 throws IllegalArgumentException.
     */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
