/*
 * Still mode that saves a burst: capture() reads the burst count and starts a single takePicture,
 * and jpegComplete() counts arriving pictures, reporting CAPTURE_COMPLETE once the count reaches
 * the burst size or when a picture fails.
 */
package com.motorola.camera.modes;

import android.util.Log;

import com.motorola.camera.AppSettings;
import com.motorola.camera.CameraOperationException;
import com.motorola.camera.Util;
import com.motorola.camera.states.StateModeInterfaceData;

public class MultishotMode extends StillMode {
    private String TAG = "Multishot";
    private int mBurstCount;

    @Override
    public CAPTURE_MODE getMode() {
        return CAPTURE_MODE.MULTISHOT;
    }

    public void preCapture() {
        super.preCapture();
        onPreCaptureComplete(StateModeInterfaceData.PRE_CAPTURE_COMPLETE);
    }

    public void capture() {
        // Read on each capture, so a changed setting takes effect on the next burst.
        mBurstCount = AppSettings.getInstance().getBurstCount();

        try {
            mDevice.takePicture(new ShutterCallback(this), null, null,
                    new JpegPictureCallback(this));
        } catch (CameraOperationException ex) {
            jpegComplete(null, System.currentTimeMillis());
        }
    }

    /**
     * Handles a finished jpeg of the burst.
     */
    public void jpegComplete(byte[] data, long date) {
        ++capturePics;

        if (data != null) {
            // Save the image to storage.
            saveImage(data, date, mStorageLocation,
                    mCapturedLocation, mCapturedOrientation, true);

            // With a burst count of 3, the third saved jpeg resets the counter and completes the
            // capture.
            if (capturePics == mBurstCount) {
                capturePics = 0;
                // give back a message to notify capturing is finished
                notifyClient(StateModeInterfaceData.CAPTURE_COMPLETE, 0, 0, null);
            }
            if (Util.DEBUG) {
                Log.d(TAG, "modes: jpegComplete exit");
            }
        } else {
            // A null picture, including one from a failed takePicture, ends the burst early and
            // resets the counter.
            capturePics = 0;
            // give back a message to notify capturing is finished
            notifyClient(StateModeInterfaceData.CAPTURE_COMPLETE, 0, 0, null);
        }
    }
}
