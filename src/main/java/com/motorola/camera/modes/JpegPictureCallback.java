/*
 * Forwards each JPEG the camera delivers to the mode given at construction, stamped with the
 * wall-clock time at which this callback ran.
 */
package com.motorola.camera.modes;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.Util;

/**
 * Passes the captured jpeg data and capture time to the mode.
 */
public class JpegPictureCallback implements Camera.PictureCallback {

    private static final String TAG = "JpegPictureCallback";
    private AbstractMode mMode;

    public JpegPictureCallback(AbstractMode mode) {
        mMode = mode;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (Util.DEBUG)
            Log.d(TAG, "onPictureTaken: " + camera);

        // The time is taken when the callback arrives, after the shot. Modes such as HDRMode pass
        // it to saveImage, where it names the file.
        long capturedDate = System.currentTimeMillis();

        // data is passed on even when null; HDRMode treats null as the end of the capture.
        mMode.jpegComplete(data, capturedDate);

    }

}
