/*
 * Bridges the state-machine library's callback to the camera FSM: each run reports entry into the
 * one state fixed at construction.
 */
package com.motorola.camera.fsm;

import dratero.tools.esm.StateMachineCallback;

/**
 * Base class for state machine callbacks
 * 
 */
public class CameraStateOnEntryCallback implements StateMachineCallback {
	protected final CameraFSM mCameraFSM;
	protected final States mState;
	
	public CameraStateOnEntryCallback(CameraFSM fsm, States state) {
		mCameraFSM = fsm;
		mState = state;
	}
	
	@Override
    public void performAction() {
		mCameraFSM.notifyEntry(mState);
	}
}
