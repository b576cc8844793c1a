/*
 * Starts the MediaRecorder held in the shared camera data and returns an elapsed-realtime
 * timestamp taken right after recording begins. Info and error events from the recorder go through
 * an inner wrapper to a separate status listener. The start result goes to the callback listener
 * handed to the base class. If start fails, the recorder is reset and the exception is returned.
 */
package com.motorola.camera.device.callables;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.listeners.RecorderCallbackListener;
import com.motorola.camera.device.listeners.RecorderStatusListener;

public class StartRecorderCallable extends CameraCallable<Long> {

    private static final String TAG = StartRecorderCallable.class.getSimpleName();

    /**
     * May be null, in which case the wrapper drops every recorder event.
     */
    private RecorderStatusListener mStatusListener;

    public StartRecorderCallable(RecorderStatusListener listener, RecorderCallbackListener
            callbackListener) {
        super(callbackListener);
        mStatusListener = listener;
    }

    @Override
    public CallableReturn<Long> call() {
        CameraHandlerThread.CameraData cameraData = getCameraData();

        long currentTime;

        if (Util.DEBUG)
            Log.d(TAG, "starting video capture");

        MediaRecorder recorder = cameraData.mRecorder;

        // The wrapper is installed before start so that events raised during or after start reach
        // the status listener.
        RecorderStatusWrapper statusListenerWrapper = new RecorderStatusWrapper(mStatusListener);
        recorder.setOnInfoListener(statusListenerWrapper);
        recorder.setOnErrorListener(statusListenerWrapper);

        try {
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.MR_START);
            }
            recorder.start();
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.MR_START);
            }

            // elapsed realtime once the recorder has started
            currentTime = SystemClock.elapsedRealtime();
        } catch (RuntimeException e) {
            if (Util.DEBUG)
                Log.d(TAG, "start recorder failure", e);
            // After a failed start, the recorder is reset through the shared reset routine before
            // the exception is handed back.
            CloseCameraCallable.resetRecorder(getCameraData(), true);
            return new CallableReturn<Long>(e);
        }

        // The value comes from elapsedRealtime, in milliseconds, which keeps counting through deep
        // sleep. It can be compared with the elapsedRealtime value returned when recording stops.
        return new CallableReturn<Long>(currentTime);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Turns MediaRecorder's separate info and error callbacks into one event callback. Each event
     * is tagged with the ordinal of INFO or ERROR, and the raw what and extra codes are passed
     * through unchanged.
     */
    private class RecorderStatusWrapper implements MediaRecorder.OnInfoListener,
            MediaRecorder.OnErrorListener {

        private final RecorderStatusListener mListener;

        public RecorderStatusWrapper(RecorderStatusListener listener) {
            super();
            mListener = listener;
        }

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            if (mListener != null) {
                mListener.onEventCallback(RecorderStatusListener.RecorderStatus.TYPE.INFO.ordinal(),
                        new RecorderStatusListener.RecorderStatus(what, extra));
            }
        }

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            if (mListener != null) {
                mListener.onEventCallback(RecorderStatusListener.RecorderStatus.TYPE.ERROR.ordinal(),
                        new RecorderStatusListener.RecorderStatus(what, extra));
            }
        }
    }

}
