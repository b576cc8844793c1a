/*
 * Callbacks for a panorama save: cancellation and percentage progress.
 */
package com.motorola.camera.panorama;

public interface PanoSaveListener extends PanoListener {
    void onCanceled();
    void onProgress(int percentage);
}
