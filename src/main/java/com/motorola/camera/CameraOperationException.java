/*
 * Checked exception wrapping a cause raised during a camera operation.
 */
package com.motorola.camera;

public class CameraOperationException extends Exception {
    private static final long serialVersionUID = 1L;

    public CameraOperationException(Throwable e) {
        super(e);
    }
}
