package com.solvolio.utility.android;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * An in-memory bitmap cache for Volley's ImageLoader, sized to an eighth of the memory available to the app.
 */
public final class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public BitmapLruCache() {
        super(getDefaultCacheSizeKilobytes());
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    private static int getDefaultCacheSizeKilobytes() {
        final int maxMemoryKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return maxMemoryKilobytes / 8;
    }
}
