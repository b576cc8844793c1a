/*
 * Receives the camera's raw picture callback and, in debug builds, logs the camera object; it does
 * nothing else with the picture.
 */
package com.motorola.camera.modes;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.Util;

public class RawPictureCallback implements Camera.PictureCallback {

    private static final String TAG = "RawPictureCallback";

    private AbstractMode mMode;

    public RawPictureCallback(AbstractMode mode) {
        this.mMode = mode;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (Util.DEBUG) {
            Log.d(TAG, "onPictureTaken: " + camera);
        }
    }

}
