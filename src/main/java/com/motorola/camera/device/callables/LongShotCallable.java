/*
 * Starts or stops long shot through the camera extension when a camera is open, and fails only
 * when no camera is open.
 */
package com.motorola.camera.device.callables;

import com.motorola.camera.device.framework.CameraMotExt;
import com.motorola.camera.device.listeners.CameraListener;

/**
 * Processor that starts and stops long shot.
 */
public class LongShotCallable extends CameraCallable<Void> {

    private static final String TAG = LongShotCallable.class.getSimpleName();

    private final boolean mStart;

    public LongShotCallable(boolean start, CameraListener errorListener) {
        super(errorListener);
        mStart = start;
    }

    @Override
    public CallableReturn<Void> call() {
        if (getCameraData().mCamera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        CameraMotExt motCameraExt = getCameraData().mMotCameraExt;
        // When the extension object is missing or CameraMotExt.isValid() is false, the request is
        // skipped but still reported as success.
        if (motCameraExt != null && CameraMotExt.isValid()) {
            if (mStart) {
                motCameraExt.startLongShot();
            } else {
                motCameraExt.stopLongShot();
            }
        }
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
