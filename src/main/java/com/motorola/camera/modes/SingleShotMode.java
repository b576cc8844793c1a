/*
 * Still mode for one picture per capture: it reports SINGLESHOT and completes pre-capture at once,
 * leaving capture and jpeg handling to StillMode.
 */
package com.motorola.camera.modes;

import com.motorola.camera.states.StateModeInterfaceData;

public class SingleShotMode extends StillMode {

    private static final String TAG = "SingleShot";

    public void preCapture() {
        super.preCapture();

        onPreCaptureComplete(StateModeInterfaceData.PRE_CAPTURE_COMPLETE);
    }

    public CAPTURE_MODE getMode() {
        return CAPTURE_MODE.SINGLESHOT;
    }

}
