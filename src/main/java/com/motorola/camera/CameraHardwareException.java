package com.motorola.camera;

/**
 * An exception in the camera hardware/driver.
 */
public class CameraHardwareException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @param e the actual exception thrown by the method
     */
    public CameraHardwareException(Throwable e) {
        // The driver's exception becomes the cause, preserving its stack trace.
        super(e);
    }
}
