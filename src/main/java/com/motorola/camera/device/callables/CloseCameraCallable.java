/*
 * Shuts down the camera held in the shared CameraData. It first resets and releases any media
 * recorder and player, then reconnects to the camera, releases it and clears the camera fields. A
 * latch given by the caller is counted down only after the normal release path, not when the
 * camera is missing or reconnect fails. The static reset helpers take a flag that chooses between
 * a reset that keeps the object and a full release that nulls the field.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi.KPI;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread.CameraData;
import com.motorola.camera.device.listeners.CameraListener;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class CloseCameraCallable extends CameraCallable<Void> {
    private static final String TAG = CloseCameraCallable.class.getSimpleName();

    /**
     * May be null, in which case nothing is signalled.
     */
    private CountDownLatch mLatch;

    public CloseCameraCallable(CountDownLatch latch, CameraListener listener) {
        super(listener);
        mLatch = latch;
    }

    @Override
    public CallableReturn<Void> call() {
        CameraData cameraData = getCameraData();
        // Recorder and player are reset and released before the null-camera check.
        CloseCameraCallable.resetRecorder(cameraData, true);
        CloseCameraCallable.resetPlayer(cameraData, true);

        Camera camera = cameraData.mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        try {
            // Takes back the camera lock, which a recorder may hold, before release. A failure
            // still releases the camera and clears its state, then reports the error.
            camera.reconnect();
        } catch (IOException e) {
            if (Util.DEBUG) {
                Log.e(TAG, "reconnect failed.");
            }
            camera.release();
            clearCameraState(cameraData);
            return new CallableReturn<Void>(e);
        }

        if (Util.DEBUG) {
            Log.d(TAG, "releasing camera");
        }

        // The KPI records bracket only release(), so the measured time excludes the reconnect and
        // the recorder and player teardown.
        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(KPI.HAL_RELEASE);
        }

        camera.release();

        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(KPI.HAL_RELEASE);
        }

        clearCameraState(cameraData);

        if (mLatch != null) {
            mLatch.countDown();
        }

        return new CallableReturn<Void>((Void) null);
    }

    private static void clearCameraState(CameraData cameraData) {
        cameraData.mCamera = null;
        // Saves the facing of the camera being closed into mLastFacing; an id of -1 marks that no
        // camera is open.
        cameraData.mLastFacing = cameraData.mFacing;
        cameraData.mCameraId = -1;
        cameraData.mParameters = null;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected boolean shouldLogExceptions() {
        return false;
    }

    public static void resetRecorder(CameraData data, boolean releaseMediaRecorder) {
        if (data.mRecorder != null) {
            // Listeners are cleared after reset, so a recorder kept for reuse sends no further
            // info or error callbacks to the old listeners.
            data.mRecorder.reset();
            data.mRecorder.setOnInfoListener(null);
            data.mRecorder.setOnErrorListener(null);

            // With false the recorder is only reset and stays in CameraData; with true it is
            // released and the field is set to null.
            if (releaseMediaRecorder) {
                if (Util.KPI) {
                    CameraApp.getInstance().getCameraKpi().startKpiRecord(KPI.MR_RELEASE);
                }
                data.mRecorder.release();
                data.mRecorder = null;
                if (Util.KPI) {
                    CameraApp.getInstance().getCameraKpi().endKpiRecord(KPI.MR_RELEASE);
                }
            }

            // re-lock the camera
            try {
                // The recorder may hold the camera lock, so reconnect takes it back; a failure is
                // only printed in debug builds.
                data.mCamera.reconnect();
            } catch (IOException e) {
                if (Util.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void resetPlayer(CameraData data, boolean releaseMediaPlayer) {
        if (data.mPlayer != null) {
            data.mPlayer.reset();
            data.mPlayer.setOnCompletionListener(null);

            // Same keep-or-release choice as resetRecorder, but the player needs no camera
            // reconnect afterwards.
            if (releaseMediaPlayer) {
                data.mPlayer.release();
                data.mPlayer = null;
            }
        }
    }
}
