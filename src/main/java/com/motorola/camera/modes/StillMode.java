/*
 * Base for still-picture modes: capture() starts one takePicture with a shutter and jpeg callback,
 * and jpegComplete() saves the picture and reports CAPTURE_COMPLETE, a path also taken with null
 * data when takePicture throws. In debug builds the two calls bracket the JPEG_CALLBACK KPI
 * record.
 */
package com.motorola.camera.modes;

import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.CameraOperationException;
import com.motorola.camera.Util;
import com.motorola.camera.states.StateModeInterfaceData;

public abstract class StillMode extends AbstractMode {

    private static final String TAG = "StillMode";

    /**
     * Fixed estimate returned by getPicSize(), not measured from any picture.
     */
    private final int AVG_PICTURE_SIZE = 5000000;
    protected final int PICS_PER_CAPTURE = 1;

    /**
     * Counts jpeg callbacks since the last reset in capture().
     */
    protected int capturePics = 0;

    public void capture() {
        if (Util.DEBUG) {
            Log.d(TAG, "capture");
        }
        try {
            if (Util.DEBUG) {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.JPEG_CALLBACK);
            }
            if (Util.DEBUG) {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.SHUTTER_CALLBACK);
            }
            // The counter is reset before takePicture, so a failed capture is counted afresh too.
            capturePics = 0;
            mDevice.takePicture(new ShutterCallback(this), null, null, new JpegPictureCallback(
                    this));
        } catch (CameraOperationException ex) {
            // give back a null data
            if (Util.DEBUG) {
                Log.e(TAG, "modes: capture failed" + ex);
            }
            // Passing null to jpegComplete still sends CAPTURE_COMPLETE, so the client is not left
            // waiting after a failure.
            jpegComplete(null, System.currentTimeMillis());
        }
    }

    /**
     * Handles a finished jpeg.
     */
    public void jpegComplete(byte[] data, long date) {
        if (Util.DEBUG) {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.JPEG_CALLBACK);
        }
        ++capturePics;

        // With PICS_PER_CAPTURE at 1, only the first callback after capture() saves and reports; a
        // second one raises the counter to 2 and does nothing.
        if (capturePics <= PICS_PER_CAPTURE) {

            if (data != null) {
                // Save the image to storage.
                saveImage(data, date, mStorageLocation, mCapturedLocation, mCapturedOrientation, true);
            }
            // give back a message to notify capturing is finished
            notifyClient(StateModeInterfaceData.CAPTURE_COMPLETE, 0, 0, null);

            if (Util.DEBUG) {
                Log.d(TAG, "modes: jpegComplete exit");
            }
        }
    }

    public int getPicSize() {
        return AVG_PICTURE_SIZE;
    }

    public int getPicNum() {
        return PICS_PER_CAPTURE;
    }
}
