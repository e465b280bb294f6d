/*
 * Working replacement for the Conceal crypto library's cipher loader (the real library loads a
 * native cipher built for Android devices only, so it cannot run here). Here it only checks that
 * the JDK cipher Crypto uses is present.
 */
package com.facebook.crypto.util;

import com.facebook.crypto.exception.CryptoInitializationException;

public interface NativeCryptoLibrary {

    /** Throws if the cipher cannot be used; returns quietly otherwise. */
    void ensureCryptoLoaded() throws CryptoInitializationException;
}
