/*
 * Runs on the camera thread. With lockAfterSuccess it starts an autofocus run and later posts the
 * outcome to the FocusResultListener on the UI thread; otherwise it cancels autofocus. The
 * callable's own result only says whether the camera call was made. Whether focus succeeded
 * arrives separately through the focus listener.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.FocusResultListener;

/**
 * Starts an autofocus run and reports its result, or cancels autofocus and so unlocks the focus.
 */
public class AutoFocusCallable extends CameraCallable<Void> {

    private static final String TAG = AutoFocusCallable.class.getSimpleName();

    private final boolean mLockAfterSuccess;
    private final FocusResultListener mFocusListener;

    public AutoFocusCallable(boolean lockAfterSuccess, FocusResultListener focusListener,
            CameraListener listener) {
        super(listener);
        mLockAfterSuccess = lockAfterSuccess;
        mFocusListener = focusListener;
    }

    @Override
    public CallableReturn<Void> call() {
        Camera camera = getCameraData().mCamera;
        // Without an open camera nothing is started, and the CameraListener gets the error.
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        try {
            if (mLockAfterSuccess) {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(final boolean success, Camera camera) {
                        // The camera reports focus on its own callback thread, so the report is
                        // posted to the UI thread before the listener sees it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null focus listener is allowed, and the outcome is then
                                // dropped.
                                if (mFocusListener != null) {
                                    mFocusListener.onEventCallback(
                                            FocusResultListener.FOCUS_COMPLETE, success);
                                }
                            }
                        });
                    }
                });
            } else {
                camera.cancelAutoFocus();
            }
        } catch (RuntimeException e) {
            // A RuntimeException from the camera goes back as an error result instead of escaping
            // the camera thread.
            return new CallableReturn<Void>(e);
        }
        // A null value here means the request was accepted, not that focus succeeded.
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
