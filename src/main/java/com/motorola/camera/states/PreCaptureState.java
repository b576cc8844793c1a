package com.motorola.camera.states;

import android.os.Message;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ZoomManager;

/**
 * This class is an concrete implementation of the AbstractState class, it
 * handles the actions the camera must take before a capture of motion video or
 * a photo.
 */

public class PreCaptureState extends AbstractState {

    /**
     * The Constant TAG.
     */
    protected static final String TAG = "MotoCameraPre";

    /**
     * Instance of the current state
     */
    private static PreCaptureState sPreCaptureState;

    /**
     * Status of the pre capture state
     */
    private short mStateCompleteMask = (short) 0x7F00;
    /**
     * Values for MODE_COMPLETE, FOCUS_COMPLETE
     */
    private static short FOCUS_COMPLETE = (short) 0x00f0;
    private static short MODE_COMPLETE = (short) 0x000f;

    /**
     * Hide the default constructor.
     */
    private PreCaptureState() {
    }

    /**
     * Get the instance of the the current state. Creates a new instance only
     * if this is the first time it is being requested.
     *
     * @return instance of the current state
     */
    public static synchronized PreCaptureState instance() {
        if (sPreCaptureState == null) {
            sPreCaptureState = new PreCaptureState();
        }
        return sPreCaptureState;
    }

    @Override
    public void onEntry() {
        if( Util.DEBUG ) Log.d(TAG, "onEntry");
        mStateCompleteMask = (short) 0x7F00;
        // Zoom is told of pre-capture before listeners are notified. Mode pre-capture and the
        // focus snap are then both started, and each is expected to report PRE_CAPTURE_COMPLETE.
        ZoomManager.getInstance().onPreCapture();
        dispatchOnEntry();
        sMode.preCapture();
        sFocusManager.doSnap(mStateManager);
    }

    @Override
    public void onExit() {
        if( Util.DEBUG ) Log.d(TAG, "onExit");
        dispatchOnExit();
    }

    /**
     * Get the appropriate state name
     *
     * @return The state that represents this class
     */
    @Override
    protected StateManager.CAMERA_STATE getState() {
        return StateManager.CAMERA_STATE.PRE_CAPTURE;
    }

    @Override
    public void pauseApplication(){
        // The pending capture request is cancelled before the base pause runs.
        sMode.cancelCaptureRequest();
        super.pauseApplication();
    }

    @Override
    protected void handleModesCallback(Message msg){
        if( msg.what == StateModeInterfaceData.PRE_CAPTURE_COMPLETE ){
            // msg.obj's text must match an enum name exactly, or valueOf throws
            // IllegalArgumentException.
            PRECAPTURE_COMPLETE_TYPE completeType =
                    PRECAPTURE_COMPLETE_TYPE.valueOf( msg.obj.toString() );
            if( Util.DEBUG ) Log.d(TAG, "completeType:" + completeType);
            switch (completeType) {
                case MODE_COMPLETE:
                    mStateCompleteMask |= MODE_COMPLETE;
                    break;
                case FOCUS_COMPLETE:
                    mStateCompleteMask |= FOCUS_COMPLETE;
                    break;
            }
            // The mask starts at 0x7F00. Mode sets 0x000F and focus sets 0x00F0, so only both
            // together reach 0x7FFF. Either one alone gives 0x7F0F or 0x7FF0. Arrival order and
            // repeats do not matter.
            if ( mStateCompleteMask >= 0x7FFF ){
                if( Util.DEBUG ) Log.d(TAG, "State Complete");
                switchToState(CaptureState.instance());
                // Reset so the next pre-capture again needs both completions.
                mStateCompleteMask = (short) 0x7F00;
            }

        } else {
            super.handleModesCallback(msg);
        }
    }

    /**
     * The types of pre capture complete.
     */
    public static enum PRECAPTURE_COMPLETE_TYPE {
        MODE_COMPLETE, FOCUS_COMPLETE
    }
}
