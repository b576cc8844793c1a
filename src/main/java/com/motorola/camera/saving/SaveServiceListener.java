package com.motorola.camera.saving;

import com.motorola.camera.CameraData;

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
    void onFileSaved(CameraData data);

    /**
     * Called when a file could not be written or added to the media store
     */
    void onFileSaveError(CameraData data);

}
