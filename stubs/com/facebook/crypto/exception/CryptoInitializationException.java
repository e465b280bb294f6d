/*
 * Working replacement for the Conceal crypto library's exception type (see Crypto): the cipher
 * cannot be set up.
 */
package com.facebook.crypto.exception;

public class CryptoInitializationException extends Exception {

    public CryptoInitializationException(Throwable cause) {
        super(cause);
    }
}
