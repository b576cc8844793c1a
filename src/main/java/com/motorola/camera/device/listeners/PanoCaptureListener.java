package com.motorola.camera.device.listeners;

/**
 * Callback for progress during a pano capture session, on top of the base camera callbacks.
 */
public interface PanoCaptureListener extends CameraListener {
  /**
   * This function is used to notify the listener that there's progression in the pano capture session
   */
  void onProgress(float x, float y, float distance, float elapsedTime);
}
