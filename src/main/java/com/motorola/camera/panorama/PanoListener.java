/*
 * Listener for tasks that produce no value; onComplete receives null.
 */
package com.motorola.camera.panorama;

public interface PanoListener extends PanoCallableListener<Void> {}
