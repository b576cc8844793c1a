/*
 * Records, for each key, the GL texture id, pixel size and DPI scale of a texture already created
 * elsewhere, in a ConcurrentHashMap so callers on different threads can add and look up entries
 * without extra locking. Callers add an entry once the texture exists, then use contains or
 * getTexture to reuse it; clear empties the whole map.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TextureCache<T> {
    private final String TAG = getClass().getSimpleName();
    private Map<T, CacheEntry> mTextureCacheMap = new ConcurrentHashMap<T, CacheEntry>();
    /**
     * Read once from the display density in the constructor; the four-argument addTexture stamps
     * every entry it adds with this value.
     */
    private ResourceTexture.DPI mDefaultDpi;

    public static class CacheEntry {
        public int mTextureId;
        public int mWidth;
        public int mHeight;
        public ResourceTexture.DPI mDpiScale;

        public CacheEntry(int id, int width, int height, ResourceTexture.DPI dpiScale) {
            mTextureId = id;
            mWidth = width;
            mHeight = height;
            mDpiScale = dpiScale;
        }
    }

    public TextureCache() {
        mDefaultDpi = ResourceTexture.DPI.getDpi(CameraApp.getInstance().getResources()
                .getDisplayMetrics().densityDpi);
    }

    public void addTexture(T drawable, int textureId, int width, int height) {
        // A duplicate key is only logged: put still replaces the old entry, so the earlier texture
        // id is no longer tracked here.
        if (mTextureCacheMap.containsKey(drawable)) {
            Log.e(TAG, "Inserting a resource that is all ready in the map!");
        }
        mTextureCacheMap.put(drawable, new CacheEntry(textureId, width, height,
                mDefaultDpi));
        reportCacheSize();
    }

    public void addTexture(T drawable, int textureId, int width, int height,
            ResourceTexture.DPI dpiScale) {
        if (mTextureCacheMap.containsKey(drawable)) {
            Log.e(TAG, "Inserting a resource that is all ready in the map!");
        }
        mTextureCacheMap.put(drawable, new CacheEntry(textureId, width, height,
                dpiScale));
        reportCacheSize();
    }

    public CacheEntry getTexture(T drawable) {
        // Returns null when the key was never added or the map has been cleared.
        return mTextureCacheMap.get(drawable);
    }

    public boolean contains(T drawable) {
        return mTextureCacheMap.containsKey(drawable);
    }

    public void clear() {
        mTextureCacheMap.clear();
    }

    private void reportCacheSize() {
        if (Util.VERBOSE) {
            long size = 0;
            // Only runs in verbose builds, summing width times height times four bytes over all
            // entries; a 64x32 entry adds 8192.
            Iterator<CacheEntry> it = mTextureCacheMap.values().iterator();
            while (it.hasNext()) {
                CacheEntry entry = it.next();
                // RGBA -> 4 bytes per pixel
                size += entry.mHeight * entry.mWidth * 4;
            }

            Log.v(TAG, "Cache size: " + size);
        }
    }
}
