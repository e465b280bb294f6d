package com.WeldeTec.WhatsAppLock.Security;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.File;
import java.io.InputStream;

/**
 * Glide model loader for hidden photos: each File is read through EncryptStreamFetcher, which
 * decrypts it. Used with Glide.with(..).using(new EncryptStreamLoader()).from(File.class).
 */
public class EncryptStreamLoader implements StreamModelLoader<File> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(File model, int width, int height) {
        return new EncryptStreamFetcher(model);
    }
}
