/*
 * A video mode that reports CAMCORDER and takes all recording behaviour from VideoMode.
 */
package com.motorola.camera.modes;

/**
 * Camcorder video capture mode.
 */
public class CamcorderMode extends VideoMode {

    private static String TAG = "Camcorder";

    @Override
    public CAPTURE_MODE getMode() {
        return CAPTURE_MODE.CAMCORDER;
    }

}
