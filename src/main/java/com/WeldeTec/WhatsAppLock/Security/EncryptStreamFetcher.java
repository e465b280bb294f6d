/*
 * Lets Glide load images from encrypted files by handing it a decrypting stream, with the file
 * name as the fetcher's id.
 */
package com.WeldeTec.WhatsAppLock.Security;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class EncryptStreamFetcher implements DataFetcher<InputStream> {

    private File encryptedFile;
    private InputStream inputStream;

    public EncryptStreamFetcher(File file) {
        this.encryptedFile = file;
    }

    /**
     * Returns null when opening the decrypting stream fails, because the exception is only logged.
     */
    @Override
    public InputStream loadData(Priority priority) {
        try {
            inputStream = Decrypt.decryptStream(encryptedFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    @Override
    public void cleanup() {
        // Glide is done with the stream once it has decoded it.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Glide uses this id in its cache key, so it only tells files apart by name, not by directory.
     */
    @Override
    public String getId() {
        return encryptedFile.getName();
    }

    /**
     * Nothing to stop: loadData opens the stream synchronously.
     */
    @Override
    public void cancel() {
    }
}
