package com.motorola.camera.states;

import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ZoomManager;

/**
 * Defines behavior of Close state
 *
 */

public class CloseState extends AbstractState {

    protected static final String TAG = "MotoCameraClose";

    private static CloseState sCloseState = null;

    /**
     * Returns the CloseState object; a new instance is created after each
     * entry into the close state
     *
     * @return the CloseState object
     */
    public static synchronized CloseState instance() {
        if (sCloseState == null) {
            sCloseState = new CloseState();
        }
        return sCloseState;
    }

    /**
     * @see AbstractState#onEntry
     */
    @Override
    public void onEntry() {
        if (Util.DEBUG)
            Log.d(TAG, "onEntry");
        // Listeners hear of entry while the mode and managers are still live. Cleanup follows.
        dispatchOnEntry();
        sFocusManager.cleanup();
        ZoomManager.getInstance().reset();
        sMode.cleanup();
        // Dropping the singleton makes the next instance() call return a new CloseState.
        sCloseState = null;
        // Cleared last, so listeners must be registered again after a close.
        clearOnStateChangeListener();
    }

    /**
     * @see AbstractState#onExit
     */
    @Override
    public void onExit() {
    }

    /**
     * @see AbstractState#getState
     */
    @Override
    protected StateManager.CAMERA_STATE getState() {
        return StateManager.CAMERA_STATE.CLOSE;
    }

    @Override
    public boolean onHandleFatalError() {
        // Don't handle any errors in close state, avoid recursive calls
        return false;
    }

    @Override
    public void closeApplication() {
        if (Util.DEBUG) {
            Log.d(TAG, "Already closing application");
        }
    }

    @Override
    public void pauseApplication() {
        if (Util.DEBUG) {
            Log.d(TAG, "Already closing application");
        }
    }

    /**
     * Handler for rotation event
     */
    @Override
    protected void displayChange() {
        // The event is swallowed because the mode has already been cleaned up.
        if (Util.DEBUG) {
            Log.d(TAG, "consumming event, closing application");
        }
    }

}
