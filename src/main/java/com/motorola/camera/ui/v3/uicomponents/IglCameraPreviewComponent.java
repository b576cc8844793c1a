package com.motorola.camera.ui.v3.uicomponents;

import android.graphics.SurfaceTexture;

import com.motorola.camera.EventListener;

/**
 * IglCameraPreviewComponent interface specifies IGL specific methods.
 *
 */
public interface IglCameraPreviewComponent extends EventListener {

    /**
     * Sets the surface
     * @param surface Surface texture
     */
    void setSurface(SurfaceTexture surface);

}
