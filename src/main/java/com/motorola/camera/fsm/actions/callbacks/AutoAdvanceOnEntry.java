/*
 * On entering its state, runs the base entry action and then immediately posts
 * AUTO_ADVANCE_COMPLETE through the shared actions, so the machine moves on without waiting for
 * any camera work.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

public class AutoAdvanceOnEntry extends CameraStateOnEntryCallback {
    private final BaseActions mBaseActions;

    public AutoAdvanceOnEntry(
            CameraFSM cameraFSM,
            States state,
            BaseActions baseActions) {

        super(cameraFSM, state);
        mBaseActions = baseActions;
    }

    @Override
    public void performAction() {
        super.performAction();
        mBaseActions.sendMessage(IState.EVENTS.AUTO_ADVANCE_COMPLETE);
    }
}
