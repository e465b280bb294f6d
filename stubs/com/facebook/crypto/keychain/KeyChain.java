/*
 * Working replacement for the Conceal crypto library's key source (the real library's cipher is a
 * native library for Android devices only, so it cannot run here). The app's MyKeyChain
 * implements it.
 *
 * This replacement's Crypto calls only getCipherKey(): AES/GCM authenticates by itself, so no MAC
 * key is needed, and Crypto draws each stream's nonce from SecureRandom itself. getMacKey() and
 * getNewIV() are kept so a key chain offers the full set of keys; implement them with fresh
 * random bytes (SecureRandom) all the same.
 */
package com.facebook.crypto.keychain;

import com.facebook.crypto.exception.KeyChainException;

public interface KeyChain {

    /** The AES key: 16 or 32 bytes (24 is accepted too). The same key every call, or old files become unreadable. */
    byte[] getCipherKey() throws KeyChainException;

    /** A MAC key (not used by this replacement's Crypto, which authenticates with GCM). */
    byte[] getMacKey() throws KeyChainException;

    /** Fresh random bytes for an IV (not used by this replacement's Crypto, which makes its own nonces). */
    byte[] getNewIV() throws KeyChainException;

    /** Forgets the stored keys; files encrypted under them can no longer be read. */
    void destroyKeys();
}
