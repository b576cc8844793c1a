/*
 * Still mode for HDR shots. It completes pre-capture at once, then counts incoming JPEGs, saving
 * each one and reporting CAPTURE_COMPLETE once the expected number has arrived.
 */
package com.motorola.camera.modes;

import android.util.Log;

import com.motorola.camera.AppSettings;
import com.motorola.camera.Util;
import com.motorola.camera.states.StateModeInterfaceData;

/**
 * HDR still capture mode.
 */
public class HDRMode extends StillMode {

    private static final String TAG = "HDRShot";

    /**
     * Images expected per capture: 2 when HDR debug is on in the settings, otherwise 1.
     */
    private int mPictureCount = 1;

    @Override
    public void preCapture() {
        super.preCapture();
        // Pre-capture has no asynchronous step here, so completion is reported immediately.
        onPreCaptureComplete(StateModeInterfaceData.PRE_CAPTURE_COMPLETE);
        if (AppSettings.getInstance().isHDRDebugOn()) {
            mPictureCount = 2;
        } else {
            mPictureCount = 1;
        }
        if (Util.DEBUG)
            Log.v(TAG, "mPictureCount:" + mPictureCount);
    }

    @Override
    public CAPTURE_MODE getMode() {
        return CAPTURE_MODE.HDR;
    }

    @Override
    public void jpegComplete(byte[] data, long date) {
        // capturePics is inherited from StillMode. With debug on, the first JPEG gives 1 < 2 and
        // is only saved; the second gives 2 >= 2, resets the count to 0 and completes.
        capturePics++;
        if (Util.DEBUG)
            Log.v(TAG, "capturePics:" + capturePics);

        if (data != null) {
            saveImage(data, date, mStorageLocation, mCapturedLocation,
                    mCapturedOrientation, true);

            // CAPTURE_COMPLETE is sent only after mPictureCount images have arrived. Null data ends
            // the capture at once and resets the count.
            if (capturePics >= mPictureCount) {
                capturePics = 0;
                notifyClient(StateModeInterfaceData.CAPTURE_COMPLETE, 0, 0, null);
            }

            if (Util.DEBUG)
                Log.d(TAG, "modes: jpegComplete exit");
        } else {
            capturePics = 0;
            notifyClient(StateModeInterfaceData.CAPTURE_COMPLETE, 0, 0, null);
        }
    }
}
