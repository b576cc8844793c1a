/*
 * Registers no state callbacks for its state machine and gives its simple class name as its tag.
 */
package com.motorola.camera.fsm.actions;

import com.motorola.camera.fsm.CameraFSM;

public class BlurCheckinActions extends BaseActions {
    public BlurCheckinActions(CameraFSM fsm) {
        super(fsm);
    }
    @Override
    public void loadActions() {

    }

    @Override
    public String getTag() {
        return BlurCheckinActions.class.getSimpleName();
    }

}
