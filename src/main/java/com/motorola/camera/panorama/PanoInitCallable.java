/*
 * Prepares a new capture on the worker thread. It clears the thread's cancel flag, then
 * initializes the MosaicFrameProcessor singleton with the preview dimensions and frame buffer size
 * and resets it.
 */
package com.motorola.camera.panorama;

import android.graphics.PixelFormat;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.PreviewSize;

public class PanoInitCallable extends PanoCallable<Void> {

    private static final String TAG = PanoInitCallable.class.getSimpleName();

    private final PreviewSize mPreviewSize;
    private final int mPreviewFormat;

    public PanoInitCallable(PreviewSize previewSize, int previewFormat, PanoListener listener) {
        super(listener);
        mPreviewSize = previewSize;
        mPreviewFormat = previewFormat;
    }



    @Override
    public PanoCallableReturn<Void> call() {
        // Cleared under the same lock that isCancelled() reads, so an earlier cancel does not stop
        // this capture. The cast needs a PanoHandlerThread.
        PanoramaService.PanoHandlerThread thread = (PanoramaService.PanoHandlerThread)Thread.currentThread();
        synchronized (thread.mLock) {
            thread.mCancelCapture = false;
        }

        MosaicFrameProcessor.getInstance().initialize(
                mPreviewSize.width,
                mPreviewSize.height,
                getPreviewBufSize(mPreviewSize, mPreviewFormat));
        MosaicFrameProcessor.getInstance().reset();

        return new PanoCallableReturn<Void>((Void) null);
    }



    @Override
    public String getTag() {
        return TAG;
    }



    static int getPreviewBufSize(PreviewSize previewSize, int format) {
        PixelFormat pixelFormat = new PixelFormat();
        PixelFormat.getPixelFormatInfo(format, pixelFormat);
        // Frame bytes plus 32. For example, 640×480 at 12 bits per pixel gives 640×480×12/8 + 32 =
        // 460832. PanoCaptureCallable sizes its buffers with this same method.
        return ((previewSize.height * previewSize.width * pixelFormat.bitsPerPixel / 8) + 32);
    }

}
