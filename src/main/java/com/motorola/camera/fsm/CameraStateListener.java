package com.motorola.camera.fsm;

/**
 * Observer of fsm state changes; both calls receive the state that was entered or exited.
 */
public interface CameraStateListener {
	/**
	 * Called when a fsm state enters.
	 * 
	 * @param state - the fsm state that was entered.
	 */
	public void onCameraStateEntry(States state);
	
	/**
	 * Called when a fsm state exits.
	 * 
	 * @param state - the fsm state that was exited.
	 */
	public void onCameraStateExit(States state);
}
