/*
 * Callbacks SaveHelper's callers receive about service connection and freed memory.
 */
package com.motorola.camera.saving;

public interface SaveHelperListener {
    public void onSaveImageServiceConnected();
    public void onMemoryAvailable();
}
