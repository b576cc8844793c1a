package com.motorola.camera.modes;

/**
 * Still mode that takes one picture per capture.
 */
public class SingleShotMode extends StillMode {

    private static final String TAG = "SingleShot";

    public void preCapture() {
        super.preCapture();

        onPreCaptureComplete(1);
    }

    public CAPTURE_MODE getMode() {
        return CAPTURE_MODE.SINGLESHOT;
    }

}
