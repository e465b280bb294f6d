/*
 * Working replacement for the Conceal crypto library's system cipher loader (the real one loads a
 * native library built for Android devices only, so it cannot run here). It checks once that the
 * JDK / platform provides AES/GCM/NoPadding, the cipher Crypto uses.
 */
package com.facebook.crypto.util;

import com.facebook.crypto.exception.CryptoInitializationException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public class SystemNativeCryptoLibrary implements NativeCryptoLibrary {

    private volatile boolean mLoaded;

    public SystemNativeCryptoLibrary() {
    }

    @Override
    public void ensureCryptoLoaded() throws CryptoInitializationException {
        if (mLoaded) {
            return;
        }
        try {
            Cipher.getInstance("AES/GCM/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException("AES/GCM/NoPadding is not available", e);
        }
        mLoaded = true;
    }
}
