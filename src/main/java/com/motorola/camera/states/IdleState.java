package com.motorola.camera.states;

import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.ShotType;
import com.motorola.camera.AppSettings;
import com.motorola.camera.Camera;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.ZoomManager;
import com.motorola.camera.modes.AbstractMode;
import com.motorola.camera.saving.SaveHelper;

/**
 * This class is an concrete implementation of the AbstractState class, it
 * handles all camera actions when the camera is either waiting to take a
 * picture or to record a motion video.
 */

public class IdleState extends AbstractState {

    /**
     * The Constant TAG.
     */
    protected static final String TAG = "MotoCameraIdle";

    /**
     * The instance of the current state.
     */
    private static IdleState sIdleState;

    /**
     * Hide the default constructor
     */
    private IdleState() {
    }

    /**
     * Get the instance of the the current state. Creates a new instance only
     * if this is the first time it is being requested.
     *
     * @return instance of the current state
     */
    public static synchronized IdleState instance() {
        if (sIdleState == null) {
            sIdleState = new IdleState();
        }
        return sIdleState;
    }

    /**
     * Ends the startup, toggle and shot-to-shot timing records that began before this state was
     * entered. Only the shot-to-shot record is ended in non-debug builds.
     */
    @Override
    public void onEntry() {
        if (Util.DEBUG)
            Log.d(TAG, "onEntry");

        if (Util.DEBUG)
            CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_O);

