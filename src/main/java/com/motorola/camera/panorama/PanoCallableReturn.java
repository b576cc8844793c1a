/*
 * Holds one task outcome, either a value or an exception; each constructor sets the other field to
 * null.
 */
package com.motorola.camera.panorama;

public class PanoCallableReturn<T> {
    public final T value;
    public final Exception exception;

    /**
     * Callers pass (Void) null to pick this constructor over the Exception one; the result then
     * has both fields null.
     */
    public PanoCallableReturn(T value) {
        this.value = value;
        this.exception = null;
    }

    public PanoCallableReturn(Exception exception) {
        this.value = null;
        this.exception = exception;
    }

    public T getValue() {
        return value;
    }

    public Exception getError() {
        return exception;
    }
}
