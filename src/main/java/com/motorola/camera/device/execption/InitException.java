/*
 * A checked exception built with or without a message; it has no constructor that takes a cause.
 */
package com.motorola.camera.device.execption;

public class InitException extends Exception {

    public InitException() {
        super();
    }

    public InitException(String msg) {
        super(msg);
    }

}
