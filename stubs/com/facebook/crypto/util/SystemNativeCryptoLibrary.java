/*
 * Stand-in for the Conceal crypto library's system cipher loader (see NativeCryptoLibrary).
 */
package com.facebook.crypto.util;

public class SystemNativeCryptoLibrary implements NativeCryptoLibrary {
}
