/*
 * Locks or unlocks auto-exposure and auto-white balance when the FSM enters a state, then reports
 * LOCK_EXPOSURE_COMPLETE. performAction writes each supported lock setting and asks CameraService
 * to push the change. The result comes back later through the CameraListener methods on this same
 * object. When the ROI lock setting is on, or neither lock is supported, no camera call is made
 * and the completion event is sent at once, so the state gets the same event either way.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.AutoExposureLockSetting;
import com.motorola.camera.settings.AutoWhiteBalanceLockSetting;

public class LockExposureOnEntry extends CameraStateOnEntryCallback implements CameraListener {

    private static final String TAG = LockExposureOnEntry.class.getSimpleName();
    /**
     * True locks and false unlocks; the same value goes to both lock settings.
     */
    protected final boolean mEnable;
    protected final BaseActions mBaseActions;

    /**
     * Constructor.
     *
     * Locks auto-exposure and auto-white balance.
     *
     * @param inCameraFSM The camera FSM.
     * @param inState The FSM state that the entry callback will trigger from.
     * @param enable Set true to lock, false to unlock.
     * @param actions common xxxActions object
     */
    public LockExposureOnEntry(CameraFSM inCameraFSM, States inState,
            boolean enable, BaseActions actions) {
        super(inCameraFSM, inState);
        mBaseActions = actions;
        mEnable = enable;
    }

    @Override
    public void performAction() {
        super.performAction();
        boolean needToUpdate = false;

        AppSettings appSettings = CameraApp.getInstance().getSettings();
        // An active ROI lock leaves both settings untouched, so needToUpdate stays false and
        // completion is sent without a camera update.
        if (!appSettings.getRoiLockSetting().getValue()) {
            AutoExposureLockSetting aelSetting
                    = appSettings.getAutoExposureLockSetting();
            AutoWhiteBalanceLockSetting awbSetting
                    = appSettings.getAutoWhiteBalanceLockSetting();
            if (aelSetting.isSupported()) {
                needToUpdate = true;
                aelSetting.setValue(mEnable);
            }
            if (awbSetting.isSupported()) {
                needToUpdate = true;
                awbSetting.setValue(mEnable);
            }
        }

        if (needToUpdate) {
            // Passes true, the same flag that UpdateParametersOnEntry calls writeOnly.
            CameraService.updateParameters(this, true);
        } else {
            mBaseActions.sendMessage(IState.EVENTS.LOCK_EXPOSURE_COMPLETE);
        }
    }

    @Override
    public void onError(Exception error) {
        // Sends ERROR tagged with the state this callback runs in.
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    @Override
    public void onComplete(Void result) {
        mBaseActions.sendMessage(IState.EVENTS.LOCK_EXPOSURE_COMPLETE);
    }
}
