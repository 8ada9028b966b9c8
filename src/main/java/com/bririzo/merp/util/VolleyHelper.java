/*
 * Keeps one ImageLoader for the app, made lazily together with its request queue and BitmapCache,
 * and lets callers evict urls from both caches so that changed images reload. The three static
 * fields are set together under the class lock, so the queue and the cache exist exactly when the
 * loader does.
 */
package com.bririzo.merp.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bririzo.merp.remote.ErpService;

/**
 * One Volley image loader for the whole app, over a request queue with its disk cache and an
 * in-memory bitmap cache. Both are made on first use, from the application that ErpService holds.
 */
public class VolleyHelper {

    private static RequestQueue sRequestQueue;
    private static BitmapCache sBitmapCache;
    private static ImageLoader sImageLoader;

    public static synchronized ImageLoader getImageLoader() {
        if (sImageLoader == null) {
            sRequestQueue = Volley.newRequestQueue(ErpService.getInstance().getApplication());
            sBitmapCache = new BitmapCache();
            sImageLoader = new ImageLoader(sRequestQueue, sBitmapCache);
        }
        return sImageLoader;
    }

    /**
     * Drops the images of these urls from both caches, so the next load fetches them again.
     */
    public static synchronized void removeFromCache(String... urls) {
        // Before the first getImageLoader call there is nothing cached to drop.
        if (sImageLoader == null) {
            return;
        }
        for (String url : urls) {
            sRequestQueue.getCache().remove(url);
            sBitmapCache.removeUrl(url);
        }
    }

    /**
     * Keeps up to an eighth of the heap in bitmaps. ImageLoader keys each bitmap by its size
     * limits followed by the url.
     */
    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapCache() {
            // Capacity is in KB: a 256 MB heap gives 262144 KB, an eighth of which is 32768.
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Measured in KB to match the capacity's unit.
            return bitmap.getByteCount() / 1024;
        }

        @Override
        public Bitmap getBitmap(String key) {
            return get(key);
        }

        @Override
        public void putBitmap(String key, Bitmap bitmap) {
            put(key, bitmap);
        }

        void removeUrl(String url) {
            // Iterates a snapshot copy so that remove does not change the map being walked;
            // endsWith matches every size variant of the url.
            for (String key : snapshot().keySet()) {
                if (key.endsWith(url)) {
                    remove(key);
                }
            }
        }
    }
}
