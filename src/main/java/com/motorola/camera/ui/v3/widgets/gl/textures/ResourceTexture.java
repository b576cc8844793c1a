/*
 * Draws a sprite taken from the renderer's texture atlas rather than from a bitmap of its own.
 * setResource records a sprite id and reads its sprite data at once, or, when the renderer has no
 * atlas yet, sets a lazy-load flag that onPreDraw later clears by loading. loadResource sizes the
 * sprite by the ratio between the atlas density and the surface density, then pre-scales and
 * pre-translates it so it sits where it was cropped from its source image. Bitmap setting, texture
 * generation and binding are switched off, and deleting frees only the vertex buffer.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.iTextureAtlas;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * Load a texture from a resource, the data will be pulled from the atlas
 */

public class ResourceTexture extends BitmapTexture {
    private static final String TAG
        = ResourceTexture.class.getSimpleName();

    public static final int INVALID_RES = -1;
    private int mResource = INVALID_RES;

    /**
     * Density buckets with their scale relative to 160; getDpi picks the bucket at or below a
     * density, so getDpi(300) gives HDPI_SCALE (240), and anything under 120, such as 100, falls
     * back to the lowest bucket, LDPI_SCALE.
     */
    public enum DPI {
        LDPI_SCALE(.75f, 120),
        MDPI_SCALE(1, 160),
        HDPI_SCALE(1.5f, 240),
        XHDPI_SCALE(2, 320),
        HDPI400_SCALE(2.5f, 400),
        XXHDPI_SCALE(3, 480),
        HDPI560_SCALE(3.5f, 560),
        XXXHDPI_SCALE(4, 640),
        ;
        public final float mScale;
        public final int mDensity;
        private static final TreeMap<Integer, DPI> DPI_MAP = new TreeMap<Integer, DPI>();
        static {
            for (DPI dpi : DPI.values()) {
                DPI_MAP.put(dpi.mDensity, dpi);
            }
        }

        private DPI(float scale, int density) {
            mScale = scale;
            mDensity = density;

        }
        /**
         * Ratio of target to source scale; for example getScale(XXHDPI_SCALE, XHDPI_SCALE) is 2/3,
         * so a sprite from a 3x atlas shown on a 2x surface shrinks to two thirds of its size.
         */
        public static float getScale(DPI from, DPI to) {
            return to.mScale/from.mScale;
        }
        public static DPI getDpi(int density) {
            Map.Entry<Integer, DPI> foundEntry = DPI_MAP.floorEntry(density);
            return foundEntry != null ? foundEntry.getValue() : DPI_MAP.firstEntry().getValue();
        }
    }

    /**
     * Field initializers run after the superclass constructor and before setResource in the
     * constructor, so mRenderer is read here and mResource is already INVALID_RES when setResource
     * compares against it.
     */
    private DPI mDisplayDpi = mRenderer.getSurfaceDpi();
    /**
     * Until a sprite is loaded the resource density equals the display density, giving a scale of
     * 1.
     */
    private DPI mResourceDpi = mDisplayDpi;

    public ResourceTexture(iRenderer renderer) {
        this(renderer, INVALID_RES);
    }

    public ResourceTexture(iRenderer renderer, int resId) {
        super(renderer);
        setResource(resId);
    }

    /**
     * Pixels always come from the atlas, so a supplied bitmap is ignored.
     */
    @Override
    public synchronized void setBitmap(Bitmap bitmap) {
        //NA
    }

    /**
     * Passing the current id or INVALID_RES changes nothing, so this can't clear a resource that
     * is already set.
     */
    public synchronized void setResource(int res) {
        if (Util.VERBOSE) Log.v(TAG, "setResource -> to:" + (res == INVALID_RES ? "INVALID_RES" : res) + " for: " + this);
        if (mResource != res && res != INVALID_RES) {
            mResource = res;
            if (mRenderer.getTextureAtlas() != null) {
                loadResource();
            } else {
                // The atlas isn't available yet, so onPreDraw loads the sprite on a later frame.
                mLazyLoad = true;
            }
        }
    }

    public int getResource() {
        return mResource;
    }

    private boolean mLazyLoad;
    private static final int ACTIVE_TEXTURE = GLES20.GL_TEXTURE2;
    /**
     * Returns false to skip drawing this frame; a pending delete wins over any lazy load, and the
     * vertex buffer is refreshed last, after a lazy load has supplied new vertex data.
     */
    @Override
    public synchronized boolean onPreDraw() {
        // without a resource, only load when dirty
        if (INVALID_RES == mResource) {
            if (mDirty) {
                loadTexture();
            } else {
                return false;
            }
        }

        if (mDeleteTex) {
            deleteTexture();
            return false;
        }

        if (mLazyLoad) {
            loadResource();
        }

        if (mUpdateVertices) {
            updateVerticesVbo();
        }
        return true;
    }

    /**
     * Delete texture
     */
    @Override
    public synchronized void deleteTexture() {
        if (Util.VERBOSE) Log.v(TAG, "deleteTexture -> " + this);
        // Acts only when a delete is pending, and releases only the vertex buffer; no texture
        // handle is deleted here.
        if (mDeleteTex) {
            GlToolBox.deleteVbo(mVbo);
            mVbo = 0;
            mDeleteTex = false;
        }
    }

    /*
     * Override to avoid taking bitmap dimensions into consideration.
     */
    @Override
    protected void setViewScale() {
        // Uses half the density-scaled sprite size, matching the pre-scale set in loadResource.
        setPreScale(mScaledSize.x / 2, mScaledSize.y / 2, 1);
    }

    @Override
    protected void generateTexture() {
        // NA
    }
    @Override
    protected int getActiveTexture() {
        // Sprites are sampled through texture unit GL_TEXTURE2.
        return ACTIVE_TEXTURE;
    }

    @Override
    protected boolean shouldBindTexture() {
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + ", res:" + mResource + ", lazyLoad:" + mLazyLoad + ", dpi:" + mResourceDpi;
    }

    /**
     * The pre-translation moves the sprite from the source image's centre to its own centre with y
     * flipped: for a 100x100 source and a sprite rect at left 10, top 20, 40 wide and 30 high, x
     * is -(50-30) = -20 and y is 50-35 = 15.
     */
    protected void loadResource() {
        try {
            iTextureAtlas.SpriteData data = mRenderer.getTextureAtlas().getSpriteData(mResource);
            mSourceSize = data.mSourceSize;
            mResourceDpi = data.mAtlasDpi;
            mScaledSize.set(data.mSpriteSize.width() * DPI.getScale(mResourceDpi, mDisplayDpi),
                    data.mSpriteSize.height() * DPI.getScale(mResourceDpi, mDisplayDpi));

            setPreScale(mScaledSize.x / 2, mScaledSize.y / 2, 1);
            setPreTranslation(-(mSourceSize.x/2 - (data.mSpriteSize.left+data.mSpriteSize.width()/2)),
                    (mSourceSize.y/2 - (data.mSpriteSize.top+data.mSpriteSize.height()/2)),
                    0);
            setVerticesData(data.mVerticeData);
            mLazyLoad = false;

            if (Util.VERBOSE) Log.v(TAG, "loadResource -> " + this);
        } catch (NoSuchElementException e) {
            Log.w(TAG, "Resource not found in atlas " + mResource);
        }
    }
}
