package com.WeldeTec.WhatsAppLock.Security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * KeyChain of CryptoHolder. The cipher key (AES-256) and the MAC key are made once with
 * SecureRandom and kept, Base64-encoded, in this app's private SharedPreferences, so files hidden
 * in one run can be read in the next. Every IV is new. Callers get copies of the keys.
 */
public class MyKeyChain implements KeyChain {

    private static final String PREFS_NAME = "crypto_keychain";
    private static final String CIPHER_KEY_PREF = "cipher_key";
    private static final String MAC_KEY_PREF = "mac_key";

    private static final int CIPHER_KEY_LENGTH = 32;
    private static final int MAC_KEY_LENGTH = 64;
    private static final int IV_LENGTH = 12;

    private final SharedPreferences mPreferences;
    private final SecureRandom mSecureRandom = new SecureRandom();
    private byte[] mCipherKey;
    private byte[] mMacKey;

    public MyKeyChain(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized byte[] getCipherKey() throws KeyChainException {
        if (mCipherKey == null) {
            mCipherKey = getOrCreateKey(CIPHER_KEY_PREF, CIPHER_KEY_LENGTH);
        }
        return mCipherKey.clone();
    }

    @Override
    public synchronized byte[] getMacKey() throws KeyChainException {
        if (mMacKey == null) {
            mMacKey = getOrCreateKey(MAC_KEY_PREF, MAC_KEY_LENGTH);
        }
        return mMacKey.clone();
    }

    @Override
    public byte[] getNewIV() throws KeyChainException {
        byte[] iv = new byte[IV_LENGTH];
        mSecureRandom.nextBytes(iv);
        return iv;
    }

    /**
     * Forgets both keys, here and in the preferences. Files encrypted with them can no longer be
     * read; the next use makes new keys.
     */
    @Override
    public synchronized void destroyKeys() {
        if (mCipherKey != null) {
            Arrays.fill(mCipherKey, (byte) 0);
            mCipherKey = null;
        }
        if (mMacKey != null) {
            Arrays.fill(mMacKey, (byte) 0);
            mMacKey = null;
        }
        mPreferences.edit().remove(CIPHER_KEY_PREF).remove(MAC_KEY_PREF).commit();
    }

    /**
     * The stored key of that length, or a new one. A new key is written with commit(), so it is
     * on disk before anything is encrypted with it.
     */
    private byte[] getOrCreateKey(String pref, int length) {
        String stored = mPreferences.getString(pref, null);
        if (stored != null) {
            try {
                byte[] key = Base64.decode(stored, Base64.NO_WRAP);
                if (key.length == length) {
                    return key;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        byte[] key = new byte[length];
        mSecureRandom.nextBytes(key);
        mPreferences.edit().putString(pref, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        return key;
    }
}
