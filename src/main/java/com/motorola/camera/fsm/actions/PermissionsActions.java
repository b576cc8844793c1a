package com.motorola.camera.fsm.actions;

import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.States;

/**
 * Class's job is to associate the CameraFSM States to their
 * on entry functions that are implemented in this class
 * that get called when they enter a new State.
 */
public class PermissionsActions extends BaseActions {

    private static final String TAG = PermissionsActions.class.getSimpleName();

    /**
     * Stores a reference to the Camera Finite State Machine
     * @param cameraFSM the Camera Finite State Machine
     */
    public PermissionsActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * Associates all the Permissions States with their OnEntry actions
     */
    @Override
    public void loadActions() {
        // The plain base callback has no override, so entering PERMISSIONS runs only the base
        // entry action. There is no exit callback.
        mCameraFSM.addStateCallbacks(States.PERMISSIONS,
            new CameraStateOnEntryCallback(mCameraFSM, States.PERMISSIONS),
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
