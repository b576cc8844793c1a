package com.motorola.camera.fsm.actions;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.StartPreviewListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.BgProcessConnectOnEntry;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.fsm.actions.callbacks.ReadParametersOnEntry;
import com.motorola.camera.fsm.actions.callbacks.UpdateParametersOnEntry;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.PanoramaSetting;

/**
 * Contains actions that are used to switch between the
 * cameras
 */
public class SwitchCameraActions extends InitActions {
    private static final String TAG
        = SwitchCameraActions.class.getSimpleName();


    /**
     * Default constructor of SwitchCameraActions
     *
     * @param fsm
     *            A reference to the CameraFSM that will execute these actions
     */
    public SwitchCameraActions(CameraFSM fsm) {
        super(fsm);
    }

    /**
     * The method that will populate the FSM with it's specific actions
     */
    @Override
    public void loadActions() {
        // Runs close, open, background processing, then preview. Only the preview state has an
        // exit callback, and it ends the toggle KPI that CloseOnEntry starts.
        mCameraFSM.addStateCallbacks(States.SWITCH_CAMERA_CLOSE,
                new CloseOnEntry(mCameraFSM, States.SWITCH_CAMERA_CLOSE), null);
        mCameraFSM.addStateCallbacks(States.SWITCH_CAMERA_OPEN,
                new SwitchOpenCameraOnEntryCallback(mCameraFSM, States.SWITCH_CAMERA_OPEN), null);
        mCameraFSM.addStateCallbacks(States.SWITCH_READ_PARAMS,
                new ReadParametersOnEntry(mCameraFSM, States.SWITCH_READ_PARAMS, this), null);
        mCameraFSM.addStateCallbacks(States.SWITCH_WRITE_PARAMS,
                new UpdateParametersOnEntry(mCameraFSM, States.SWITCH_WRITE_PARAMS, this), null);
        mCameraFSM.addStateCallbacks(States.SWITCH_ENABLE_BG_PROC,
                new BgProcessConnectOnEntry(mCameraFSM, States.SWITCH_ENABLE_BG_PROC, true, this), null);
        mCameraFSM.addStateCallbacks(States.SWITCH_START_PREVIEW,
                new SwitchStartPreviewOnEntry(mCameraFSM, States.SWITCH_START_PREVIEW, this),
                new StartPreviewOnExit(mCameraFSM, States.SWITCH_START_PREVIEW));

    }

    /**
     * Gets the tag that can be used for logging.
     *
     * @return The tag to be used for logging.
     */
    @Override
    public String getTag() {
        return TAG;
    }


    /**
     * State callback used to Close the Camera before switching
     * to the new one
     *
     */
    class CloseOnEntry extends CameraStateOnEntryCallback implements CameraListener {

        public CloseOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            // This KPI record spans the whole switch and is ended in StartPreviewOnExit.
            if (Util.KPI){
                CameraApp application = CameraApp.getInstance();
                application.getCameraKpi().startKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_O);
            }

            // Turn pano off when switching away from the back camera
            AppSettings settings = CameraApp.getInstance().getSettings();
            PanoramaSetting panoSetting = settings.getPanoramaSetting();
            // Assumes the panorama value is non-null, since it is unboxed below.
            Boolean panoSettingValue = panoSetting.getValue();
            // Facing is checked before SwitchOpenCameraOnEntryCallback toggles it, so this still
            // sees the camera being left.
            if (panoSettingValue.booleanValue() && (settings.getCameraFacingSetting().getValue() == Camera.CameraInfo.CAMERA_FACING_BACK)){
                panoSetting.setValue(Boolean.FALSE);
            }

            CameraService.closeCamera(mCameraFSM, null, this);
            // Preview is marked stopped right after the close request, without waiting for
            // onComplete.
            mCameraFSM.getFsmData().setPreviewStarted(false);
        }

        @Override
        public void onComplete(Void param) {
            // Queued background captures are cancelled on success and on error alike.
            CaptureRecord.cancelCapturesInBgQueue(mCameraFSM);
            SwitchCameraActions.this.sendMessage(IState.EVENTS.CLOSE_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            CaptureRecord.cancelCapturesInBgQueue(mCameraFSM);
            // The error names the close state so the FSM can tell where the switch failed.
            SwitchCameraActions.this.sendMessage(IState.EVENTS.ERROR, States.SWITCH_CAMERA_CLOSE);
        }
    }

    /**
     * State callback used to open the camera preview on the
     * newly selected camera
     *
     */
    class SwitchOpenCameraOnEntryCallback extends OpenCameraOnEntryCallback {

        public SwitchOpenCameraOnEntryCallback(CameraFSM fsm, States state) {
            super(fsm, state);

        }

        @Override
        public void performAction() {
            // Toggle to the new camera
            boolean result = CameraApp.getInstance().getSettings().getCameraFacingSetting().toggle();
            if (!result) {
                // We couldn't toggle to the new camera, so send an error
                SwitchCameraActions.this.sendMessage(IState.EVENTS.ERROR, States.SWITCH_CAMERA_OPEN);
                return;
            }
            super.performAction();
        }
    }

    /**
     * State callback used to start the camera preview on the
     * newly selected camera
     *
     */
    class SwitchStartPreviewOnEntry extends InitStartPreviewOnEntry {

        public SwitchStartPreviewOnEntry(CameraFSM fsm, States states, BaseActions actions) {
            super(fsm, states, actions);
        }

        @Override
        public void onComplete(StartPreviewListener.StartPreviewData data) {
            // Replaces the inherited completion handling; only PREVIEW_COMPLETE is sent.
            mBaseActions.sendMessage(IState.EVENTS.PREVIEW_COMPLETE);
        }
    }

    /**
     * Capture KPI metrics onExit for the Camera Switch action
     *
     */
    class StartPreviewOnExit extends CameraStateOnExitCallback {

        public StartPreviewOnExit(CameraFSM fsm, States states) {
            super(fsm, states);
        }

        @Override
        public void performAction() {
            super.performAction();
            if (Util.KPI){
                CameraApp application = CameraApp.getInstance();
                application.getCameraKpi().endKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_O);
            }
        }

    }
}
