package com.motorola.camera.device.callables;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.device.listeners.CameraListener;

/**
 * This callable to clears all the persistent data of processed Mosaic frames.
 * It must be called on camera handler thread.
 */
public class PanoCleanupCallable extends CameraCallable<Void> {

    /**
     * Simple constructor.
     * @param initParamsListener The listener to call when operation is done and the result is
     *     ready.
     */
    public PanoCleanupCallable(CameraListener initParamsListener) {
        super(initParamsListener);
    }

    @Override
    public CallableReturn<Void> call() {
        // Drops the frames accumulated by earlier processing, so the next capture starts from an
        // empty mosaic.
        MosaicFrameProcessor.getInstance().clear();
        return new CallableReturn<Void>((Void) null);
    }
}
