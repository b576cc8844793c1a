/*
 * Listener for a panorama save with no result value, reporting percentage progress and
 * cancellation.
 */
package com.motorola.camera.device.listeners;

public interface PanoSaveListener extends CallableListener<Void> {
  void onProgress(int percentage);
  void onCanceled();
}
