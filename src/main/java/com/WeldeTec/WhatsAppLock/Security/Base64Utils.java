/*
 * Converts bytes to one-line Base64 that can serve as a file name, and back. It swaps each '/' for
 * '&' so the text holds no path separator.
 */
package com.WeldeTec.WhatsAppLock.Security;

import android.util.Base64;

public class Base64Utils {

    public static byte[] androidDecode(String src) {
        return Base64.decode(src.replace("&", "/"), Base64.NO_WRAP);
    }

    public static String androidEncode(byte[] src) {
        return Base64.encodeToString(src, Base64.NO_WRAP).replace("/", "&");
    }
}
