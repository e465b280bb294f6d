/*
 * Moves files into and out of the hidden encrypted folder in batches and reports progress after
 * each file. Each encrypted file is named with the Base64 of its original path, so cryptoDecrypt
 * can rebuild the restore location from the name alone. rescanFiles then hands the changed paths
 * to the media scanner.
 */
package com.WeldeTec.WhatsAppLock.Security;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class EncryptionHelper {

    private static final int sBlockSize = 512 * 1024;

    /**
     * Files are handled in list order, and progress is reported as (total, done so far, path); for
     * example, 3, 1 and the first path after the first file. The caller's list is emptied on
     * success. If a file throws, the list stays intact and later files are not touched.
     */
    public static String[] cryptoEncrypt(List<FileInfo> payloadFileInfoAL, HideTask.UPdateListener listener) throws
            KeyChainException,
            CryptoInitializationException, IOException {
        String[] encryptedList = new String[payloadFileInfoAL.size()];
        Log.e("copy", "size" + payloadFileInfoAL);
        if (payloadFileInfoAL.size() > 0) {
            for (int i = 0; i < payloadFileInfoAL.size(); i++) {
                FileInfo info = payloadFileInfoAL.get(i);
                // getBytes here and the String constructor in cryptoDecrypt use the same default
                // charset, so the path survives the round trip.
                Encrypt.encryptFile(info.path, Const.HIDDEN_ENCRYPT_PATH + File.separator + Base64Utils
                        .androidEncode(info.path.getBytes()));
                listener.getProgress(payloadFileInfoAL.size(), (i + 1), payloadFileInfoAL.get(i).path);
                // The path is recorded even when Encrypt skipped a missing file; a failure throws.
                encryptedList[i] = info.path;
            }
        }

        payloadFileInfoAL.clear();
        return encryptedList;
    }


    /**
     * Each file is restored to the absolute path decoded from its name, and Decrypt.decryptFile
     * deletes the encrypted copy afterwards. Returns the restored paths in input order.
     */
    public static String[] cryptoDecrypt(List<File> encryptedFileList, HideTask.UPdateListener listener)
            throws
            KeyChainException,
            CryptoInitializationException, IOException {
        String[] originPaths = new String[encryptedFileList.size()];
        if (encryptedFileList.size() > 0) {
            for (int i = 0; i < encryptedFileList.size(); i++) {
                File encryptedFile = encryptedFileList.get(i);
                File originalFile = new File(new String(Base64Utils.androidDecode(encryptedFile.getName())));
                Decrypt.decryptFile(encryptedFile, originalFile);
                listener.getProgress(encryptedFileList.size(), (i + 1), encryptedFileList.get(i).getAbsolutePath());
                originPaths[i] = originalFile.getAbsolutePath();
            }

        }
        return originPaths;
    }

    /**
     * With null MIME types the scanner infers them from file extensions, and no completion
     * callback is registered.
     */
    public static void rescanFiles(Context context, String[] paths) {
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

}
