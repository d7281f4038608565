package com.pelmelix.utility.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps loaded bitmaps by URL, up to an eighth of the heap; the least recently used go first.
 */
public class MemoryCache {
    /**
     * The limit and sizeOf are both in kilobytes. A 256 MB heap gives 262144 / 8 = 32768 KB, about
     * 32 MB of bitmaps.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            // Counted in kilobytes, as the limit is
            return bitmap.getByteCount() / 1024;
        }
    };

    public Bitmap get(String url) {
        return cache.get(url);
    }

    /**
     * A failed load (null bitmap) is not kept.
     */
    public void put(String url, Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(url, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
