/*
 * Receives a pano task's outcome: onError with the failure, or onComplete with the value.
 */
package com.motorola.camera.panorama;

public interface PanoCallableListener<T> {

    public void onError(Exception ex);

    public void onComplete(T result);

}
