/*
 * Working replacement for the Conceal crypto library's exception type (see Crypto): a KeyChain
 * cannot give its key.
 */
package com.facebook.crypto.exception;

public class KeyChainException extends Exception {
}
