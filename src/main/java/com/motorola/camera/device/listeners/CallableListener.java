/*
 * Generic completion contract that delivers either a single result or the exception that ended the
 * operation.
 */
package com.motorola.camera.device.listeners;

public interface CallableListener<T> {

    void onComplete(T value);

    void onError(Exception e);

}
