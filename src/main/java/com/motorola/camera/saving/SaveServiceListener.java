package com.motorola.camera.saving;

import com.motorola.camera.CameraRoll;

/**
 * Callbacks from SaveImageService; only the most recently supplied listener receives them.
 */
public interface SaveServiceListener
{
    /**
    * Called when memory becomes available again after the AVAILABLE_PROCESS_MEMORY value has been reached
    */
    public void onMemoryAvailable();

    /**
     * Called when a file is saved and added to the media store
     */
    void onFileSaved(CameraRoll.CameraData data);

}
