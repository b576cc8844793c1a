package com.motorola.camera.analytics;

/**
 * Thrown when the device offers no check-in service to log an event to.
 */
public class UnsupportedException extends Exception {
    public UnsupportedException(String message) {
        super(message);
    }
}
