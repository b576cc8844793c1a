/*
 * Releases the exposure lock and the ROI lock on entering the state, then runs focus through an
 * internal FocusOnEntry built with enable false. When the exposure-lock feature is configured, the
 * auto exposure lock setting is cleared and pushed to the camera with updateParameters; focus then
 * starts only from the listener's onComplete, while a failure sends ERROR. Without that feature
 * the focus step runs at once.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

public class DtfeUnlockRoiOnEntry extends CameraStateOnEntryCallback {

    private static final String TAG = DtfeUnlockRoiOnEntry.class.getSimpleName();

    private final BaseActions mBaseActions;
    private FocusOnEntry mAutoFocus;

    public DtfeUnlockRoiOnEntry(CameraFSM cameraFSM, States state, BaseActions baseActions) {
        super(cameraFSM, state);
        mBaseActions = baseActions;
        // With enable false the inner FocusOnEntry releases the focus lock, and it sends
        // FOCUS_COMPLETE itself, not this class.
        mAutoFocus = new FocusOnEntry(cameraFSM, state, false, baseActions);
    }

    private final CameraListener mUnlockListener = new CameraListener() {

        @Override
        public void onComplete(Void result) {
            performAutoFocus();
        }

        @Override
        public void onError(Exception exception) {
            mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
        }

    };

    @Override
    public void performAction() {
        super.performAction();
        boolean isExposureLockSupported = FeatureConfig.getBoolean(R.string.feature_dtfe_exposure_lock_support, R.bool.pref_camera_dtfe_exposure_lock_support_default);
        if(isExposureLockSupported) {
            // Unlock exposure
            CameraApp.getInstance().getSettings().getAutoExposureLockSetting().setValue(false);
            CameraService.updateParameters(mUnlockListener, true);
        } else {
            //Focus
            performAutoFocus();
        }
    }

    /*
     * PRIVATE FUNCTIONS
     */

    private void performAutoFocus() {

        if (Util.DEBUG) {
            Log.d(TAG, "Lock focus");
        }
        // This must be cleared before the inner performAction runs, because FocusOnEntry skips
        // autofocus while the ROI lock setting is on.
        CameraApp.getInstance().getSettings().getRoiLockSetting().setValue(false);
        mAutoFocus.performAction();
    }

}
