/*
 * Stops the MediaRecorder held in the shared camera data and returns an elapsed-realtime time
 * taken just before the stop. The recorder is reset afterwards on every path, whether the stop
 * succeeds or fails. Stop failures are returned as exceptions, not thrown.
 */
package com.motorola.camera.device.callables;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.RecorderCallbackListener;

public class StopRecorderCallable extends CameraCallable<Long> {

    private static final String TAG = StopRecorderCallable.class.getSimpleName();

    public StopRecorderCallable(RecorderCallbackListener callbackListener) {
        super(callbackListener);
    }

    @Override
    public CallableReturn<Long> call() {
        // Stays -1 when there is no recorder, so in that case the caller gets -1 instead of a
        // timestamp.
        long currentTime = -1;

        if (Util.DEBUG)
            Log.d(TAG, "stopping recorder");

        MediaRecorder recorder = getCameraData().mRecorder;
        // The camera's shutter sound is turned off before the recorder is stopped.
        getCameraData().mCamera.enableShutterSound(false);
        try {
            if (recorder != null) {
                // Sampled before stop, so the returned time marks when the stop was requested, not
                // when it finished.
                currentTime = SystemClock.elapsedRealtime();
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.MR_STOP);
                recorder.stop();
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.MR_STOP);
            }
        } catch (IllegalStateException e) {
            if (Util.DEBUG)
                Log.d(TAG, "stop recorder failure: " + e);
            return new CallableReturn<Long>(e);
        } catch (RuntimeException e) {
            if (Util.DEBUG)
                Log.d(TAG, "stop recorder failure: " + e);
            return new CallableReturn<Long>(e);
        } finally {
            // always reset the recorder
            CloseCameraCallable.resetRecorder(getCameraData(), true);
        }

        if (Util.DEBUG)
            Log.d(TAG, "recorder stopped");

        return new CallableReturn<Long>(currentTime);
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
