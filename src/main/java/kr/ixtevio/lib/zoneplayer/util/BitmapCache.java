/*
 * A process-wide LruCache of bitmaps keyed by string, created on first use. Both the limit and
 * each entry's cost are in kilobytes, so they use the same unit. Null keys and values are screened
 * out before LruCache sees them.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 썸네일 메모리 캐시: 앱 최대 메모리의 1/8 (KB 단위) 까지 Bitmap 을 보관한다.
 */
public class BitmapCache {
    private static BitmapCache instance;

    private final LruCache<String, Bitmap> mMemCache;

    private BitmapCache() {
        // Example: a maxMemory of 256 MB gives 262144 KB / 8 = 32768 KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * context is not used. synchronized keeps two threads from each creating an instance.
     */
    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null)
            instance = new BitmapCache();
        return instance;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : mMemCache.get(key);
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null)
            mMemCache.put(key, bitmap);
    }

    public void clear() {
        mMemCache.evictAll();
    }
}
