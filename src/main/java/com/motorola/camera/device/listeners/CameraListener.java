/*
 * Completion listener for operations that finish without a result value.
 */
package com.motorola.camera.device.listeners;

public interface CameraListener extends CallableListener<Void> {
}
