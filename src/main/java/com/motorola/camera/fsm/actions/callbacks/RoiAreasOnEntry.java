/*
 * Sets the metering and focus areas from a touch, then writes them to the camera through the
 * inherited parameter update. The touch is read from a Bundle held as state data by another FSM
 * state, using the keys "enable", "x" and "y". The three-argument superclass constructor is used,
 * so the update is not write-only. Completion arrives as WRITE_PARAMS_COMPLETE from the inherited
 * onComplete.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.MeteringAreasSetting;

public class RoiAreasOnEntry extends UpdateParametersOnEntry {

    private static final String TAG = RoiAreasOnEntry.class.getSimpleName();
    private final States mStateHoldingBundle;

    public RoiAreasOnEntry(CameraFSM inCameraFSM, States inState, States stateHoldingBundle,
            BaseActions actions) {
        super(inCameraFSM, inState, actions);
        mStateHoldingBundle = stateHoldingBundle;
    }

    @Override
    public void performAction() {
        Bundle bundle = (Bundle)mStateHoldingBundle.getStateData();
        // A missing "enable" key counts as false, which clears both areas below.
        boolean enable = bundle.containsKey("enable")
                ? bundle.getBoolean("enable")
                        : false;
        // Both "x" and "y" must be present; otherwise loc is null.
        PointF loc = bundle.containsKey("x")
                ? (bundle.containsKey("y")
                    ? new PointF(bundle.getFloat("x"), bundle.getFloat("y"))
                        : null)
                        : null;

        if (Util.DEBUG) Log.d(TAG, "enable:" + enable + " loc:" + loc);

        AppSettings appSettings = CameraApp.getInstance().getSettings();
        FocusAreasSetting faSetting = appSettings.getFocusAreasSetting();
        MeteringAreasSetting maSetting = appSettings.getMeteringAreasSetting();

        if (enable) {
            // Each area is set only when the camera reports at least one area of that kind.
            if (maSetting.getMaxMeteringAreas() > 0) {
                maSetting.setAreaFromTouch(loc);
            }
            if (faSetting.getMaxFocusAreas() > 0) {
                faSetting.setAreaFromTouch(loc);
            }
        } else {
            maSetting.setAreaFromTouch(null);
            faSetting.setAreaFromTouch(null);
        }

        // Runs last so the inherited update pushes the areas set above.
        super.performAction();
    }

}
