/*
 * Turns face detection on or off for the camera held in the shared camera data, returning failures
 * as a CallableReturn instead of throwing. Enabling installs a wrapper that copies the display
 * orientation and facing from the camera data at that moment. Each later face callback then
 * reaches the FacesDetectedListener with the faces plus that context. Disabling clears the
 * listener before stopping detection.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.FacesDetectedListener;

/**
 * Processor that enables/disables face detection.
 */
public class FaceDetectionCallable extends CameraCallable<Void> {
    private static final String TAG = FaceDetectionCallable.class.getSimpleName();

    private final FacesDetectedListener mFacesDetectedListener;
    private final boolean mEnable;

    public FaceDetectionCallable(boolean enable, FacesDetectedListener listener,
                                 CameraListener errorListener) {
        super(errorListener);
        mEnable = enable;
        mFacesDetectedListener = listener;
    }

    @Override
    public CallableReturn<Void> call() {
        CameraHandlerThread.CameraData data = getCameraData();
        Camera camera = data.mCamera;
        // With no camera handle there is nothing to configure, so the error goes into the result.
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        try {
            if (mEnable) {
                // The listener is set before startFaceDetection so the first detected faces
                // already go through the wrapper.
                camera.setFaceDetectionListener(new FaceDetectionCallbackWrapper(
                        mFacesDetectedListener, data.mDisplayOrientation, data.mFacing));
                camera.startFaceDetection();
            } else {
                camera.setFaceDetectionListener(null);
                camera.stopFaceDetection();
            }
        } catch (IllegalArgumentException e) {
            // The platform raises IllegalArgumentException when face detection is unsupported, and
            // that is returned as a failure; any other RuntimeException falls to the next catch
            // and the call still reports success.
            return new CallableReturn<Void>(e);
        } catch(RuntimeException e) {} // consume exception
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Wrapper for Camera.FaceDetectionListener. This is used to add additional info regarding the
     * current state of the device when this callback happens.
     */
    private class FaceDetectionCallbackWrapper implements Camera.FaceDetectionListener {
        private final FacesDetectedListener mFacesDetectedListener;
        private final int mDisplayOrientation;
        private final int mCameraFacing;

        private FaceDetectionCallbackWrapper(FacesDetectedListener listener,
                                             int displayOrientation, int cameraFacing) {
            mFacesDetectedListener = listener;
            mDisplayOrientation = displayOrientation;
            mCameraFacing = cameraFacing;
        }

        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            // A null listener is allowed: faces are dropped while detection keeps running.
            if (mFacesDetectedListener != null) {
                FacesDetectedListener.FaceData data =
                        new FacesDetectedListener.FaceData(faces, mDisplayOrientation, mCameraFacing);
                // The event code is always 0, and orientation and facing are the values captured
                // when detection was enabled.
                mFacesDetectedListener.onEventCallback(0, data);
            }
        }
    }

}
