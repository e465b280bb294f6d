/*
 * Working replacement for the Conceal crypto library's key source (see Crypto). The app's
 * MyKeyChain implements it.
 */
package com.facebook.crypto.keychain;

import com.facebook.crypto.exception.KeyChainException;

public interface KeyChain {

    /** The AES key (16, 24 or 32 bytes), the same on every call. */
    byte[] getCipherKey() throws KeyChainException;
}
