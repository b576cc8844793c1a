/*
 * Forwards a touch event code and its timestamp to the camera's background-processing service.
 * call() requires an open camera, a CameraBgProcess instance in the shared CameraData and a
 * supported service, checked in that order. It returns an exception result for the first one
 * missing. A RuntimeException from reportTouchEvent is returned as the error instead of
 * propagating, and the values are logged only when Util.VERBOSE is set.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread.CameraData;
import com.motorola.camera.device.framework.CameraBgProcess;
import com.motorola.camera.device.listeners.CameraListener;

public class BgReportTouchEventCallable extends CameraCallable<Void> {
    private static final String TAG = BgReportTouchEventCallable.class.getSimpleName();

    private final int mTouchEvent;
    /**
     * Passed through unchanged; this class applies no unit or range check to it.
     */
    private final long mTimeStamp;

    public BgReportTouchEventCallable(int touchEvent, long timeStamp, final CameraListener listener) {
        super(listener);
        mTouchEvent = touchEvent;
        mTimeStamp = timeStamp;
    }

    /**
     * Opts this callable out of shouldLog; the verbose log inside call() is separate and still
     * runs when Util.VERBOSE is set.
     */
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

        CameraBgProcess bgProcess = cameraData.mCameraBgProcess;
        if (bgProcess == null) {
            return new CallableReturn<Void>(
                    new NullPointerException("Background processing instance is null"));
        }

        if (!CameraBgProcess.isValid()) {
            return new CallableReturn<Void>(new Exception("Background processing isn't supported"));
        }

        if (Util.VERBOSE) {
            Log.v(TAG, "reportTouchEvent -> event:" + mTouchEvent + " timestamp:" + mTimeStamp);
        }

        try {
            bgProcess.reportTouchEvent(mTouchEvent, mTimeStamp);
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
