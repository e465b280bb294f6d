/*
 * Working replacement for the Conceal crypto library's exception type (the real library's cipher
 * is a native library for Android devices only, so it cannot run here). Thrown when the cipher
 * (JDK AES/GCM/NoPadding) cannot be set up.
 */
package com.facebook.crypto.exception;

public class CryptoInitializationException extends Exception {

    private static final long serialVersionUID = 1L;

    public CryptoInitializationException(String message) {
        super(message);
    }

    public CryptoInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
