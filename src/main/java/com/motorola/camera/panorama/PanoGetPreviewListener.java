/*
 * Adds onCancelled for preview runs stopped before a bitmap was produced.
 */
package com.motorola.camera.panorama;

import android.graphics.Bitmap;

public interface PanoGetPreviewListener extends PanoCallableListener<Bitmap> {

    public void onCancelled();

}
