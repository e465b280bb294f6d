package com.WeldeTec.WhatsAppLock.Security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.keychain.KeyChain;

import java.security.SecureRandom;

/**
 * KeyChain of CryptoHolder. The cipher key (AES-256) is made once with SecureRandom and kept,
 * Base64-encoded, in this app's private SharedPreferences, so files hidden in one run can be read
 * in the next.
 */
public class MyKeyChain implements KeyChain {

    private static final String CIPHER_KEY_PREF = "cipher_key";

    private final SharedPreferences mPreferences;

    public MyKeyChain(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("crypto_keychain", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized byte[] getCipherKey() {
        String stored = mPreferences.getString(CIPHER_KEY_PREF, null);
        if (stored != null) {
            return Base64.decode(stored, Base64.NO_WRAP);
        }
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        mPreferences.edit().putString(CIPHER_KEY_PREF, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        return key;
    }
}
