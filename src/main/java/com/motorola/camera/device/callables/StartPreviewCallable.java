/*
 * Starts the camera preview on a chosen surface and reports the outcome in two ways. call attaches
 * the surface, registers a one-shot frame callback and starts preview, and returns any error. A
 * successful start is reported later, when the first preview frame arrives and the listener's
 * onComplete receives the display orientation and facing. Camera info is read once, when the
 * callable is built, from the facing setting stored at that moment.
 */
package com.motorola.camera.device.callables;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.CallableListener;
import com.motorola.camera.device.listeners.StartPreviewListener;
import com.motorola.camera.device.listeners.StartPreviewListener.StartPreviewData;

import java.io.IOException;

public class StartPreviewCallable extends CameraCallable<StartPreviewData> {

    private static final String TAG = StartPreviewCallable.class.getSimpleName();

    private final Camera.CameraInfo mCameraInfo;
    private final SurfaceTexture mSurfaceTexture;
    private final SurfaceHolder mSurfaceHolder;

    /**
     * Runs only on the first frame after startPreview, because it is registered as a one-shot
     * callback. The frame bytes themselves are ignored.
     */
    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (Util.DEBUG)
                Log.d(TAG, "Start preview callback rx");

            StartPreviewListener camListener = (StartPreviewListener) mCameraListener.get();

            StartPreviewData previewData = new StartPreviewData();

            // exit preview callable if camera is not running
            if (getCameraData().mCameraId == -1) {
                return;
            }

            previewData.mDisplayOrientation =
                    SetDisplayOrientationCallable.getDisplayOrientation(mCameraInfo);
            previewData.mFacing = mCameraInfo.facing;

            // If the listener is gone by the time the frame arrives, the completion is dropped
            // without any notice.
            if (camListener != null) {
                camListener.onComplete(previewData);
            }
        }
    };

    /**
     * The holder stays null, so call takes the texture branch.
     */
    public StartPreviewCallable(SurfaceTexture surfaceTexture, StartPreviewListener listener) {
        super(listener);
        mSurfaceTexture = surfaceTexture;
        mSurfaceHolder = null;
        mCameraInfo = getCameraInfo();
    }

    public StartPreviewCallable(SurfaceHolder surfaceHolder, StartPreviewListener listener) {
        super(listener);
        mSurfaceTexture = null;
        mSurfaceHolder = surfaceHolder;
        mCameraInfo = getCameraInfo();
    }

    /**
     * With neither surface set, call skips attaching a surface and goes straight to starting
     * preview.
     */
    public StartPreviewCallable(StartPreviewListener listener) {
        super(listener);
        mSurfaceTexture = null;
        mSurfaceHolder = null;
        mCameraInfo = getCameraInfo();
    }

    @Override
    public CallableReturn<StartPreviewData> call() {
        Camera camera = getCameraData().mCamera;
        if (camera == null) {
            return new CallableReturn<StartPreviewData>(new Exception("Camera isn't opened"));
        }

        // A failure to attach the surface is logged and returned as an error, and preview is not
        // started.
        try {
            if (mSurfaceTexture != null) {
                camera.setPreviewTexture(mSurfaceTexture);
            } else if (mSurfaceHolder != null) {
                camera.setPreviewDisplay(mSurfaceHolder);
            }
        } catch (IOException exc) {
            Log.e(TAG, "setPreviewDisplay failed.");
            return new CallableReturn<StartPreviewData>(exc);
        }

        try {
            // Runtime failures from registering the callback or from startPreview are returned as
            // error results, not thrown.
            startPreview(camera, mPreviewCallback);
        } catch (RuntimeException e) {
            return new CallableReturn<StartPreviewListener.StartPreviewData>(e);
        }

        // Success carries no data here, because the orientation and facing details come later from
        // the frame callback.
        return new CallableReturn<StartPreviewListener.StartPreviewData>((StartPreviewData) null);
    }

    /**
     * Only failures are forwarded from here. When the exception is null nothing happens, since a
     * successful start is reported by the preview callback instead.
     */
    @Override
    public void callback(CallableReturn<StartPreviewData> cr) {
        Exception e = cr.exception;
        if (e != null) {
            CallableListener listener = mCameraListener.get();
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private static void startPreview(Camera camera, Camera.PreviewCallback callback) {
        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.START_PREVIEW);
        }
        // The one-shot callback is registered before startPreview so that the first frame produced
        // is caught. With KPI enabled, START_PREVIEW timing covers these two calls, and
        // AWB_AE_CONVERGENCE timing begins right after them.
        camera.setOneShotPreviewCallback(callback);
        camera.startPreview();
        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.START_PREVIEW);
            CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.AWB_AE_CONVERGENCE);
        }
    }

    /**
     * Looks up the camera info for the facing currently stored in settings. Each constructor calls
     * it.
     */
    private Camera.CameraInfo getCameraInfo() {
        CameraApp app = CameraApp.getInstance();
        return app.getCameraInfo(app.getSettings().getCameraFacingSetting().getValue());
    }

}
