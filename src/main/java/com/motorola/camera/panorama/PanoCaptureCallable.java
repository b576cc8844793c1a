/*
 * Starts panorama capture. call() registers a progress listener on the MosaicFrameProcessor
 * singleton, queues two preview-sized callback buffers with CameraService, and installs a preview
 * callback that forwards each frame to PanoramaService.processFrame. call() returns at once.
 * Progress and completion then arrive through the progress listener, which turns the processor's
 * rates into angles using the field of view and calls the PanoCaptureListener. The overridden
 * callback reports only failures, so starting does not trigger onComplete; onComplete comes from
 * the processor's memory-full signal.
 */
package com.motorola.camera.panorama;

import android.hardware.Camera;
import android.util.Log;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.modes.panorama.MeasureFrames;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.ByteBufferCallbackListener;

import java.nio.ByteBuffer;

public class PanoCaptureCallable extends PanoCallable<Void> {

    private static final String TAG = PanoCaptureCallable.class.getSimpleName();

    private static final int PREVIEW_CALLBACK_BUFFER_COUNT = 2;

    private final PanoPreviewCallback mPanoPreviewCallback;

    private final PreviewSize mPreviewSize;
    private final int mPreviewFormat;
    private final float mHorizontalViewAngle;
    private final float mVerticalViewAngle;
    private final int mCameraFacing;

    public PanoCaptureCallable(PreviewSize previewSize, int previewFormat,
            float horizontalViewAngle, float verticalViewAngle, int cameraFacing,
            PanoCaptureListener listener) {
        super(listener);
        mPanoPreviewCallback = new PanoPreviewCallback();
        mPreviewSize = previewSize;
        mPreviewFormat = previewFormat;
        mHorizontalViewAngle = horizontalViewAngle;
        mVerticalViewAngle = verticalViewAngle;
        mCameraFacing = cameraFacing;
    }



    @Override
    public PanoCallableReturn<Void> call() {
        // Captured once so the progress listener can flip horizontal values without reading the
        // field again.
        final boolean frontCamera = (Camera.CameraInfo.CAMERA_FACING_FRONT == mCameraFacing);

        // The listener calls below run directly on whatever thread invokes onProgress; they are
        // not posted through runOnUiThread.
        MosaicFrameProcessor.getInstance().setProgressListener(new MosaicFrameProcessor.ProgressListener() {

            @Override
            public void onProgress(boolean isMosaicMemoryAlmostFull, float panningRateXDegree, float panningRateYDegree,
                    float movingRateX, float movingRateY) {
                // For the front camera the horizontal panning rate and progress are negated before
                // logging and scaling, so the listener sees them with the opposite sign.
                if (frontCamera) {
                    panningRateXDegree = -panningRateXDegree;
                    movingRateX = -movingRateX;
                }
                if (Util.VERBOSE) Log.v(TAG, "onProgress isFinished:" + isMosaicMemoryAlmostFull
                        + ", panningRateX:" + panningRateXDegree
                        + ", panningRateY:" + panningRateYDegree
                        + ", progressX:" + movingRateX
                        + ", progressY:" + movingRateY);

                // Fractional progress times the field of view gives an angle; for example,
                // movingRateX 0.5 with a 60 horizontal view angle gives 0.5 × 60 = 30.
                float horizontalAngle = movingRateX * mHorizontalViewAngle;
                float verticalAngle = movingRateY * mVerticalViewAngle;

                PanoCaptureListener listener = (PanoCaptureListener)mListener.get();
                if (listener != null) {
                    // onComplete(null) replaces the progress update, and it is sent on every call
                    // where the flag is set.
                    if (isMosaicMemoryAlmostFull) {
                        listener.onComplete(null);
                    }
                    else {
                        listener.onProgress(
                                horizontalAngle,
                                verticalAngle,
                                panningRateXDegree * mHorizontalViewAngle,
                                panningRateYDegree * mVerticalViewAngle);
                    }
                }
            }

        });

        // Each buffer uses the same size that PanoInitCallable passes to the processor.
        // PanoProcessFramesCallable hands each buffer back with addCallbackBuffer after
        // processing, so the two circulate between the camera and the processor.
        for (int i = 0; i < PREVIEW_CALLBACK_BUFFER_COUNT; ++i) {
            int bufSize = PanoInitCallable.getPreviewBufSize(mPreviewSize, mPreviewFormat);
            byte[] callbackBuffer = new byte[bufSize];
            CameraService.addCallbackBuffer(callbackBuffer, null);
        }

        CameraService.setPreviewCallback(mPanoPreviewCallback, false, true, null);

        return new PanoCallableReturn<Void>((Void) null);
    }



    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Success is not reported here. The base version would call onComplete(null), which looks the
     * same as the memory-full completion.
     */
    @Override
    public void callback(PanoCallableReturn<Void> pcr) {
        if (pcr.exception != null) {
            PanoCallableListener listener = mListener.get();
            if (listener != null) {
                listener.onError(pcr.exception);
            }
        }
    }

    /**
     * Receives each preview frame and hands it to the panorama service
     */
    private class PanoPreviewCallback implements ByteBufferCallbackListener {
        /**
         * Created once per callback, so its measurements span the whole capture.
         */
        private MeasureFrames mMeasureFrames;
        public PanoPreviewCallback() {
            mMeasureFrames = new MeasureFrames();
        }

        /**
         * Runs for each preview frame. It passes the buffer to PanoramaService.processFrame and
         * then calls measure with this class's tag.
         */
        @Override
        public void onEventCallback(int msgId, ByteBuffer byteBuffer) {
            PanoramaService.processFrame(byteBuffer, null);
            mMeasureFrames.measure(TAG);
        }
    }


}
