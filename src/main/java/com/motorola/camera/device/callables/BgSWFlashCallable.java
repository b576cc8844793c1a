/*
 * Turns software flash on or off through the camera's background-processing service. call() checks
 * for an open camera, a CameraBgProcess instance in the shared CameraData and a supported service,
 * in that order. It returns an exception result for the first check that fails. A RuntimeException
 * from swflashControl becomes the error result; otherwise an empty success result is returned.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.CameraHandlerThread.CameraData;
import com.motorola.camera.device.framework.CameraBgProcess;
import com.motorola.camera.device.listeners.CameraListener;

public class BgSWFlashCallable extends CameraCallable<Void> {
    private static final String TAG = BgSWFlashCallable.class.getSimpleName();

    /**
     * True enables and false disables; the value goes to swflashControl unchanged.
     */
    private final boolean mEnable;

    public BgSWFlashCallable(final boolean enable, final CameraListener listener) {
        super(listener);
        mEnable = enable;
    }

    @Override
    public CallableReturn<Void> call() {
        CameraData cameraData = getCameraData();
        Camera camera = cameraData.mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        CameraBgProcess bgProcess = cameraData.mCameraBgProcess;
        if (bgProcess == null) {
            return new CallableReturn<Void>(
                    new NullPointerException("Background processing instance is null"));
        }

        if (!CameraBgProcess.isValid()) {
            return new CallableReturn<Void>(new Exception("Background processing isn't supported"));
        }

        try {
            bgProcess.swflashControl(mEnable);
        } catch (RuntimeException e) {
            return new CallableReturn<Void>(e);
        }

        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
