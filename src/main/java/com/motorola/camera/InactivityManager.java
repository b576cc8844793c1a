/*
 * Runs a one-shot inactivity timer on a Handler. Entering any of the eight listed camera states
 * restarts it, and exiting any of them cancels it. When it fires, an INACTIVITY_TIMEOUT event goes
 * to the listener, and a timed-out checkin is recorded only when no picture has been taken.
 */
package com.motorola.camera;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;

public class InactivityManager implements CameraStateListener {
    private static final String TAG = InactivityManager.class.getSimpleName();

    /**
     * The same message code is used to send and to remove, so removeMessages clears any pending
     * timeout.
     */
    private static final int INACTIVITY_TIMEOUT = 0;

    private final int mInactivityDelay;
    private final EventListener mEventListener;
    private final boolean mInactivityEnabled;

    /**
     * The callback runs for any message, on the looper of the thread that builds this object.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            inactivityTimeoutExpired();
            return true;
        }

    });

    public InactivityManager(int delay, EventListener listener) {
        mInactivityDelay = delay;
        mEventListener = listener;
        // Read once in the constructor, so this instance keeps the setting it started with.
        mInactivityEnabled = FeatureConfig.getBoolean(CameraApp.getInstance().getResources()
                .getString(R.string.feature_inactivity_timeout), true);
        if (Util.DEBUG) {
            Log.d(TAG, "delay: " + mInactivityDelay);
        }
    }

    private void restartInactivityTimer() {
        if (mInactivityEnabled) {
            // Removing before sending keeps at most one timeout pending. A delay of 0 only cancels
            // the timer and never arms it.
            mHandler.removeMessages(INACTIVITY_TIMEOUT);
            if (mInactivityDelay != 0) {
                // The delay is in milliseconds.
                mHandler.sendEmptyMessageDelayed(INACTIVITY_TIMEOUT, mInactivityDelay);
            }
        }
    }

    private void inactivityTimeoutExpired() {
        if (Util.DEBUG) {
            Log.d(TAG, "timeout expired");
        }
        mEventListener.dispatchEvent(new Event(Event.ACTION.INACTIVITY_TIMEOUT));
        if (!Camera.mPictureTaken) {
            BlurCheckin.getInstance().setCameraTimedOut(); // track only aborted sessions
        }
    }

    /**
     * Monitors camera state entrance events and restarts the inactivity timer if entering a
     * GUI state.
     */
    @Override
    public void onCameraStateEntry(States state) {
        // States not listed leave the timer alone.
        switch (state) {
            case IDLE:
            case FIRST_USE:
            case SETTINGS_LIST_OPENED:
            case SETTINGS_OPENED:
            case SS_REVIEW:
            case VID_REVIEW:
            case GALLERY_EMPTY:
            case GALLERY_SECURE_PHOTO:
                restartInactivityTimer();
                break;
        }
    }

    /**
     * Monitors camera state exit events and stops the inactivity timer if exiting from a GUI
     * state.
     */
    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
            case IDLE:
            case FIRST_USE:
            case SETTINGS_LIST_OPENED:
            case SETTINGS_OPENED:
            case SS_REVIEW:
            case VID_REVIEW:
            case GALLERY_EMPTY:
            case GALLERY_SECURE_PHOTO:
                // This only cancels the timer; the next listed entry arms it again.
                mHandler.removeMessages(INACTIVITY_TIMEOUT);
                break;
        }
    }
}
