/*
 * Feeds one preview frame to the MosaicFrameProcessor singleton on the worker thread. It then
 * gives the frame's byte array back to CameraService as a callback buffer for reuse.
 */
package com.motorola.camera.panorama;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.device.CameraService;

import java.nio.ByteBuffer;

public class PanoProcessFramesCallable extends PanoCallable<Void> {

    private static final String TAG = PanoProcessFramesCallable.class.getSimpleName();


    private final ByteBuffer mByteBuffer;

    public PanoProcessFramesCallable(ByteBuffer byteBuffer, PanoCallableListener listener) {
        super(listener);
        mByteBuffer = byteBuffer;
    }



    @Override
    public PanoCallableReturn<Void> call() {
        // When cancelled, the frame is neither processed nor re-queued, so its buffer leaves
        // circulation.
        if (isCancelled()) return new PanoCallableReturn<Void>((Void) null);

        // array() needs an array-backed buffer. The backing array itself is processed and
        // re-queued, not a copy.
        byte[] callbackBuffer = mByteBuffer.array();

        MosaicFrameProcessor.getInstance().processFrame(callbackBuffer);

        CameraService.addCallbackBuffer(callbackBuffer, null);

        return new PanoCallableReturn<Void>((Void) null);
    }



    @Override
    public String getTag() {
        return TAG;
    }

}
