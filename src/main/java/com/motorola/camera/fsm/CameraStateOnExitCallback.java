/*
 * The exit counterpart of the entry callback: each run reports exit from one fixed state to the
 * camera FSM, and subclasses add work around super.
 */
package com.motorola.camera.fsm;

import dratero.tools.esm.StateMachineCallback;

/**
 * Base class for state machine callbacks
 * 
 */
public class CameraStateOnExitCallback implements StateMachineCallback {
	protected final CameraFSM mCameraFSM;
	protected final States mState;
	
	public CameraStateOnExitCallback(CameraFSM fsm, States state) {
		mCameraFSM = fsm;
		mState = state;
	}
	
	@Override
    public void performAction() {
		mCameraFSM.notifyExit(mState);
	}
}
