/*
 * A checked exception with no message and no cause; its type alone carries the signal.
 */
package com.motorola.camera.device.execption;

public class CameraDisabledException extends Exception {

    private static final long serialVersionUID = 1L;

    public CameraDisabledException() {
    }

}
