/*
 * Working replacement for the Conceal crypto library's exception type (the real library's cipher
 * is a native library for Android devices only, so it cannot run here). Thrown by a KeyChain that
 * cannot give its keys, and by Crypto when a key has an unusable length.
 */
package com.facebook.crypto.exception;

public class KeyChainException extends Exception {

    private static final long serialVersionUID = 1L;

    public KeyChainException(String message) {
        super(message);
    }

    public KeyChainException(String message, Throwable cause) {
        super(message, cause);
    }

    public KeyChainException(Throwable cause) {
        super(cause);
    }
}
