/*
 * Clears the MosaicFrameProcessor singleton's state on the worker. It reports success through the
 * inherited callback, so a listener that is still reachable gets onComplete(null).
 */
package com.motorola.camera.panorama;

import com.android.camera.MosaicFrameProcessor;

public class PanoCleanupCallable extends PanoCallable<Void> {

    private static final String TAG = PanoCleanupCallable.class.getSimpleName();

    public PanoCleanupCallable(PanoListener listener) {
        super(listener);
    }

    @Override
    public PanoCallableReturn<Void> call() {
        MosaicFrameProcessor.getInstance().clear();
        return new PanoCallableReturn<Void>((Void) null);
    }


    @Override
    public String getTag() {
        return TAG;
    }

}
