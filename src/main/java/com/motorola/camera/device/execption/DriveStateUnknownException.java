/*
 * A checked exception that carries nothing but a wrapped cause throwable.
 */
package com.motorola.camera.device.execption;

public class DriveStateUnknownException extends Exception {
    private static final long serialVersionUID = 1L;

    public DriveStateUnknownException(Throwable cause) {
        super(cause);
    }
}
