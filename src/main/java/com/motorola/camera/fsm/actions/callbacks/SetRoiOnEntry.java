package com.motorola.camera.fsm.actions.callbacks;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.settings.TouchToFocusSetting;

/**
 * Sets or clears a centre-of-screen ROI on entry. The camera is written only when setRoi reports a
 * change.
 */
public class SetRoiOnEntry extends CameraStateOnEntryCallback implements CameraListener {

    private static final String TAG = SetRoiOnEntry.class.getSimpleName();
    private final boolean mEnable;
    private final BaseActions mBaseActions;

    /**
     * Constructor.
     *
     * Sets the Region of Interest to the middle of the screen.
     *
     * @param inCameraFSM The camera FSM.
     * @param inState The FSM state that the entry callback will trigger from.
     * @param actions common xxxActions object
     * @param enable true to set ROI, false to clear ROI
     */
    public SetRoiOnEntry(CameraFSM inCameraFSM, States inState,
            BaseActions actions, boolean enable) {
        super(inCameraFSM, inState);
        mBaseActions = actions;
        mEnable = enable;
    }

    @Override
    public void performAction() {
        super.performAction();

        if (setRoi(mEnable)) {
            CameraService.updateParameters(this, true);
        } else {
            // Nothing was changed, so no write is issued and completion is sent directly.
            mBaseActions.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }
    }

    /**
     * A convenience method to set or clear Region of Interest coordinates.
     * When enabled, the ROI is set to the middle of the screen.
     *
     * @param enable True to set ROI, False to clear ROI
     * @return True if the ROI state has changed
     */
    public static boolean setRoi(boolean enable) {
        // The return value tells the caller whether parameters need writing. Enabling returns true
        // whenever ROI is allowed, even if the area is unchanged.
        AppSettings settings = CameraApp.getInstance().getSettings();
        MeteringAreasSetting meteringAreasSetting = settings.getMeteringAreasSetting();
        FocusAreasSetting focusAreasSetting = settings.getFocusAreasSetting();

        if (enable) {
            if (isRoiAllowed()) {
                Point rawSize = CameraApp.getInstance().getRawSize();
                // Integer centre of the raw size. For example, 1080 x 1920 gives (540, 960).
                PointF loc = new PointF(rawSize.x/2, rawSize.y/2);

                boolean isPortrait = CameraApp.getInstance().getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT;
                boolean is169PreviewSize = PreviewSize.isAspectRatio(
                        settings.getPreviewSizeSetting().getValue(),
                        PreviewSize.AspectRatio.HD_WIDESCREEN);
                int navBarSize = 0;
                // The centre is raised by the navigation bar height only in portrait, with a
                // preview that is not 16:9, and when hasSoftTSB is true. For example, a 144 bar
                // moves y from 960 to 816.
                if (isPortrait && !is169PreviewSize
                        && CameraApp.getInstance().hasSoftTSB()) {
                    navBarSize = CameraApp.getInstance().getNavBarSize().y;
                }
                loc.offset(0, -1 * navBarSize);

                if (Util.DEBUG) Log.d(TAG, "setRoi: " + loc);
                meteringAreasSetting.setAreaFromTouch(loc);
                focusAreasSetting.setAreaFromTouch(loc);
                return true;
            } else {
                if (Util.DEBUG) Log.d(TAG, "ROI not allowed under the current settings, skipping ROI");
            }
        } else {
            // Clearing counts as a change only if either area is currently set. Otherwise nothing
            // is written.
            if (meteringAreasSetting.getValue() != null
                    || focusAreasSetting.getValue() != null) {
                if (Util.DEBUG) Log.d(TAG, "setRoi: null");
                meteringAreasSetting.setValue(null);
                focusAreasSetting.setValue(null);
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if ROI can be set to some arbitrary part of the screen
     */
    public static boolean isRoiAllowed() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        TouchToFocusSetting ttfSetting = settings.getTouchToFocusSetting();
        MeteringAreasSetting meteringAreaSetting = settings.getMeteringAreasSetting();
        // Touch-to-focus counts as enabled only if the setting is on and a metering touch rect
        // exists.
        boolean touchToFocusEnabled = ( ttfSetting.getValue()
                && meteringAreaSetting.getTouchRect() != null );
        boolean panoramaEnabled = settings.getPanoramaSetting().getValue();
        boolean videoServiceEnabled = settings.getCaptureIntentSetting().isVideoServiceMode();

        // Panorama and video service mode both block ROI even when touch-to-focus is enabled.
        return touchToFocusEnabled && !panoramaEnabled && !videoServiceEnabled;
    }

    @Override
    public void onError(Exception error) {
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    @Override
    public void onComplete(Void result) {
        mBaseActions.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
    }
}
