package com.motorola.camera.device.callables;

import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.CameraHandlerThread.CameraData;
import com.motorola.camera.device.listeners.CallableListener;

import java.lang.ref.WeakReference;

/**
 * Base for a camera step. CameraService runs it on the CameraHandlerThread; the result is handed
 * to the listener on the UI thread.
 */
public abstract class CameraCallable<T> {

    protected static final String TAG = CameraCallable.class.getSimpleName();

    /**
     * Held weakly so that a queued step never keeps its listener alive.
     */
    protected final WeakReference<CallableListener> mCameraListener;

    private CameraData mCameraData;

    private long mBegin;

    public CameraCallable(CallableListener listener) {
        mCameraListener = new WeakReference<CallableListener>(listener);
    }

    public abstract CallableReturn<T> call();

    public String getTag() {
        return getClass().getSimpleName();
    }

    public void run() {
        mCameraData = ((CameraHandlerThread) Thread.currentThread()).getCameraData();
        if (Util.DEBUG && shouldLog()) Log.d(getTag(), "Begin");
        mBegin = SystemClock.elapsedRealtime();

        final CallableReturn<T> result = call();

        if (Util.DEBUG && shouldLog()) {
            Log.d(getTag(), "End (dur:" + (SystemClock.elapsedRealtime() - mBegin) + ")");
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback(result);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void callback(CallableReturn<T> cr) {
        final CallableListener listener = mCameraListener.get();

        if (cr.exception != null) {
            if (shouldLogExceptions()) Log.w(getTag(), "Exception in result", cr.exception);
            if (listener != null) listener.onError(cr.exception);
        } else {
            if (listener != null) listener.onComplete(cr.value);
        }
    }

    /**
     * The state of the camera, as the camera thread holds it.
     */
    protected CameraData getCameraData() {
        return mCameraData;
    }

    /**
     * The parameters last read from the open camera. Only the camera thread may use them.
     */
    protected Camera.Parameters getCameraParameters() throws IllegalAccessException {
        if (!CameraHandlerThread.TAG.equals(Thread.currentThread().getName())) {
            throw new IllegalAccessException("Invalid thread access of Camera Parameters");
        }
        return getCameraData().mParameters;
    }

    protected static void runOnUiThread(Runnable task) {
        CameraApp.getInstance().postRunnable(task);
    }

    protected boolean shouldLog() {
        return true;
    }

    protected boolean shouldLogExceptions() {
        return true;
    }
}
