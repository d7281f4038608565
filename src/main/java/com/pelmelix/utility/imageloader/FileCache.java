package com.pelmelix.utility.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps downloaded images in the app's cache folder, one file per URL named by the URL's hash.
 */
public class FileCache {
    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public File getFile(String url) {
        // The name is the URL's hashCode, so a negative hash gives a name like "-12345". Two URLs
        // with equal hashes share one file.
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    /**
     * Replaces the URL's file with the bitmap as a PNG.
     */
    public void saveFile(String url, Bitmap bitmap) throws IOException {
        try (OutputStream os = new FileOutputStream(getFile(url))) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
