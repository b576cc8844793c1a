/*
 * Single-shot mode run as a service: it listens to SaveHelper between startInit and cleanup,
 * ignores stop requests, reports CAPTURE_COMPLETE for every jpeg callback, and forwards the saved
 * picture's Uri as START_POST_PROCESSING.
 */
package com.motorola.camera.modes;

import android.util.Log;

import com.motorola.camera.CameraRoll;
import com.motorola.camera.Util;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.states.RequestCompletedOrErrorInterface;
import com.motorola.camera.states.StateModeInterfaceData;

public class SingleShotService extends SingleShotMode {
    public final String TAG = "SingleShotService";

    public void startInit(RequestCompletedOrErrorInterface listener) {
        super.startInit(listener);
        if (Util.DEBUG) {
            Log.d(TAG, " startInit() ");
        }
        // Paired with removeSaveListener in cleanup().
        SaveHelper.getInstance().addSaveListener(this);
    }

    public CAPTURE_MODE getMode() {
        return CAPTURE_MODE.SERVICE_PICTURE;
    }

    /**
     * Returns without stopping anything; the base stopCapture is not called.
     */
    public void stopCapture(boolean aborted) {
        if (Util.DEBUG) {
            Log.d(TAG, "This mode does not support stop capture");
        }
        return;
    }

    /**
     * Handles a finished jpeg.
     */
    public void jpegComplete(byte[] data, long date) {

        if (data != null) {
            // Save the image to storage.
            saveImage(data, date, mStorageLocation, mCapturedLocation, mCapturedOrientation, false);
        }
        // give back a message to notify capturing is finished
        notifyClient(StateModeInterfaceData.CAPTURE_COMPLETE, 0, 0, null);

        if (Util.DEBUG) {
            Log.d(TAG, "modes: jpegComplete exit");
        }
    }

    public void onSaveComplete(final com.motorola.camera.CameraData data) {
        if (Util.DEBUG) {
            Log.d(TAG, "onSaveComplete: uri: " + data.getUri());
        }
        // The Uri is stored in mUri before being sent as the message object with arg 1.
        mUri = data.getUri();
        notifyClient(StateModeInterfaceData.START_POST_PROCESSING, 0, 1, mUri);
    }

    public void cleanup() {
        super.cleanup();
        if (Util.DEBUG) {
            Log.d(TAG, " cleanUp() ");
        }
        SaveHelper.getInstance().removeSaveListener(this);
    }
}
