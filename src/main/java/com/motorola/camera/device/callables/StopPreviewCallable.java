/*
 * Stops the preview on the opened camera and returns a result with no data. When no camera is
 * open, it returns an error result and never touches the camera. The caller learns of the outcome
 * only through the returned result.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.listeners.CameraListener;

public class StopPreviewCallable extends CameraCallable<Void> {

    private static final String TAG = StopPreviewCallable.class.getSimpleName();

    public StopPreviewCallable(CameraListener listener) {
        super(listener);
    }

    @Override
    public CallableReturn<Void> call() {
        Camera camera = getCameraData().mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }
        camera.stopPreview();
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
