/*
 * A checked exception that only wraps an underlying throwable as its cause.
 */
package com.motorola.camera.device.execption;

public class MediaRecorderOperationException extends Exception {
    private static final long serialVersionUID = 1L;

    public MediaRecorderOperationException(Throwable cause) {
        super(cause);
    }
}
