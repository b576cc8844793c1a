/*
 * Asks CameraService to read the camera parameters when the state is entered and turns the
 * asynchronous result into an FSM event: READ_PARAMS_COMPLETE on success, ERROR carrying the
 * current state on failure.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.ReadParametersListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

public class ReadParametersOnEntry extends CameraStateOnEntryCallback
        implements ReadParametersListener {

    private final BaseActions mBaseActions;

    public ReadParametersOnEntry(CameraFSM inCameraFSM, States inState, BaseActions actions) {
        super(inCameraFSM, inState);
        mBaseActions = actions;
    }

    @Override
    public void performAction() {
        super.performAction();
        // The answer comes back through onComplete or onError on this object, not as a return
        // value.
        CameraService.readParameters(this);
    }

    @Override
    public void onError(Exception error) {
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    @Override
    public void onPreReadSettings() {}

    @Override
    public void onPostReadSettings() {}

    @Override
    public void onComplete(Void result) {
        mBaseActions.sendMessage(IState.EVENTS.READ_PARAMS_COMPLETE);
    }
}
