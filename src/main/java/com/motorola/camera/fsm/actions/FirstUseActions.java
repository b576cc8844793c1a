package com.motorola.camera.fsm.actions;

import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.States;

/**
 * Class's job is to associate the Camera FSM States to their
 * on entry functions that are implemented in this class
 * that get called when they enter a new State.
 */
public class FirstUseActions extends BaseActions {

    private static final String TAG = FirstUseActions.class.getSimpleName();

    /**
     * Stores a reference to the Camera Finite State Machine
     * @param cameraFSM the Camera Finite State Machine
     */
    public FirstUseActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * Associates all the FirstUse State with their OnEntry Actions.
     */
    @Override
    public void loadActions() {
        // Both first-use states are registered with no entry or exit callback. Nothing in this
        // class runs on entering or leaving them.
        mCameraFSM.addStateCallbacks(States.FIRST_USE, null, null);
        mCameraFSM.addStateCallbacks(States.FIRST_USE_DTFE_HELP, null, null);
    }

    /**
     * @return the tag for distinguishing which class is logging
     */
    @Override
    public String getTag() {
        return TAG;
    }

}
