package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

/**
 * Writes camera parameters on entry and replies WRITE_PARAMS_COMPLETE or ERROR. RoiAreasOnEntry
 * builds on it.
 */
public class UpdateParametersOnEntry extends CameraStateOnEntryCallback implements CameraListener {

    private final BaseActions mBaseActions;
    private final boolean mWriteOnly;

    /**
     * Constructor.
     *
     * @param inCameraFSM The camera FSM.
     * @param inState The FSM state that the entry callback will trigger from.
     * @param actions common xxxActions object
     */
    public UpdateParametersOnEntry(CameraFSM inCameraFSM, States inState,
            BaseActions actions) {
        // Defaults to writeOnly false.
        this(inCameraFSM, inState, actions, false);
    }

    /**
     * Constructor.
     *
     * @param inCameraFSM The camera FSM.
     * @param inState The FSM state that the entry callback will trigger from.
     * @param actions common xxxActions object
     * @param writeOnly If true, only write the parameters.
     */
    public UpdateParametersOnEntry(CameraFSM inCameraFSM, States inState,
            BaseActions actions, boolean writeOnly) {
        super(inCameraFSM, inState);
        mBaseActions = actions;
        mWriteOnly = writeOnly;
    }

    @Override
    public void performAction() {
        super.performAction();
        // mWriteOnly is passed straight through to CameraService.
        CameraService.updateParameters(this, mWriteOnly);
    }

    @Override
    public void onError(Exception error) {
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    @Override
    public void onComplete(Void result) {

        // Sent for both write-only and full updates.
        mBaseActions.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
    }
}
