/*
 * Maps integer resource IDs to CacheEntry records holding a GL texture ID with its width and
 * height, in a ConcurrentHashMap so several threads can read and write it without extra locking.
 * Callers check contains or getTexture before building a texture, then record it with addTexture.
 * clear only empties the map and touches no GL state.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper utility class to cache resources as OpenGL textures.
 */
public class ResourceTextureCache {
    private static final String TAG = ResourceTextureCache.class.getSimpleName();

    //----------------------------------------------------------------------
    // Fields
    //----------------------------------------------------------------------

    /**
     * A mapping between resource IDs and already built GL texture IDs.
     */
    private Map<Integer, CacheEntry> mTextureCacheMap = new ConcurrentHashMap<Integer, CacheEntry>();

    //----------------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------------
    public void addTexture(int resourceId, int textureId, int width, int height) {
        // put replaces any entry already stored for this resource ID, so the earlier texture ID is
        // no longer reachable through the cache.
        mTextureCacheMap.put(resourceId, new CacheEntry(textureId, width, height));
        reportCacheSize();
    }

    public CacheEntry getTexture(int resourceId) {
        // Returns null for an ID never added or added before the last clear.
        return mTextureCacheMap.get(resourceId);
    }

    public boolean contains(int resourceId) {
        return mTextureCacheMap.containsKey(resourceId);
    }

    public void clear() {
        mTextureCacheMap.clear();
    }

    //----------------------------------------------------------------------
    // Private Methods
    //----------------------------------------------------------------------
    private void reportCacheSize() {
    }

    //----------------------------------------------------------------------
    // Inner classes
    //----------------------------------------------------------------------
    public class CacheEntry {
        public int mTextureId;
        public int mWidth;
        public int mHeight;

        /**
         * CacheEntry is a non-static inner class, so each entry holds a reference to its enclosing
         * cache and needs a cache instance to be created.
         */
        public CacheEntry(int textureId, int width, int height) {
            this.mTextureId = textureId;
            this.mWidth = width;
            this.mHeight = height;
        }
    }

}
