/*
 * Relays the camera's environment-detection events to the rest of the app while preview is idle.
 * As a state listener, it installs a FeedbackCallback on the device when the state machine enters
 * IDLE, mutes it on CAPTURING and removes it on CLOSE. The shared mPause flag is read on each
 * callback to decide whether an event is dropped. Handshake and HDR results are broadcast as
 * bundles through the Notifier, low-light and continuous-focus status go to the FocusFeedback
 * listener, and image stabilization is only logged.
 */
package com.motorola.camera;

import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.modes.AbstractMode;
import com.motorola.camera.states.AbstractState;
import com.motorola.camera.states.StateManager;

public class EnvFeedbackManager implements AbstractState.OnStateChangeListener {

    private static final String TAG = "EnvFeedbackManager";

    public static final int ENV_DETECT_LOWLIGHT = 0;
    public static final int ENV_DETECT_SHAKE = 1;
    public static final int ENV_DETECT_CAF_STATUS = 2;
    public static final int ENV_DETECT_HDR = 3;
    public static final int ENV_DETECT_IS = 4;

    public static final int CAF_STATUS_RUNNING = 0;
    public static final int CAF_STATUS_IDLE = 1;
    public static final int CAF_STATUS_SUSPENDED = 2;

    public static final String HDR_DATA = "hdr";
    public static final String HANDSHAKE_DATA = "handshake-data";

    /**
     * Receives the low-light and CAF status events; the callback calls it directly, so it needs to
     * be set before those events can arrive.
     */
    private FocusFeedback mFocusListener;

    /**
     * True from CAPTURING entry until the next IDLE entry; the callback stays registered
     * meanwhile, but every event it gets is dropped.
     */
    private boolean mPause;

    public void setFeedbackListener(FocusFeedback listener) {
        mFocusListener = listener;
    }

    @Override
    public void onEntry(StateManager.CAMERA_STATE state, AbstractMode.CAPTURE_MODE mode) {
        switch (state) {
            case IDLE:
                startFeedbackEngine();
                break;

            case CAPTURING:
                pauseFeedbackEngine();
                break;

            case CLOSE:
                stopFeedbackEngine();
                break;

            default:
                break;
        }
    }

    @Override
    public void onExit(StateManager.CAMERA_STATE state, AbstractMode.CAPTURE_MODE mode) {
        // State changes are acted on at entry only; leaving a state changes nothing here.
        Log.d(TAG, "DO NOTHING");
    }

    private void startFeedbackEngine() {
        // If the device lacks the extension class the callback implements, construction throws
        // NoClassDefFoundError, cb stays null, and setEnvCallback gets null, the same call
        // stopFeedbackEngine makes.
        FeedbackCallback cb = null;
        try {
            cb = new FeedbackCallback();
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "No Feebback manager available");
        }
        DeviceWrapper.getDevice().setEnvCallback(cb);
        // Entering IDLE again after a capture installs a fresh callback and lifts the pause.
        mPause = false;
    }

    private void stopFeedbackEngine() {
        DeviceWrapper.getDevice().setEnvCallback(null);
    }

    private void pauseFeedbackEngine() {
        mPause = true;
    }

    private void handleHandshakeEvent(Integer eventData) {
        Bundle data = new Bundle();
        data.putInt(HANDSHAKE_DATA, eventData);
        Notifier.getInstance().notify(Notifier.TYPE.ENV_HANDSHAKE, data);
    }

    private void handleHDREvent(Boolean enable) {
        Bundle data = new Bundle();
        data.putBoolean(HDR_DATA, enable);
        Notifier.getInstance().notify(Notifier.TYPE.ENV_HDR, data);
    }

    private void handleISEvent(Boolean enable) {
        if (Util.DEBUG) {
            Log.d(TAG, "Image Stabilization" + enable);
        }
    }

    private class FeedbackCallback implements CameraMotExt.EnvDetectCallback {

        @Override
        public void onEnvDetectEvent(Integer event, Integer eventData, android.hardware.Camera camera) {
            /**
             * Handle onEnvDetectEvent if the feedback processing have not been
             * paused.
             */
            if (mPause) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onEnvDetectEvent() : Feedback has been paused.");
                }
            } else {
                // Event codes other than the five ENV_DETECT constants match no case and are
                // ignored.
                switch (event) {
                    case ENV_DETECT_SHAKE:
                        if (Util.DEBUG) {
                            Log.d(TAG, "onEnvDetectEvent() : DETECT_HANDSHAKE" + eventData);
                        }
                        handleHandshakeEvent(eventData);
                        break;

                    case ENV_DETECT_LOWLIGHT:
                    case ENV_DETECT_CAF_STATUS:
                        if (Util.DEBUG) {
                            Log.d(TAG, "onEnvDetectEvent() : DETECT_event" + event + "eventdata"
                                    + eventData);
                        }
                        mFocusListener.onFocusEnvChangeEvent(event, eventData);
                        break;

                    case ENV_DETECT_HDR:
                        if (Util.DEBUG) {
                            Log.d(TAG, "onEnvDetectEvent() : DETECT_HDR  value:" + eventData);
                        }
                        // The data is read as a flag: only 1 means on, so 0 or 2 both give false.
                        handleHDREvent(eventData == 1);
                        break;

                    case ENV_DETECT_IS:
                        handleISEvent(eventData == 1);
                        break;
                }
            }
        }
    }

    /**
     * Implemented by the focus side; event is ENV_DETECT_LOWLIGHT or ENV_DETECT_CAF_STATUS, and
     * eventData is passed on unchanged from the device.
     */
    interface FocusFeedback {

        /**
         * Trigger focus process by environment events.
         *
         * @param event to indicate the detection type.
         * @param eventData to notify the details of the detection.
         */
        void onFocusEnvChangeEvent(Integer event, Integer eventData);
    }
}
