package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import android.graphics.Bitmap;

import com.motorola.camera.CameraData;

/**
 * A thumbnail of one captured item in the photo roll.
 */
public interface iThumbnail {
    CameraData getCameraData();

    int getSeqId();

    boolean isBestShot();

    boolean isPostView();

    boolean isSaveThumb();

    void setBitmap(Bitmap bitmap, ThumbnailType type);
}
