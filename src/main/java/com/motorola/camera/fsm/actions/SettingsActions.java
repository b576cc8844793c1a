/*
 * Registers the entry callbacks for every camera settings state with the camera FSM; every state
 * gets a null exit callback. Several states use a bare CameraStateOnEntryCallback, and a few have
 * no callbacks at all. The SETTINGS_UPDATE states use shared callback classes for parameter
 * writes, preview stop and start, ROI set and clear, and face detection start and stop. Paired
 * states differ only by a boolean flag.
 */
package com.motorola.camera.fsm.actions;

import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;
import com.motorola.camera.fsm.actions.callbacks.DtfeUnlockRoiOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FaceDetectionOnEntry;
import com.motorola.camera.fsm.actions.callbacks.SetRoiOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StartPreviewOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StopPreviewOnEntry;
import com.motorola.camera.fsm.actions.callbacks.UpdateParametersOnEntry;

/**
 * Associates all the Camera FSM settings States with their OnEntry actions
 */
public class SettingsActions extends BaseActions {

    private static final String TAG = SettingsActions.class.getSimpleName();

    /**
     * Keeps reference to the Camera Finite State machine
     * @param cameraFSM the Camera Finite State Machine
     */
    public SettingsActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * Associates the Setting States with their OnEnter actions.
     */
    @Override
    public void loadActions() {
        // The drag opening and drag closing start states both use AutoAdvanceOnEntry, while their
        // follow-on drag states use a plain CameraStateOnEntryCallback.
        mCameraFSM.addStateCallbacks(States.SETTINGS_DRAG_OPENING_START,
            new AutoAdvanceOnEntry(mCameraFSM, States.SETTINGS_DRAG_OPENING_START, this),
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_DRAG_OPENING,
            new CameraStateOnEntryCallback(mCameraFSM, States.SETTINGS_DRAG_OPENING),
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_OPENING,
            new CameraStateOnEntryCallback(mCameraFSM, States.SETTINGS_OPENING),
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_OPENED,
            new CameraStateOnEntryCallback(mCameraFSM, States.SETTINGS_OPENED),
            null);

        // SETTINGS_OPENED_DIALOG, SETTINGS_OPENED_HELP, SETTINGS_LIST_DIALOG and
        // BOUNCE_SETTING_TAB are registered with null for both callbacks, so no action runs when
        // they are entered or left.
        mCameraFSM.addStateCallbacks(States.SETTINGS_OPENED_DIALOG,
            null,
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_OPENED_HELP,
            null,
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_CHANGING,
            new CameraStateOnEntryCallback(mCameraFSM, States.SETTINGS_CHANGING),
            null);

        // This is the three-argument UpdateParametersOnEntry, without the trailing flag passed by
        // the video exposure compensation state.
        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_PARAMS,
            new UpdateParametersOnEntry(mCameraFSM, States.SETTINGS_UPDATE_PARAMS, this),
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_ROI_CANCEL_AUTO_FOCUS,
            new DtfeUnlockRoiOnEntry(mCameraFSM, States.SETTINGS_UPDATE_ROI_CANCEL_AUTO_FOCUS, this),
            null);

        // StopPreviewOnEntry takes a trailing true, while StartPreviewOnEntry below takes no flag.
        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_STOP_PREVIEW,
            new StopPreviewOnEntry(mCameraFSM, States.SETTINGS_UPDATE_STOP_PREVIEW, this, true),
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_START_PREVIEW,
            new StartPreviewOnEntry(mCameraFSM, States.SETTINGS_UPDATE_START_PREVIEW, this),
            null);

        // SetRoiOnEntry is shared by clearing and setting the ROI: false here for the clear state,
        // true at SETTINGS_UPDATE_SET_ROI.
        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_CLEAR_ROI,
            new SetRoiOnEntry(mCameraFSM, States.SETTINGS_UPDATE_CLEAR_ROI, this, false),
            null);

        // FaceDetectionOnEntry puts its flag before the actions reference, false to stop and true
        // to start, unlike SetRoiOnEntry, which takes its flag last.
        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_STOP_FACE_DETECT,
            new FaceDetectionOnEntry(mCameraFSM, States.SETTINGS_UPDATE_STOP_FACE_DETECT, false, this),
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_START_FACE_DETECT,
            new FaceDetectionOnEntry(mCameraFSM, States.SETTINGS_UPDATE_START_FACE_DETECT, true, this),
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_SET_ROI,
            new SetRoiOnEntry(mCameraFSM, States.SETTINGS_UPDATE_SET_ROI, this, true),
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_CHANGING_UPDATE_BUTTONS,
            new CameraStateOnEntryCallback(mCameraFSM, States.SETTINGS_CHANGING_UPDATE_BUTTONS),
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_LIST_OPENED,
            new CameraStateOnEntryCallback(mCameraFSM, States.SETTINGS_LIST_OPENED),
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_LIST_OPENED_CHANGING,
            new CameraStateOnEntryCallback(mCameraFSM, States.SETTINGS_LIST_OPENED_CHANGING),
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_LIST_DIALOG,
            null,
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_DRAG_CLOSING_START,
            new AutoAdvanceOnEntry(mCameraFSM, States.SETTINGS_DRAG_CLOSING_START, this),
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_DRAG_CLOSING,
            new CameraStateOnEntryCallback(mCameraFSM, States.SETTINGS_DRAG_CLOSING),
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_CLOSED,
            new CameraStateOnEntryCallback(mCameraFSM, States.SETTINGS_CLOSED),
            null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_DRAG_SPIN,
            new CameraStateOnEntryCallback(mCameraFSM, States.SETTINGS_DRAG_SPIN),
            null);

        mCameraFSM.addStateCallbacks(States.BOUNCE_SETTING_TAB,
            null,
            null);

    }

    /**
     * @return the tag for distinguishing which class is logging
     */
    @Override
    public String getTag() {
        // Returns the simple class name, fixed once in the static TAG field.
        return TAG;
    }
}
