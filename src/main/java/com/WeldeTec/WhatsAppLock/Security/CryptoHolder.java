/*
 * Holds the one Crypto instance shared by Encrypt, Decrypt and EncryptStreamFetcher. init builds
 * it from MyKeyChain and the system native library, and getInstance returns null until init has
 * run.
 */
package com.WeldeTec.WhatsAppLock.Security;

import android.content.Context;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

public class CryptoHolder {

    private static Crypto sCrypto;

    private CryptoHolder() {
    }

    public static void init(Context c) {
        sCrypto = new Crypto(new MyKeyChain(c), new SystemNativeCryptoLibrary());
    }

    public static Crypto getInstance() {
        return sCrypto;
    }
}
