/*
 * Wires each video DTFE state of the camera FSM to the callback that runs when the state is
 * entered and the one that runs when it is left. loadActions makes one addStateCallbacks call per
 * state, building each callback with the same state it is registered under. The exposure,
 * compensation and ROI states mostly reuse shared callback classes that differ only by a boolean
 * flag. The overrides near the end supply the video-specific exposure and flash bundles. The inner
 * UnlockExposureOnEntry class clears the auto-exposure lock before the sequence continues.
 */
package com.motorola.camera.fsm.actions;

import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;
import com.motorola.camera.fsm.actions.callbacks.DtfeUnlockRoiOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FocusOnEntry;
import com.motorola.camera.fsm.actions.callbacks.RoiAreasOnEntry;
import com.motorola.camera.fsm.actions.callbacks.UpdateParametersOnEntry;
import com.motorola.camera.settings.AutoExposureLockSetting;

/**
 * Class's job is to load the actions (callbacks) for the video DTFE states
 */
public class DtfeVideoActions extends DtfeActions {

    private static final String TAG = DtfeVideoActions.class.getSimpleName();

    /**
     * Constructs exposure video states with a reference to the fsm
     * @param cameraFSM the Camera Finite State Machine
     */
    public DtfeVideoActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * Associates all the video DTFE states with their OnEntry actions
     */
    @Override
    public void loadActions() {
        // Each call pairs one state with an entry callback and an exit callback; the state given
        // to each callback must match the state it is registered under.
        mCameraFSM.addStateCallbacks(States.VID_EXPOSURE_START,
            new AutoAdvanceOnEntry(mCameraFSM, States.VID_EXPOSURE_START, this),
            new NoNotifyOnExit(mCameraFSM, States.VID_EXPOSURE_START));

        mCameraFSM.addStateCallbacks(States.VID_EXPOSURE_UNLOCK,
            new UnlockExposureOnEntry(mCameraFSM, States.VID_EXPOSURE_UNLOCK),
            new NoNotifyOnExit(mCameraFSM, States.VID_EXPOSURE_UNLOCK));

        // FocusOnEntry is passed true for the two auto focus states here and at
        // VID_EXPOSURE_COMP_AUTO_FOCUS, and false for the two cancel auto focus states, so one
        // class serves all four.
        mCameraFSM.addStateCallbacks(States.VID_EXPOSURE_AUTO_FOCUS,
            new FocusOnEntry(mCameraFSM, States.VID_EXPOSURE_AUTO_FOCUS, true, this),
            new NoNotifyOnExit(mCameraFSM, States.VID_EXPOSURE_AUTO_FOCUS));

        mCameraFSM.addStateCallbacks(States.VID_EXPOSURE,
            new ExposureOnEntry(mCameraFSM, States.VID_EXPOSURE),
            new NoNotifyOnExit(mCameraFSM, States.VID_EXPOSURE));

        mCameraFSM.addStateCallbacks(States.VID_EXPOSURE_IDLE,
            new ExposureIdleOnEntry(mCameraFSM, States.VID_EXPOSURE_IDLE),
            new NoNotifyOnExit(mCameraFSM, States.VID_EXPOSURE_IDLE));

        mCameraFSM.addStateCallbacks(States.VID_EXPOSURE_CANCEL_AUTO_FOCUS,
            new FocusOnEntry(mCameraFSM, States.VID_EXPOSURE_CANCEL_AUTO_FOCUS, false, this),
            new NoNotifyOnExit(mCameraFSM, States.VID_EXPOSURE_CANCEL_AUTO_FOCUS));

        mCameraFSM.addStateCallbacks(States.VID_EXPOSURE_SET_FOCUS_ROI,
            new FocusRoiOnEntry(mCameraFSM, States.VID_EXPOSURE_SET_FOCUS_ROI),
            new NoNotifyOnExit(mCameraFSM, States.VID_EXPOSURE_SET_FOCUS_ROI));

        mCameraFSM.addStateCallbacks(States.VID_EXPOSURE_END,
            new AutoAdvanceOnEntry(mCameraFSM, States.VID_EXPOSURE_END, this),
            new NoNotifyOnExit(mCameraFSM, States.VID_EXPOSURE_END));

        mCameraFSM.addStateCallbacks(States.VID_EXPOSURE_CANCEL,
            new CancelExposureOnEntry(mCameraFSM, States.VID_EXPOSURE_CANCEL, this),
            new NoNotifyOnExit(mCameraFSM, States.VID_EXPOSURE_CANCEL));

        mCameraFSM.addStateCallbacks(States.VID_EXPOSURE_COMP_AUTO_FOCUS,
            new FocusOnEntry(mCameraFSM, States.VID_EXPOSURE_COMP_AUTO_FOCUS, true, this),
            new NoNotifyOnExit(mCameraFSM, States.VID_EXPOSURE_COMP_AUTO_FOCUS));

        // This is the four-argument UpdateParametersOnEntry with a trailing true, unlike the
        // three-argument form used for SETTINGS_UPDATE_PARAMS.
        mCameraFSM.addStateCallbacks(States.VID_EXPOSURE_COMP_SET,
            new UpdateParametersOnEntry(mCameraFSM, States.VID_EXPOSURE_COMP_SET, this, true),
            new NoNotifyOnExit(mCameraFSM, States.VID_EXPOSURE_COMP_SET));

        // VID_EXPOSURE_COMP_IDLE is the only state in this method whose entry callback is a
        // NoNotifyOnEntry.
        mCameraFSM.addStateCallbacks(States.VID_EXPOSURE_COMP_IDLE,
            new NoNotifyOnEntry(mCameraFSM, States.VID_EXPOSURE_COMP_IDLE),
            new NoNotifyOnExit(mCameraFSM, States.VID_EXPOSURE_COMP_IDLE));

        mCameraFSM.addStateCallbacks(States.VID_EXPOSURE_COMP_CANCEL_AUTO_FOCUS,
            new FocusOnEntry(mCameraFSM, States.VID_EXPOSURE_COMP_CANCEL_AUTO_FOCUS, false, this),
            new NoNotifyOnExit(mCameraFSM, States.VID_EXPOSURE_COMP_CANCEL_AUTO_FOCUS));

        // RoiAreasOnEntry receives the same state twice, both as the state it belongs to and as
        // its second state argument; the clear-areas registration below follows the same pattern.
        mCameraFSM.addStateCallbacks(States.VID_DTFE_ENABLE_ROI_ASSIGN_AREAS,
            new RoiAreasOnEntry(mCameraFSM, States.VID_DTFE_ENABLE_ROI_ASSIGN_AREAS,
            States.VID_DTFE_ENABLE_ROI_ASSIGN_AREAS, this),
            new NoNotifyOnExit(mCameraFSM, States.VID_DTFE_ENABLE_ROI_ASSIGN_AREAS));

        mCameraFSM.addStateCallbacks(States.VID_DTFE_ENABLE_ROI_END,
            new AutoAdvanceOnEntry(mCameraFSM, States.VID_DTFE_ENABLE_ROI_END, this),
            new NoNotifyOnExit(mCameraFSM, States.VID_DTFE_ENABLE_ROI_END));

        mCameraFSM.addStateCallbacks(States.VID_DTFE_DISABLE_ROI_CLEAR_AREAS,
            new RoiAreasOnEntry(mCameraFSM, States.VID_DTFE_DISABLE_ROI_CLEAR_AREAS,
            States.VID_DTFE_DISABLE_ROI_CLEAR_AREAS, this),
            new NoNotifyOnExit(mCameraFSM, States.VID_DTFE_DISABLE_ROI_CLEAR_AREAS));

        mCameraFSM.addStateCallbacks(States.VID_DTFE_DISABLE_ROI_END,
            new AutoAdvanceOnEntry(mCameraFSM, States.VID_DTFE_DISABLE_ROI_END, this),
            new NoNotifyOnExit(mCameraFSM, States.VID_DTFE_DISABLE_ROI_END));

        // VID_DTFE_LOCK_ROI is the only state here registered with a null exit callback; every
        // other state gets a NoNotifyOnExit.
        mCameraFSM.addStateCallbacks(States.VID_DTFE_LOCK_ROI,
            new DtfeLockRoiOnEntry(mCameraFSM, States.VID_DTFE_LOCK_ROI, this, false),
            null);

        mCameraFSM.addStateCallbacks(States.VID_DTFE_LOCK_ROI_END,
            new AutoAdvanceOnEntry(mCameraFSM, States.VID_DTFE_LOCK_ROI_END, this),
            new NoNotifyOnExit(mCameraFSM, States.VID_DTFE_LOCK_ROI_END));

        mCameraFSM.addStateCallbacks(States.VID_DTFE_UNLOCK_ROI,
            new DtfeUnlockRoiOnEntry(mCameraFSM, States.VID_DTFE_UNLOCK_ROI, this),
            new NoNotifyOnExit(mCameraFSM, States.VID_DTFE_UNLOCK_ROI));

        mCameraFSM.addStateCallbacks(States.VID_DTFE_UNLOCK_ROI_END,
            new AutoAdvanceOnEntry(mCameraFSM, States.VID_DTFE_UNLOCK_ROI_END, this),
            new NoNotifyOnExit(mCameraFSM, States.VID_DTFE_UNLOCK_ROI_END));
    }

