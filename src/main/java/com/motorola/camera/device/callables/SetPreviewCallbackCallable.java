package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.listeners.ByteBufferCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;

import java.nio.ByteBuffer;

/**
 * Hands preview frames to a listener, on the camera's callback thread. A continuous callback
 * fills the buffers queued with addCallbackBuffer; otherwise the camera allocates each frame,
 * for every frame when the callback is set, or for the next frame only. A null listener removes
 * the callback.
 */
public class SetPreviewCallbackCallable extends CameraCallable<Void> {

    private static final String TAG = SetPreviewCallbackCallable.class.getSimpleName();

    private final ByteBufferCallbackListener mPreviewListener;
    private final boolean mIsSet;
    private final boolean mIsContinuous;

    public SetPreviewCallbackCallable(ByteBufferCallbackListener previewListener,
            boolean isSet, boolean isContinuous, CameraListener listener) {
        super(listener);
        mPreviewListener = previewListener;
        mIsSet = isSet;
        mIsContinuous = isContinuous;
    }

    @Override
    public CallableReturn<Void> call() {
        Camera camera = getCameraData().mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        Camera.PreviewCallback callback = null;
        if (mPreviewListener != null) {
            callback = new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    mPreviewListener.onEventCallback(0, ByteBuffer.wrap(data));
                }
            };
        }

        if (mIsContinuous) {
            camera.setPreviewCallbackWithBuffer(callback);
        } else if (mIsSet) {
            camera.setPreviewCallback(callback);
        } else {
            camera.setOneShotPreviewCallback(callback);
        }
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
