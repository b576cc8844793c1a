package com.motorola.camera.device.callables;

import android.hardware.Camera;
import android.util.Log;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.modes.panorama.MeasureFrames;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.listeners.CallableListener;
import com.motorola.camera.device.listeners.PanoCaptureListener;

/**
 * This callable registers pano capture listener and add the preview callback enqueue.
 * It must be called on camera handler thread.
 */
public class PanoCaptureCallable extends CameraCallable<Void> {

    /**
     * Sweep angle shouldn't exceed this value.
     */
    public static final int DEFAULT_SWEEP_ANGLE = 160;

    /**
     * Number of preview buffers kept in circulation. When all are held, the camera drops frames
     * until one is returned.
     */
    private static final int PREVIEW_CALLBACK_BUFFER_COUNT = 5;

    private final PreviewSize mPreviewSize;
    private final int mPreviewFormat;

    /**
     * View angle in degree per pixel along x axis when source image is scaled to the
     * size of processing
     */
    private final float mHorizontalViewAngle;

    /**
     * View angle in degree per pixel along y axis when source image is scaled to the
     * size of processing
     */
    private final float mVerticalViewAngle;

    /**
     * Simple constructor.
     *
     * @param previewSize Size of camera preview.
     * @param previewFormat Format of camera preview.
     *
     * @param horizViewAngle Horizontal view angle in degree per pixel
     * @param vertViewAngle Vertical view angle in degree per pixel
     * @param cameraListener The listener to call when operation is done and the result is
     *            ready.
     */
    public PanoCaptureCallable(
            PreviewSize previewSize,
            int previewFormat,
            float horizViewAngle,
            float vertViewAngle,
            PanoCaptureListener cameraListener) {
        super(cameraListener);

        mPreviewSize = previewSize;
        mPreviewFormat = previewFormat;

        mHorizontalViewAngle = horizViewAngle;
        mVerticalViewAngle = vertViewAngle;
    }

    @Override
    public CallableReturn<Void> call() {
        CameraHandlerThread.CameraData cameraData = getCameraData();

        Camera camera = cameraData.mCamera;
        // Front camera frames are mirrored, so horizontal rate and progress are negated to match
        // the user's sweep direction.
        final boolean flipX =
                cameraData.mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        MosaicFrameProcessor.getInstance().setProgressListener(new MosaicFrameProcessor.ProgressListener() {
            @Override
            public void onProgress(boolean isFinished,
                    float panningRateX, float panningRateY,
                    float progressX, float progressY) {
                if (flipX) {
                    panningRateX = -panningRateX;
                    progressX = -progressX;
                }
                if (Util.VERBOSE) {
                Log.v(TAG,
                        "onProgress isFinished:" + isFinished
                        + ", panningRateX:" + panningRateX
                        + ", panningRateY:" + panningRateY
                        + ", progressX:" + progressX
                        + ", progressY:" + progressY);
                }

                // Pixels times degrees per pixel. For example, progressX 400 at 0.4 deg/px gives
                // 160 degrees and ends the sweep.
                float accumulatedHorizontalAngle = progressX * mHorizontalViewAngle;
                float accumulatedVerticalAngle = progressY * mVerticalViewAngle;

                // The listener reference may be gone, so progress is dropped in that case. The
                // cast holds because the constructor only accepts a PanoCaptureListener.
                PanoCaptureListener listener = (PanoCaptureListener) mCameraListener.get();
                if (listener != null) {
                    // Completion is reported once finished or once either axis reaches the limit.
                    // onProgress is not called in that case.
                    if (isFinished
                            || Math.abs(accumulatedHorizontalAngle) >= DEFAULT_SWEEP_ANGLE
                            || Math.abs(accumulatedVerticalAngle) >= DEFAULT_SWEEP_ANGLE) {
                        listener.onComplete(null);
                    } else {
                        float panningRateXInDegree = panningRateX * mHorizontalViewAngle;
                        float panningRateYInDegree = panningRateY * mVerticalViewAngle;
                        // Pass the progress in angle to pano activity.
                        listener.onProgress(
                                accumulatedHorizontalAngle, accumulatedVerticalAngle,
                                panningRateXInDegree, panningRateYInDegree);
                    }
                }
            }
        });

        /*
         * Preallocate buffers to hold the preview frames and pass
         * them to the camera.
         */
        for (int i = 0; i < PREVIEW_CALLBACK_BUFFER_COUNT; i++) {
            // Each buffer must hold one full preview frame in this size and format, or the camera
            // cannot fill it.
            camera.addCallbackBuffer(new byte[PanoInitCallable.getPreviewBufSize(
                    mPreviewSize, mPreviewFormat)]);
        }
        // Registered after the buffers are queued so the first frames have somewhere to land.
        camera.setPreviewCallbackWithBuffer(new PanoPreviewCallback());

        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public void callback(CallableReturn<Void> result) {
        if (result.exception != null) {
            CallableListener listener = mCameraListener.get();
            if (listener != null) {
                listener.onError(result.exception);
            }
        }
    }

    /*
     * PreviewCallback to pass on the preview frames collected from Camera by
     * making a reference to it global and setting it in mosaic frame processor.
     */
    private class PanoPreviewCallback implements Camera.PreviewCallback {
        /**
         * A value of 1 makes every frame get processed.
         */
        private static final int PROCESS_FRAME_MODULUS = 1;

        private long mFrameCounter = 0;

        private MeasureFrames mMeasureFrames = new MeasureFrames();

        public PanoPreviewCallback() {
            /*
             * Start it from 1 since we refresh mosaic on frame number
             * PROCESS_FRAME_MODULUS
             */
            mFrameCounter = 1;
        }

        /**
         * This is the callback that will be called by camera. This is passed on
         * to the mosaic processor native layer.
         */
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Only process every one frames.
            if (mFrameCounter % PROCESS_FRAME_MODULUS == 0) {
                MosaicFrameProcessor.getInstance().processFrame(data);
            }
            // The buffer is handed back after processing so the pool of buffers keeps cycling.
            // Without this, preview callbacks stop once all buffers are used.
            camera.addCallbackBuffer(data);
            mFrameCounter++;
            mMeasureFrames.measure(TAG);
        }
    }
}
