package com.motorola.camera.states;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.camera.AppSettings;
import com.motorola.camera.BlurCheckin;
import com.motorola.camera.Util;
import com.motorola.camera.saving.SaveHelper;

/**
 * This class is an concrete implementation of the AbstractState class, it
 * handles the actions the camera must take after a capture of motion video or
 * a photo.
 */

public class PostCaptureState extends AbstractState {

    private static final String ACTIVITY_POST_PROCESS = "com.motorola.camera.PostProcessing";
    /**
     * The Constant TAG.
     */
    protected static final String TAG = "MotoCameraPost";

    /**
     * The instance of the current state.
     */
    private static PostCaptureState sPostCaptureState;

    /**
     * The current event
     */
    private String mEventName;

    /**
     * Hide the default constructor
     */
    private PostCaptureState() {
    }

    /**
     * Get the instance of the the current state. Creates a new instance only
     * if this is the first time it is being requested.
     * @return instance of the current state
     */
    public static synchronized PostCaptureState instance() {
        if (sPostCaptureState == null) {
            sPostCaptureState = new PostCaptureState();
        }
        return sPostCaptureState;
    }

    @Override
    public void onEntry() {
        if (Util.DEBUG)
            Log.d(TAG, "onEntry");
        dispatchOnEntry();
        // Completion comes back as STOP_CAPTURE_COMPLETE and is handled below.
        sMode.stopCapture(false);
    }

    @Override
    public void onExit() {
        if (Util.DEBUG)
            Log.d(TAG, "onExit");

        // Logged before listeners are told of the exit.
        BlurCheckin.getInstance().logEvent("POST_CAPTURE");

        dispatchOnExit();
    }

    /**
     * Get the appropriate state name
     *
     * @return The state that represents this class
     */
    @Override
    protected StateManager.CAMERA_STATE getState() {
        return StateManager.CAMERA_STATE.POST_CAPTURE;
    }

    @Override
    protected void handleModesCallback(Message msg){
        if( Util.DEBUG ) Log.d(TAG, "State Complete");
        // After capture the machine always goes back through InitState rather than straight to
        // idle. This re-runs the mode check and the save-memory check before the next shot.
        if (msg.what == StateModeInterfaceData.STOP_CAPTURE_COMPLETE) {
            switchToState(InitState.getInstance());
        } else if (msg.what == StateModeInterfaceData.START_POST_PROCESSING){
            // The caller's EXTRA_OUTPUT URI is forwarded unchanged. The media URI comes from
            // msg.obj, and the type is msg.arg2 written as decimal text.
            Uri outputUri = (Uri) AppSettings.getInstance().getIntentExtras().
                    getParcelable(MediaStore.EXTRA_OUTPUT);
            Intent intent = new Intent();
            intent.setAction(ACTIVITY_POST_PROCESS);
            intent.setDataAndType((Uri)msg.obj,Integer.toString(msg.arg2));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            Util.ActivityLaunchRequestInfo aInfo = new Util.ActivityLaunchRequestInfo(
                  intent, ACTIVITY_POST_PROCESS, true);
            mStateManager.startActivity(aInfo);
        }
        else{
            super.handleModesCallback(msg);
        }
    }

    @Override
    protected void storageEvent(boolean mount, String path){
        if( Util.DEBUG ) Log.d(TAG, "storageEvent: mount " + mount + "path: " + path);
        // When the save helper reports true for this storage event, the application is closed with
        // a default result.
        if( SaveHelper.getInstance().storageEvent(mount, path) ) {
            mStateManager.onClose(new Util.ReturnResult());
        }
    }
}
