/*
 * Wraps one detector result of any type in a public mutable field.
 */
package com.motorola.camera.detector;

public class MergedResult<T> {
    public T mResult;

    public MergedResult(T result) {
        mResult = result;
    }
}
