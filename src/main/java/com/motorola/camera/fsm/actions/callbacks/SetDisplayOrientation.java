/*
 * Asks CameraService to set the display orientation on state entry, then reports
 * SET_ORIENTATION_COMPLETE, or ERROR with the current state, when the asynchronous call finishes.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

public class SetDisplayOrientation extends CameraStateOnEntryCallback implements CameraListener {

    private final BaseActions mBaseActions;

    public SetDisplayOrientation(CameraFSM inCameraFSM, States inState, BaseActions actions) {
        super(inCameraFSM, inState);
        mBaseActions = actions;
    }

    @Override
    public void performAction() {
        super.performAction();
        // The result comes back through onComplete or onError below.
        CameraService.setDisplayOrientation(this);
    }

    @Override
    public void onError(Exception error) {
        // Carries mState so the ERROR event names the state whose entry action failed.
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    @Override
    public void onComplete(Void result) {
        mBaseActions.sendMessage(IState.EVENTS.SET_ORIENTATION_COMPLETE);
    }
}
