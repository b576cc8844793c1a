package com.motorola.camera.device.callables;

/**
 * Class to return the result of a {@link CameraCallable} execution
 */
public class CallableReturn<T> {
    /**
     * Each result holds one outcome. Success leaves exception null, and value may itself be null,
     * so test exception rather than value.
     */
    public final T value;
    public final Exception exception;

    /**
     * Constructor for failed method; populates exception
     */
    public CallableReturn(Exception exception) {
        value = null;
        this.exception = exception;
    }

    /**
     * Constructor for successful method; populates value
     */
    public CallableReturn(T value) {
        // Callers cast null, as in (Void) null, to choose this constructor over the Exception one.
        this.value = value;
        this.exception = null;
    }

    public T getValue() {
        return value;
    }

    public Exception getError() {
        return exception;
    }
}
