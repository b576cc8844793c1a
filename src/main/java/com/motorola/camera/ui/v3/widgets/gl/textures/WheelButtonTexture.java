/*
 * Bitmap texture for a wheel button whose GL texture is shared through a static cache keyed by
 * button. setWheelButton only flags the change, and onPreDraw does the GL work on the render pass.
 * init either reuses a cached texture id and size, or sets a bitmap from WheelButtonFactory, and
 * uploading that bitmap through setBitmapPriv stores its id in the cache. Under GLES 3.0 blending
 * keeps the per-channel maximum of source and destination.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.TextureCache;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.wheel.WheelButtonFactory;
import com.motorola.camera.ui.v3.widgets.gl.wheel.WheelButtonFactory.WHEEL_BUTTON;

/**
 * Wheel texture renders an image that is tied to view scale. This means that this
 * texture will scale against the view size, so it'll always be the same size regardless of
 * how the view is scaled.
 *
 */
public class WheelButtonTexture extends BitmapTexture {
    private static final String TAG = WheelButtonTexture.class.getSimpleName();
    /**
     * Static, so all instances share one texture per button until clearTextureCache empties it.
     */
    private static TextureCache<WHEEL_BUTTON> mTextureCache =
            new TextureCache<WHEEL_BUTTON>();

    private WHEEL_BUTTON mWheelButton;
    /**
     * mDirty means the button changed and init has not run; mRegenerate means the button was not
     * cached when set, so onPreDraw loads the texture first.
     */
    private boolean mDirty;
    private boolean mRegenerate;

    public WheelButtonTexture(iRenderer renderer) {
        super(renderer);
    }

    public WheelButtonTexture(iRenderer renderer, WHEEL_BUTTON button) {
        super(renderer);
        setWheelButton(button);
    }

    public synchronized void setWheelButton(WHEEL_BUTTON button) {
        if (Util.VERBOSE) Log.v(TAG, "setWheelButton: " + button);

        // Re-setting the same button keeps the current texture without another init.
        if (mWheelButton == button) {
            // Ignore calls for button that is already active
            return;
        }

        if (!mTextureCache.contains(button)) {
            if (Util.VERBOSE) Log.v(TAG, "setWheelButton requires regenerate of texture");
            mRegenerate = true;
        }
        mWheelButton = button;
        mDirty = true;
    }

    /**
     * Locks the class rather than any instance.
     */
    public static synchronized void clearTextureCache() {
        mTextureCache.clear();
    }

    @Override
    public synchronized void unloadTexture() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    public synchronized boolean onPreDraw() {
        // loadTexture runs before init so that the texture is loaded before init sets the button's
        // bitmap.
        if (mRegenerate) {
            loadTexture();
            mRegenerate = false;
        }

        if (mDirty) {
            init();
        }

        return super.onPreDraw();
    }

    @Override
    protected synchronized void setBitmapPriv() {
        super.setBitmapPriv();

        if (Util.VERBOSE) Log.v(TAG, "storing texture in texture cache");
        // The scaled size is truncated to int when cached and restored as is by init.
        mTextureCache.addTexture(mWheelButton, mTextureID, (int)mScaledSize.x, (int)mScaledSize.y);
    }

    @Override
    protected void setBlendFunc() {
        // On any other GLES version the default blending is left unchanged.
        if (mRenderer.getGlesVersion() == 3.0) {
            // Keep the maximum of source and destination
            GLES20.glBlendEquationSeparate(GLES30.GL_MAX, GLES30.GL_MAX);
            // With every factor set to ONE, the MAX equation yields max(src, dst) per channel.
            GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE, GLES20.GL_ONE, GLES20.GL_ONE);
        }
    }

    @Override
    protected void resetBlendFunc() {
        if (mRenderer.getGlesVersion() == 3.0) {
            // Reset equation
            GLES20.glBlendEquationSeparate(GLES20.GL_FUNC_ADD, GLES20.GL_FUNC_ADD);
        }
        mRenderer.resetBlendFunc();
    }

    // Sets up the texture from the texture cache or from the button factory
    private void init() {
        if (Util.VERBOSE) Log.v(TAG, "init: " + mWheelButton);
        // On a cache hit no bitmap is held; only the shared texture id and size are used.
        mBitmap = null;
        if (mTextureCache.contains(mWheelButton)) {
            if (Util.VERBOSE) Log.v(TAG, "init: getting bitmap from texture cache");
            TextureCache.CacheEntry entry = mTextureCache.getTexture(mWheelButton);
            mTextureID = entry.mTextureId;
            mScaledSize.set(entry.mWidth, entry.mHeight);
            mDirty = false;
        } else {
            if (Util.VERBOSE) Log.v(TAG, "init: getting bitmap from factory");
            super.setBitmap(WheelButtonFactory.getButton(mWheelButton));
        }

        // Runs on both paths so the button's size follows the view scale.
        setViewScale();
        mDirty = false;
    }
}