        if (Util.DEBUG)
            CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.CAMERA_CAMCORDER_O);

        // Unlike the surrounding records, this one is closed even when DEBUG is off.
        CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_O);

        if (Util.DEBUG)
            CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.TOTAL_STARTUP_O);

        if (Util.DEBUG)
            CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.STARTUP_RESUME_IDLE);

        // Zoom and focus are reset before listeners are told of entry, so they observe the idle
        // state with a fresh zoom and focus.
        ZoomManager.getInstance().onIdle();
        sFocusManager.resetFocus();
        dispatchOnEntry();
    }

    @Override
    public void onExit() {
        if (Util.DEBUG)
            Log.d(TAG, "onExit");
        dispatchOnExit();
    }

    /**
     * Get the appropriate state name
     *
     * @return The state that represents this class
     */
    @Override
    protected StateManager.CAMERA_STATE getState() {
        return StateManager.CAMERA_STATE.IDLE;
    }

    /**
     * Initiates the capture of motion video or a photo, switching to the
     * pre capture state if the mode can capture and there is space to save.
     *
     * @return always true
     */
    @Override
    public boolean capture() {
        if (Util.DEBUG)
            Log.d(TAG, "capture called");
        // Set on every capture request, including requests refused by the check below.
        Camera.mPictureTaken = true;

        if (Util.DEBUG && Camera.mGestureLogging) {
            Util.logGestureData("PICTURE_TAKEN");
            Camera.mGestureLogging = false;
        }

        // If the mode cannot capture or the space check fails, the state stays idle. The method
        // still returns true, so the caller cannot tell a refused capture from a started one.
        if (sMode.canCapture() && SaveHelper.getInstance().checkRemainingSpace(
                sAppSettings.getMode().isStillCapture() ? ShotType.SINGLE : ShotType.VIDEO)) {
            switchToState(PreCaptureState.instance());
        }
        return true;
    }

    /**
     * Request a focus through the focus manager.
     */
    @Override
    public void focus() {
        if (Util.DEBUG)
            Log.d(TAG, "shutter down called");
        sFocusManager.focus();
    }

    /**
     * Request the Application cancel an in progress focus request
     */
    @Override
    public void cancelFocus() {
        if (Util.DEBUG)
            Log.d(TAG, "shutter cancel called");
        sFocusManager.cancelFocus();
    }

    /**
     * Switch the capture mode
     *
     * @param mode
     */
    @Override
    public void switchMode(AbstractMode.CAPTURE_MODE mode) {
        // Re-selecting the current mode is a no-op and does not re-initialise.
        if (mode == sAppSettings.getMode()) {
            if (Util.DEBUG)
                Log.d(TAG, "already in desired capture mode: " + mode.toString());
        } else {
            // The new mode is stored first so that InitState.setMode sees a mismatch with
            // sMode.getMode() and builds a new mode object. The old mode is cleaned up before that
            // happens.
            AppSettings.getInstance().setMode(mode);
            sMode.cleanupForModeSwitch();
            switchToState(InitState.getInstance());
        }
    }

    /**
     * Invoked when changes to an App Setting are made
     *
     * @param key
     * @param index
     */
    @Override
    public void settingsChange(String key, int index, long id) {
        if (Util.DEBUG)
            Log.d(TAG, "settings change for: " + key + ", " + index + ", " + id);

        // A mode switch takes the index as a mode index. Restart-required settings are stored and
        // then a full re-init follows. All other settings are applied live to the current mode.
        if (AppSettings.isModeSwitch(key)) {
            switchMode(AppSettings.getInstance().getModefromIndex(index));
        } else if (AppSettings.isRestartRequired(key)) {
            AppSettings.getInstance().setSetting(key, index);
            switchToState(InitState.getInstance());
        } else {
            AppSettings.getInstance().setSetting(key, index);
            sMode.setParameters();
            AppSettings.getInstance().reloadPreferenceGroup();
            sMode.setParameters();
            AppSettings.getInstance().reloadPreferenceGroup();
        }
    }

    /**
     * Use this variant of settingsChange to inform the mode of custom
     * ui changes to recording hints or other non-discrete settings.
     *
     * Param key used to identify the property that should be updated.
     * Param value The value that should be set for the associate key.
     */
    @Override
    protected void settingsChange(String key, float value){
        // Float settings are always applied live, with no restart or mode-switch check.
        AppSettings.getInstance().setSetting(key, value);
        sMode.setParameters();
    }

    /**
     * Invoked when a switch is made between the front and back camera.
     */
    @Override
    public void toggleFrontBackDevice() {
        // The camera is toggled and the mode cleaned up before the mode is reset to single-shot or
        // camcorder. The reset keeps the current still/video family, and InitState then rebuilds
        // from that setting.
        sMode.toggleCamera();
        sMode.cleanupForModeSwitch();
        if (sAppSettings.getMode().isStillCapture()) {
            sAppSettings.setSingleshotMode();
        } else {
            sAppSettings.setCamcorderMode();
        }
        switchToState(InitState.getInstance());
    }

    @Override
    protected void launchGallery(String contentUri, String mimeUrl, long mediaId) {
        mStateManager.startActivity(Util.getGalleryIntent(contentUri, mimeUrl, mediaId));
    }

    @Override
    protected void launchMotocast() {
        mStateManager.startActivity(Util.getMotocastIntent());
    }

    /**
     * Handles the inactivity timeout.
     */
    @Override
    protected boolean inactivityTimeout() {
        return true;
    }

    /**
     * Set the new zoom using the slider value select in the user interface.
     * @param value the slider ring index value associated with zoom.
     */
    @Override
    protected void zoom(int value) {
        // The slider variant updates the base state before zooming. The press-and-hold variant
        // below goes straight to ZoomManager.
        super.zoom(value);
        ZoomManager.getInstance().zoom(value);
    }

    /**
     * Set the new zoom using the press-and-hold controls in the user interface.
     * @param in if true, zooming in, otherwise, zooming out.
     */
    @Override
    protected void zoom(boolean in) {
        ZoomManager.getInstance().zoom(in);
    }


    /**
     * Trigger a tap to focus event.
     */
    @Override
    protected void touchToFocus(MotionEvent event, int width, int height) {
        // The tap-focus timing record is only started in debug builds.
        if (Util.DEBUG)
            CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.TAP_FOCUS_O);
        sFocusManager.touchEvent(event, width, height);
    }

    @Override
    protected void storageEvent(boolean mount, String path){
        if( Util.DEBUG ) Log.d(TAG, " storageEvent: mount:" + mount + " path: " + path);
        // The result is ignored here. PostCaptureState closes the application when the same call
        // returns true.
        SaveHelper.getInstance().storageEvent(mount, path);
    }
}
