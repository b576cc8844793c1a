/*
 * Registers callbacks for the three always-aware states with the camera FSM. Of these, only the
 * Wi-Fi connecting state gets an entry callback, and that callback is handed this object.
 */
package com.motorola.camera.fsm.actions;

import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.ConnectWifiOnEntry;

public class AlwaysAwareActions extends BaseActions {
	private static final String TAG = AlwaysAwareActions.class.getSimpleName();

	public AlwaysAwareActions(CameraFSM cameraFsm) {
		super(cameraFsm);
	}

	@Override
	public void loadActions() {
		// Null is passed for both entry and exit here, so this class adds no work when these two
		// states are entered or left.
		mCameraFSM.addStateCallbacks(States.ALWAYS_AWARE, null, null);
		mCameraFSM.addStateCallbacks(States.ALWAYS_AWARE_OVERLAY, null, null);
		mCameraFSM.addStateCallbacks(States.ALWAYS_AWARE_CONNECTING_WIFI,
				new ConnectWifiOnEntry(mCameraFSM, States.ALWAYS_AWARE_CONNECTING_WIFI, this),
				null);
	}

	@Override
	public String getTag() {
		return TAG;
	}
}
