/*
 * Singleton state active while a capture is running. Entering it starts sMode.capture() and
 * notifies listeners. It moves to PostCaptureState when the shutter is pressed again and the mode
 * allows stopping, when the mode reports CAPTURE_COMPLETE, or on low battery in a non-still mode.
 * On close or pause it stops the capture and moves to CloseState.
 */
package com.motorola.camera.states;

import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.ZoomManager;
import com.motorola.camera.saving.SaveHelper;

/**
 *
 * Defines behavior of Capture state
 *
 */
public class CaptureState extends AbstractState {

    protected static final String TAG = "MotoCameraCapture";

    /**
     * Created lazily by instance() and, unlike CloseState's instance, never reset.
     */
    private static CaptureState sCaptureState = null;

    /**
     * Do not allow multiple instances of this object, use instance() method
     * instead to access singleton instance
     */
    private CaptureState() {
    }

    /**
     * @see AbstractState#onEntry
     */
    @Override
    public void onEntry() {
        if (Util.DEBUG)
            Log.d(TAG, "onEntry");
        // The capture starts before listeners are told about the entry.
        sMode.capture();
        dispatchOnEntry();
    }

    /**
     * @see AbstractState#onExit
     */
    @Override
    public void onExit() {
        if (Util.DEBUG)
            Log.d(TAG, "onExit");
        dispatchOnExit();
    };

    /**
     * @return the singleton instance of CaptureState object
     */
    public static synchronized CaptureState instance() {
        if (sCaptureState == null) {
            sCaptureState = new CaptureState();
        }
        return sCaptureState;
    };

    /**
     * @see AbstractState#getState
     */
    @Override
    protected StateManager.CAMERA_STATE getState() {
        return StateManager.CAMERA_STATE.CAPTURING;
    }

    /**
     * @see AbstractState#capture
     */
    @Override
    public boolean capture() {
        if (Util.DEBUG)
            Log.d(TAG, "capture called");

        //check "capture button" should also apply stopping recording
        if (sMode.isStopCaptureAllowed()) {
            switchToState(PostCaptureState.instance());
        }

        // Returns false even after switching, so request reports CAPTURE as not handled.
        return false;
    }

    /**
     * @see AbstractState#videoSnapshotCapture
     */
    @Override
    protected void videoSnapshotCapture() {
        sMode.captureVideoSnapshot();
    }

    /**
     * @see AbstractState#muteToggle(boolean)
     */
    @Override
    protected void muteToggle(boolean mute) {
        sMode.toggleMute(mute);
    };

    @Override
    public void closeApplication() {
        // The capture is stopped before CloseState's entry cleans up the mode.
        sMode.stopCapture(true);
        switchToState(CloseState.instance());
    }

    @Override
    public void pauseApplication() {
        sMode.stopCapture(true);
        super.pauseApplication();
    }

    /**
     * @see AbstractState#zoom(int)
     */
    @Override
    protected void zoom(int value) {
        // The base zoom(int) does nothing; ZoomManager applies the level.
        super.zoom(value);
        ZoomManager.getInstance().zoom(value);
    }

    /**
     * @see AbstractState#zoom(boolean)
     */
    @Override
    protected void zoom(boolean zoomIn) {
        ZoomManager.getInstance().zoom(zoomIn);
    };

    /**
     * Event for touch to focus operation.
     * <p>
     * If focus is supported, triggers autofocus.
     */
    @Override
    protected void touchToFocus(MotionEvent event, int width, int height) {
        // Uses the shared focus manager directly, so it must have been set before this state
        // receives touches.
        sFocusManager.touchEvent(event, width, height);
    }

    @Override
    protected void storageEvent(boolean mounted, final String mountPath) {
        if (Util.DEBUG)
            Log.d(TAG, "storageEvent: mount " + mounted + "path: " + mountPath);
        // When the save helper reports that the storage change affects saving, the activity is
        // closed through the manager.
        if (SaveHelper.getInstance().storageEvent(mounted, mountPath)) {
            // Close activity
            mStateManager.onClose(new Util.ReturnResult());
        }
    };

    @Override
    protected boolean systemInterruption() {
        // An incoming call acts like a shutter press, stopping the capture if the mode allows, and
        // is always reported as handled.
        capture();
        return true;
    }

    @Override
    protected void batteryLow() {
        // Only non-still captures are stopped on low battery. A still capture continues.
        if (!sAppSettings.getMode().isStillCapture()) {
            Notifier.getInstance().notify(Notifier.TYPE.SHOW_TOAST, R.string.dialog_battery_drop);
            switchToState(PostCaptureState.instance());
        }

    };

    @Override
    protected void handleModesCallback(Message msg) {
        // mode reports capture complete
        if (msg.what == StateModeInterfaceData.CAPTURE_COMPLETE) {
            if (Util.DEBUG)
                Log.d(TAG, "State Complete");
            switchToState(PostCaptureState.instance());
        } else {
            super.handleModesCallback(msg);
        }
    };
}
