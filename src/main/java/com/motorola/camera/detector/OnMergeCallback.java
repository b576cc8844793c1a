package com.motorola.camera.detector;

/**
 * Callback interface for merging nearly complete or fully merged results
 */
public interface OnMergeCallback {
    /**
     * Called when a self consistent result is available
     * @param result Self-Consistent result that can be sent to the engine
     */
    public void onMergedResult(MergedResult result);
}
