/*
 * Gives the debug UI state only an exit callback. On exit, that callback reports the exit to the
 * FSM and then pushes a list of debug and image-processing settings through their update methods.
 */
package com.motorola.camera.fsm.actions;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;

/**
 * This class should be used to implement the debug UI callbacks. These callbacks include
 * state machine handlers for states that are entered and exited in order to handle the
 * debug UI menu.
 *
 */
public class DebugUiActions extends BaseActions {
    private static final String TAG = DebugUiActions.class.getSimpleName();

    public DebugUiActions(CameraFSM cameraFsm) {
        super(cameraFsm);
    }

    @Override
    public void loadActions() {
        // No entry callback is given. The anonymous class extends the base exit callback so that
        // the FSM's exit notification is kept.
        mCameraFSM.addStateCallbacks(States.DEBUG_UI, null, new CameraStateOnExitCallback(mCameraFSM,
                States.DEBUG_UI) {
            @Override
            public void performAction() {
                // Calling super first means the exit notification happens before any setting is
                // touched.
                super.performAction();
                // Settings are fetched from the app singleton on each exit rather than held by
                // this class.
                AppSettings settings = CameraApp.getInstance().getSettings();
                settings.getPreviewHistSetting().updateSetting();
                settings.getLogAecSetting().updateSetting();
                settings.getLogAfSetting().updateSetting();
                settings.getLogAwbSetting().updateSetting();
                settings.getQcTintlessSetting().updateSetting();
                settings.getTemporalNoiseSetting().updateSetting();
                // Unlike its neighbours, this setting goes through its own setter instead of
                // updateSetting.
                settings.getHdrSaveOriginalSetting().setHdrSaveOrigIfSupported();
                settings.getDcOffsetAutoSetting().updateSetting();
                settings.getLumaAdaptationSetting().updateSetting();
                settings.getMceSetting().updateSetting();
                settings.getBackgroundProcessingSetting().updateSetting();
                settings.getVisionFwSetting().updateSetting();
            }
        });
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
