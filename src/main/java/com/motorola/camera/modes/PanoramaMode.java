/*
 * Shared base for panorama modes: it fetches the PanoramaManager at startInit, resets it on mode
 * switch, allows stopping a capture and finishes pre-capture immediately.
 */
package com.motorola.camera.modes;

import com.motorola.camera.PanoramaManager;
import com.motorola.camera.states.RequestCompletedOrErrorInterface;
import com.motorola.camera.states.StateModeInterfaceData;

public abstract class PanoramaMode extends AbstractMode {

    public static final String MOT_PANORAMA_PACKAGE = "com.motorola.android.camera.Panorama";

    protected PanoramaManager mPanoramaManager = null;

    public CAPTURE_MODE getMode() {
        return CAPTURE_MODE.PANORAMA;
    }

    @Override
    public void startInit(RequestCompletedOrErrorInterface listener) {
        mPanoramaManager = sAppSettings.getPanoramaManager();
        super.startInit(listener);
    }

    @Override
    public void cleanupForModeSwitch(){
        // mPanoramaManager is only set in startInit(), so that must have run before a mode switch.
        mPanoramaManager.reset();
        super.cleanupForModeSwitch();
    }

    @Override
    public boolean isStopCaptureAllowed() {
        return true;
    }

    @Override
    public void preCapture() {
        super.preCapture();
        onPreCaptureComplete(StateModeInterfaceData.PRE_CAPTURE_COMPLETE);
    }

}
