package com.motorola.camera;

/**
 * Exception thrown when the Camera service is disabled.
 */
public class CameraDisabledException extends Exception {
    /**
     * Fixed version keeps serialized instances compatible between builds.
     */
    private static final long serialVersionUID = 1L;
}
