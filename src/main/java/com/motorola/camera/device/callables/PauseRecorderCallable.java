/*
 * Pauses or resumes the recorder in the shared camera data, then returns an elapsed-realtime
 * timestamp taken right after the switch. Android N and later use MediaRecorder's own pause and
 * resume; older releases go through the MediaRecorderMotExt wrapper. Any failure, including a
 * missing recorder, comes back as an error result instead of a time.
 */
package com.motorola.camera.device.callables;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.device.execption.MediaRecorderOperationException;
import com.motorola.camera.device.framework.MediaRecorderMotExt;
import com.motorola.camera.device.listeners.RecorderCallbackListener;

/**
 * Processor that pauses/resumes the current recording.
 */
public class PauseRecorderCallable extends CameraCallable<Long> {

    private static final String TAG = PauseRecorderCallable.class.getSimpleName();

    private boolean mPause;

    public PauseRecorderCallable(boolean pause, RecorderCallbackListener errorListener) {
        super(errorListener);
        mPause = pause;
    }

    @Override
    public CallableReturn<Long> call() {
        if (Util.DEBUG) Log.d(TAG, (mPause ? "pausing" : "resuming") + " video capture");
        // The -1 is never returned: a failure leaves through the catch, so a returned value is
        // always a real timestamp.
        Long time = -1l;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pauseRecording(mPause);
            } else {
                pauseRecordingLegacy(mPause);
            }
            // elapsedRealtime counts from boot and includes time spent in deep sleep.
            time = SystemClock.elapsedRealtime();
        } catch (MediaRecorderOperationException|RuntimeException ex) {
            if (Util.DEBUG) Log.d(TAG, "pause recorder failure: ", ex);
            return new CallableReturn<Long>(ex);
        }
        return new CallableReturn<Long>(time);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * pause() and resume() exist only from N onward, and call() reaches this method only behind an
     * SDK check.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void pauseRecording(boolean pause) throws IllegalStateException {
        if (pause) {
            getCameraData().mRecorder.pause();
        } else {
            getCameraData().mRecorder.resume();
        }
    }

    private void pauseRecordingLegacy(boolean pause) throws MediaRecorderOperationException,
            RuntimeException {
        MediaRecorderMotExt mr = new MediaRecorderMotExt(getCameraData().mRecorder);
        mr.setPauseRecording(pause);
    }
}
