/*
 * Video mode that only changes the reported capture mode to SLOW_MOTION.
 */
package com.motorola.camera.modes;

public class SlowMotionMode extends VideoMode {

    private static String TAG = "SlowMotion";

    @Override
    public CAPTURE_MODE getMode() {
        return CAPTURE_MODE.SLOW_MOTION;
    }

}
