package com.motorola.camera.ui.v3.widgets.gl;

import android.view.MotionEvent;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.CameraStateListener;

/**
 * A part of the GL UI that TextureManager holds in one DrawOrder slot. Textures are loaded in two
 * steps: loadTextures when the GL surface is created, and loadTexturesDeferred on the GL thread
 * once the preview has started and the atlas is loaded. Only an INITIALIZED component is drawn
 * and gets touches.
 */
public abstract class iGlComponent implements CameraStateListener {

    /**
     * The kinds of capture a component animates for.
     */
    public enum CaptureType {
        NONE,
        SINGLE,
        MULTI,
        VIDEO
    }

    /**
     * UNINITIALIZED until loaded, INITIALIZE when the deferred load is due on the next frame.
     */
    public enum TextureInitState {
        UNINITIALIZED,
        INITIALIZE,
        INITIALIZED
    }

    protected final String TAG = getClass().getSimpleName();

    protected final iTextureManager mTextureManager;
    protected final iRenderer mRenderer;
    /** current display orientation in degrees */
    protected int mOrientation;
    /** size of the GL surface, null until the surface has a size */
    protected PreviewSize mViewSize;

    volatile TextureInitState mTexInitState = TextureInitState.UNINITIALIZED;

    public iGlComponent(iTextureManager textureManager, iRenderer renderer) {
        mTextureManager = textureManager;
        mRenderer = renderer;
    }

    protected String getTag() {
        return TAG;
    }

    /**
     * First loading step, on the GL thread when the surface is created.
     * @return true if the component is fully loaded and needs no deferred step
     */
    protected boolean loadTextures() {
        return false;
    }

    /**
     * Second loading step, on the GL thread once the preview runs and the atlas is loaded.
     * @return true if the component is loaded
     */
    protected boolean loadTexturesDeferred() {
        return true;
    }

    protected void unloadTextures() { }

    public abstract void onSurfaceChanged(PreviewSize size);

    /**
     * @return true if the component is to be drawn this frame
     */
    public boolean onPreDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        return true;
    }

    public void onDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        onDraw();
    }

    /**
     * For a component that takes its matrices from the texture manager itself.
     */
    public void onDraw() { }

    public void onDrawFbo(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) { }

    public boolean onUiEvent(MotionEvent event) {
        return false;
    }

    public void onRotate(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Another component tells this one that it moved to point, covering radius.
     */
    public void onCollisionCheck(iGlComponent component, Vector3F point, float radius) { }

    public boolean isTexInitialized() {
        return TextureInitState.INITIALIZED == mTexInitState;
    }

    public void setTextureInitState(TextureInitState state) {
        mTexInitState = state;
    }

    public void doLoadTextures() {
        if (loadTextures()) {
            mTexInitState = TextureInitState.INITIALIZED;
            if (mViewSize != null) {
                onSurfaceChanged(mViewSize);
            }
        }
    }

    public void doLoadTexturesDeferred() {
        if (loadTexturesDeferred()) {
            mTexInitState = TextureInitState.INITIALIZED;
            if (mViewSize != null) {
                onSurfaceChanged(mViewSize);
            }
        } else {
            mTexInitState = TextureInitState.UNINITIALIZED;
        }
    }

    public void doUnloadTextures() {
        unloadTextures();
        mTexInitState = TextureInitState.UNINITIALIZED;
    }

    public void doSurfaceChanged(PreviewSize size) {
        mViewSize = size;
        if (isTexInitialized()) {
            onSurfaceChanged(size);
        }
    }
}
