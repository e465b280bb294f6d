/*
 * Reverses Encrypt by reading encrypted files through the shared Crypto cipher, with an Entity
 * built from each file's own name. decryptFile copies the plaintext to a new file and then removes
 * the encrypted one. decryptToBitmap decodes the plaintext straight into memory. The decryptStream
 * overloads supply the underlying stream to both and to EncryptStreamFetcher.
 */
package com.WeldeTec.WhatsAppLock.Security;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Decrypt {

    /**
     * The encrypted file is deleted only after the whole copy has finished. If reading or writing
     * throws, the finally block closes both streams and the encrypted file stays. Data moves in
     * 1024-byte chunks.
     */
    public static void decryptFile(File encryptedFile, File
            decryptionFile) throws KeyChainException, CryptoInitializationException, IOException {
        OutputStream out = null;
        InputStream in = null;
        Log.e("准备解密文件 ---- ", encryptedFile.getAbsolutePath());
        Log.e("解密后保存到 ---- ", decryptionFile.getAbsolutePath());
        try {
            in = decryptStream(encryptedFile);
            out = new FileOutputStream(decryptionFile);
            // 这里使用 bytestream
            in = new BufferedInputStream(in);
            byte[] data = new byte[1024];
            int len;
            while ((len = in.read(data)) != -1) {

                out.write(data, 0, len);
            }
            boolean result = encryptedFile.delete();
            Log.e("删除加密文件 ", result + "");
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * The stream is closed once decoded. BitmapFactory returns null if the data is not an image.
     */
    public static Bitmap decryptToBitmap(String encryptFileName)
            throws IOException, KeyChainException, CryptoInitializationException {
        try (InputStream in = decryptStream(encryptFileName)) {
            return BitmapFactory.decodeStream(in);
        }

    }

    public static InputStream decryptStream(String encryptFileName)
            throws IOException, KeyChainException, CryptoInitializationException {
        return decryptStream(new File(encryptFileName));
    }

    public static InputStream decryptStream(File encryptFile
    ) throws IOException, KeyChainException, CryptoInitializationException {
        Log.e("加密文件 ---", encryptFile.getName());
        InputStream in = new FileInputStream(encryptFile);
        // The Entity must equal the one Encrypt used, which was this same file name, so a renamed
        // file fails to decrypt. The caller owns the returned stream and must close it.
        return CryptoHolder.getInstance().getCipherInputStream(in, new Entity(encryptFile.getName()));
    }

}
