/*
 * Boolean event listener that also declares two integer constants, FOCUS_COMPLETE (0) and
 * FOCUS_MOVEMENT (1).
 */
package com.motorola.camera.device.listeners;

public interface FocusResultListener extends CallableEventListener<Boolean> {

    public static final int FOCUS_COMPLETE = 0;
    public static final int FOCUS_MOVEMENT = 1;

}
