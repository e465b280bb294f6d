/*
 * Encrypts and decrypts strings for storage. encryptDES runs DES in CBC mode with PKCS5 padding,
 * using a key made from the key string's bytes and the fixed iv, then Base64-encodes the result.
 * decryptDES reverses both steps. A value written by one can be read by the other only with the
 * same key string and the same iv. The checked crypto exceptions are printed, and the method still
 * returns a result built from an empty byte array.
 */
package com.WeldeTec.WhatsAppLock.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DESUtils {

    /**
     * Shared by both directions; changing it makes text encrypted earlier unreadable.
     */
    private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

    /**
     * 加密
     */
    public static String encryptDES(String encryptString, String encryptKey) {
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        // getBytes uses the platform default charset, and both methods convert key and text the
        // same way.
        SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), "DES");
        byte[] encryptedData = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
            // PKCS5 always pads to the next multiple of 8 bytes: 6 input bytes give 8, and 8 give
            // 16.
            encryptedData = cipher.doFinal(encryptString.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } finally {
            // The return in finally also runs after a caught exception, giving the Base64 form of
            // an empty array in that case.
            return Base64.encode(encryptedData);
        }
    }

    /**
     * 解密
     */
    public static String decryptDES(String decryptString, String decryptKey) {
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        SecretKeySpec key = new SecretKeySpec(decryptKey.getBytes(), "DES");
        byte[] decryptedData = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
            // With a wrong key, the padding check usually fails, BadPaddingException is caught,
            // and an empty string comes back.
            decryptedData = cipher.doFinal(Base64.decode(decryptString));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } finally {
            // Decodes with the default charset, matching the getBytes call in encryptDES.
            return new String(decryptedData);
        }
    }
}
