/*
 * Starts the camera preview on state entry. It reports PREVIEW_COMPLETE once the asynchronous
 * start succeeds, or ERROR with the current state if it fails. On success it also stores the
 * preview's display orientation in the app.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.StartPreviewListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

public class StartPreviewOnEntry extends CameraStateOnEntryCallback
        implements StartPreviewListener {

    private final BaseActions mBaseActions;

    /**
     * Constructor.
     *
     * @param inCameraFSM The camera FSM.
     * @param inState The FSM state that the entry callback will trigger from.
     * @param actions common xxxActions object
     */
    public StartPreviewOnEntry(CameraFSM inCameraFSM, States inState, BaseActions actions) {
        super(inCameraFSM, inState);
        mBaseActions = actions;
    }

    @Override
    public void performAction() {
        super.performAction();
        CameraService.startPreview(this);
        // The flag is set when the start request is issued, not when onComplete arrives.
        mCameraFSM.getFsmData().setPreviewStarted(true);
    }

    @Override
    public void onError(Exception error) {
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    @Override
    public void onComplete(StartPreviewListener.StartPreviewData data) {
        // Stored before PREVIEW_COMPLETE is sent, so handlers of that event see the new
        // orientation.
        CameraApp.getInstance().setPreviewDisplayOrientation(data.mDisplayOrientation);
        mBaseActions.sendMessage(IState.EVENTS.PREVIEW_COMPLETE);
    }
}
