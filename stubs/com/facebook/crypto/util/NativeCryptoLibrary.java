/*
 * Stand-in for the Conceal crypto library's native cipher loader (the real one loads a library
 * built for Android devices only). This replacement's Crypto uses the JDK's cipher, so there is
 * nothing to load.
 */
package com.facebook.crypto.util;

public interface NativeCryptoLibrary {
}
