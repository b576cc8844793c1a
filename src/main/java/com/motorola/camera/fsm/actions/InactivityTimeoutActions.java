package com.motorola.camera.fsm.actions;

import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;

/**
 * Class's job is to associate the CameraFSM States to their
 * on entry functions that are implemented in this class
 * that get called when they enter a new State.
 */
public class InactivityTimeoutActions extends BaseActions {

    private static final String TAG = InactivityTimeoutActions.class.getSimpleName();

    /**
     * Stores a reference to the Camera Finite State Machine
     * @param cameraFSM the Camera Finite State Machine
     */
    public InactivityTimeoutActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * Associates all the Inactivity Timeout States with their OnEntry actions
     */
    @Override
    public void loadActions() {
        // INACTIVE_TIMEOUT runs only AutoAdvanceOnEntry on entry and has no exit callback, so no
        // extra work is done while passing through it.
        mCameraFSM.addStateCallbacks(States.INACTIVE_TIMEOUT,
            new AutoAdvanceOnEntry(mCameraFSM, States.INACTIVE_TIMEOUT, this),
            null);
    }

    /**
     * @return the tag for distinguishing which class is logging
     */
    @Override
    public String getTag() {
        return TAG;
    }

}
