/*
 * Marks listeners for a panorama preview request whose result type is Bitmap.
 */
package com.motorola.camera.device.listeners;

import android.graphics.Bitmap;

public interface PanoGetPreviewListener extends CallableListener<Bitmap> {

}
