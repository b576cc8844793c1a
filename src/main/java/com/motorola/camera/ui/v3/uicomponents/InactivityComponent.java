/*
 * Dispatches an inactivity timeout event once the camera has stayed in one idle-like state for a
 * delay read from resources. Entering such a state restarts a single delayed Handler message, and
 * leaving it cancels that message. If the message is delivered, the callback sends
 * INACTIVITY_TIMEOUT to the event listener. Whether the timer runs is read from feature config at
 * construction and read again when DEBUG_UI exits.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;

/**
 * Class for handling inactivity timeout. Dispatches an inactivity timeout event when the timer
 * expires while the camera stays in one of the idle-like states.
 */
public class InactivityComponent extends AbstractComponent {
    private static final String TAG = InactivityComponent.class.getSimpleName();

    // Handler for message when timeouts
    // -------------------------------------------
    private static final int    INACTIVITY_TIMEOUT     = 0;
    /**
     * Only INACTIVITY_TIMEOUT is ever posted, so the callback ignores msg.what; returning true
     * marks the message handled.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            inactivityTimeoutExpired();
            return true;
        }
    });

    // Timeout delay and current state
    // -------------------------------------------
    private final int mInactivityDelay;
    private final int mInactivityLongDelay;
    /**
     * Not final because it is refreshed when DEBUG_UI exits; while false, restarts schedule
     * nothing.
     */
    private boolean mTimeoutEnabled;

    public InactivityComponent(View parentView, EventListener eventHandler) {
        super(parentView, eventHandler);
        Resources res = CameraApp.getInstance().getResources();
        mTimeoutEnabled = isInactivityEnabled();
        mInactivityDelay = res.getInteger(R.integer.setting_inactivity_timeout_value);
        mInactivityLongDelay = res.getInteger(R.integer.setting_inactivity_long_timeout_value);

        if (Util.DEBUG) {
            Log.d(TAG, "inactivity: enabled=" + mTimeoutEnabled + ", short=" + mInactivityDelay + ", long=" + mInactivityLongDelay);
        }
    }

    /**
     * Restart inactivity timer with the short delay.
     */
    private void restartInactivityTimer() {
        // Use short delay time as default
        restartInactivityTimer(mInactivityDelay);
    }

    /**
     * Restart inactivity timer with new delay. A short delay of zero disables the timer.
     */
    private void restartInactivityTimer(int delay) {
        // When disabled, nothing is removed or posted; removing first keeps at most one timeout
        // pending, and the delay is in milliseconds.
        if (mTimeoutEnabled) {
            // clear pending messages and reset timer with new delay
            mHandler.removeMessages(INACTIVITY_TIMEOUT);
            // The short delay is checked even when the long delay is passed, so a short value of 0
            // disables both; with short 0 and long 5000, entering VID_PAUSED schedules nothing.
            if (mInactivityDelay != 0) {
                mHandler.sendEmptyMessageDelayed(INACTIVITY_TIMEOUT, delay);
            }
        }
    }

    private boolean isInactivityEnabled() {
        return FeatureConfig.getBoolean(R.string.feature_inactivity_timeout,
                R.bool.pref_camera_inactivity_timeout_default);
    }

    /**
     * Dispatches the inactivity timeout event.
     */
    private void inactivityTimeoutExpired() {
        if (Util.DEBUG)
            Log.d(TAG, "timeout expired");
        mEventHandler.dispatchEvent(new Event(Event.ACTION.INACTIVITY_TIMEOUT));
    }

    // States and transitions
    // -------------------------------------------

    @Override
    public void onCameraStateEntry(States s) {
        // States not listed here leave any pending timeout untouched.
        switch (s) {
            case IDLE:
            case FIRST_USE:
            case FIRST_USE_DTFE_HELP:
            case IDLE_FOLIO:
            case SS_REVIEW:
            case VID_REVIEW:
            case SETTINGS_OPENED:
            case SETTINGS_LIST_OPENED:
            case TUTORIAL_FEEDBACK:
            case GALLERY_EMPTY:
            case GALLERY_SECURE_PHOTO:
            case ALWAYS_AWARE:
                restartInactivityTimer();
                break;

            case DEBUG_UI:
            case VID_PAUSED:
                // These two states use the long delay instead of the short one.
                restartInactivityTimer(mInactivityLongDelay);
                break;

        }
    }

    @Override
    public void onCameraStateExit(States s) {
        // Exiting any tracked state cancels the pending timeout, so it fires only if no transition
        // happens within the delay; entering the next listed state starts a new one.
        switch (s) {
            case IDLE:
            case FIRST_USE:
            case FIRST_USE_DTFE_HELP:
            case IDLE_FOLIO:
            case SS_REVIEW:
            case VID_REVIEW:
            case SETTINGS_OPENED:
            case SETTINGS_LIST_OPENED:
            case VID_PAUSED:
            case TUTORIAL_FEEDBACK:
            case GALLERY_EMPTY:
            case GALLERY_SECURE_PHOTO:
            case ALWAYS_AWARE:
                mHandler.removeMessages(INACTIVITY_TIMEOUT);
                break;

            case DEBUG_UI:
                // Re-reading the flag before cancelling means the next state entry uses the
                // current feature setting, while the pending message is removed either way.
                mTimeoutEnabled = isInactivityEnabled();
                mHandler.removeMessages(INACTIVITY_TIMEOUT);
                break;
        }
    }

}
