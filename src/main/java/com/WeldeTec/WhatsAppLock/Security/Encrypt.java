/*
 * Encrypts a file into a new file through the shared Crypto cipher and deletes the plaintext once
 * the copy completes. The Entity is the destination file's name, which Decrypt later rebuilds from
 * that same name.
 */
package com.WeldeTec.WhatsAppLock.Security;

import android.util.Log;

import com.facebook.crypto.Entity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Encrypt {

    /**
     * A missing source returns silently. A failed copy removes the partly written file and reaches
     * the caller as IOException, as do failures while closing.
     */
    public static void encryptFile(String from, String to) throws IOException {
        File encryptedFile = new File(to);
        InputStream in = null;
        OutputStream out = null;
        File originalFile = new File(from);
        if (!originalFile.exists()) {
            return;
        }
        Log.e("准备加密文件 ---- ", from);
        Log.e("加密后保存到 ---- ", to);
        try {
            // Bytes go to the cipher stream, which encrypts them into the buffered file stream, so
            // closing out in finally flushes both layers.
            out = new BufferedOutputStream(new FileOutputStream(encryptedFile));
            out = CryptoHolder.getInstance().getCipherOutputStream(out, new Entity(encryptedFile.getName()));

            byte[] data = new byte[1024];
            int len;

            in = new BufferedInputStream(new FileInputStream(originalFile));
            while ((len = in.read(data)) != -1) {
                out.write(data, 0, len);
            }
            // Reached only after every chunk was written. Any earlier exception keeps the
            // original, and the catch removes the destination.
            boolean result = originalFile.delete();
            Log.e("删除未加密文件 ", result + "");

        } catch (Exception e) {
            encryptedFile.delete();
            throw new IOException(e);
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }
    }
}
