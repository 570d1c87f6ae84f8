package com.alrilio.android.leaguegenius.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * A memory cache of decoded bitmaps, bounded in bytes. Caches are kept per unique name for the
 * life of the process, so lists that share a name (and a rebuilt adapter) reuse the same images.
 */
public class ImageCache {
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5; // 5MB

    private static final Map<String, ImageCache> sCaches = new HashMap<String, ImageCache>();

    private final LruCache<String, Bitmap> mMemoryCache;

    /**
     * Settings for a cache: its unique name, and memCacheSize in bytes.
     */
    public static class ImageCacheParams {
        public String uniqueName;
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;

        public ImageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }

    public ImageCache(ImageCacheParams cacheParams) {
        mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * Returns the cache already made under cacheParams.uniqueName, or makes it with these params.
     */
    public static ImageCache findOrCreateCache(Context context, ImageCacheParams cacheParams) {
        synchronized (sCaches) {
            ImageCache cache = sCaches.get(cacheParams.uniqueName);
            if (cache == null) {
                cache = new ImageCache(cacheParams);
                sCaches.put(cacheParams.uniqueName, cache);
            }
            return cache;
        }
    }

    public void addBitmapToCache(String data, Bitmap bitmap) {
        if (data == null || bitmap == null) {
            return;
        }
        if (mMemoryCache.get(data) == null) {
            mMemoryCache.put(data, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String data) {
        return mMemoryCache.get(data);
    }
}
