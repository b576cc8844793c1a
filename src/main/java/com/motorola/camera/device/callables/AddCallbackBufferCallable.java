/*
 * Hands a caller-supplied byte array back to the open camera's preview callback buffer queue
 * through addCallbackBuffer. When no camera is open it returns an exception result; otherwise it
 * returns an empty success result.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.CameraHandlerThread.CameraData;
import com.motorola.camera.device.listeners.CameraListener;

public class AddCallbackBufferCallable extends CameraCallable<Void> {
    private static final String TAG = AddCallbackBufferCallable.class.getSimpleName();

    /**
     * Stored by reference, so the array the camera receives is the caller's own array.
     */
    private final byte[] mBuffer;

    public AddCallbackBufferCallable(final byte[] buffer,
            final CameraListener listener) {
        super(listener);
        mBuffer = buffer;
    }

    @Override
    protected boolean shouldLog() {
        return false;
    }

    @Override
    public CallableReturn<Void> call() {
        CameraData cameraData = getCameraData();
        Camera camera = cameraData.mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        camera.addCallbackBuffer(mBuffer);
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