    /**
     * @return the tag for distinguishing which class is logging
     */
    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected Bundle getExposureBundle() {
        // Whatever data VID_EXPOSURE holds must be a Bundle or null; any other type makes this
        // cast throw ClassCastException.
        return (Bundle) States.VID_EXPOSURE.getStateData();
    }

    @Override
    protected Bundle getFlashBundle() {
        // Always returns null for the video states, so callers must handle a missing flash bundle.
        return null;
    }


    /**
     * Performs initial unlocking actions for just exposure in video mode
     */
    protected class UnlockExposureOnEntry extends CameraStateOnEntryCallback implements CameraListener {
        /**
         * Entry callback that also acts as the CameraListener for its own parameter write, so
         * completion and failure come back to this object.
         */
        public UnlockExposureOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            // The lock value comes from the app-wide settings, so clearing it here also changes
            // what later parameter writes send.
            AutoExposureLockSetting aeLock = CameraApp.getInstance().getSettings().getAutoExposureLockSetting();
            // With the lock set, the flag is cleared and the camera parameters are pushed
            // asynchronously; the FSM advances only once onComplete or onError runs.
            if (aeLock.getValue()) {
                aeLock.setValue(false);
                CameraService.updateParameters(this, false);
            } else {
                // When the lock is already off there is nothing to write, so the completion event
                // is sent at once and the FSM sees the same event on both paths.
                DtfeVideoActions.this.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        @Override
        public void onComplete(Void result) {
            DtfeVideoActions.this.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            // The error event carries mState so that the FSM can tell which state failed.
            DtfeVideoActions.this.sendMessage(IState.EVENTS.ERROR, mState);
        }
    }

}
