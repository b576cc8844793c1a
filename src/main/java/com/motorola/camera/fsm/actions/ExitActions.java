package com.motorola.camera.fsm.actions;

import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;

/**
 * Class's job is to associate the Camera FSM States to their
 * on entry functions that are implemented in this class
 * that get called when they enter a new State.
 */
public class ExitActions extends BaseActions {

    private static final String TAG = ExitActions.class.getSimpleName();

    /**
     * Stores a reference to the Camera Finite State Machine
     * @param cameraFSM the Camera Finite State Machine
     */
    public ExitActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * Associates all the exit states with their OnEntry actions
     */
    @Override
    public void loadActions() {
        // EXIT is the only state loaded here, and it has no exit callback.
        mCameraFSM.addStateCallbacks(States.EXIT,
            new CameraStateOnEntryCallback(mCameraFSM, States.EXIT) {
                @Override
                public void performAction() {
                    super.performAction();
                    // Runs after the base entry action, so closing the app is requested only once
                    // that action has finished.
                    ExitActions.this.sendMessage(IState.EVENTS.CLOSE_APP);
                }
            },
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
