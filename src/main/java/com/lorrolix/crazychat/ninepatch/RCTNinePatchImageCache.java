/*
 * Process-wide map from file path to decoded Drawable, created lazily with double-checked locking.
 * Entries are never evicted and stay until remove is called for their key.
 */
package com.lorrolix.crazychat.ninepatch;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class RCTNinePatchImageCache {
    /**
     * volatile lets the unlocked null check in getInstance see a fully built instance.
     */
    private static volatile RCTNinePatchImageCache sInstance = null;
    private HashMap<String, Drawable> mCache;

    public static RCTNinePatchImageCache getInstance() {
        if (sInstance == null) {
            synchronized (RCTNinePatchImageCache.class) {
                if (sInstance == null) {
                    sInstance = new RCTNinePatchImageCache();
                }
            }
        }

        return sInstance;
    }

    private RCTNinePatchImageCache() {
        mCache = new HashMap<String, Drawable>();
    }

    public void put(String key, Drawable drawable) {
        mCache.put(key, drawable);
    }

    public Drawable get(String key) {
        return mCache.get(key);
    }

    public boolean has(String key) {
        // A key stored with a null Drawable counts as absent.
        return mCache.containsKey(key) && get(key) != null;
    }

    public void remove(String key) {
        if (!mCache.containsKey(key)) return;
        mCache.remove(key);
    }
}
