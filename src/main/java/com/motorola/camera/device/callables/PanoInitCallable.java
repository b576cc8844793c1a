/*
 * Prepares the shared MosaicFrameProcessor for a new panorama from the preview geometry. call()
 * checks that a camera is open, initializes the processor with the preview width, height and a
 * buffer size derived from the pixel format, then resets it so stitching starts empty.
 */
package com.motorola.camera.device.callables;

import android.graphics.PixelFormat;
import android.hardware.Camera;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.device.listeners.CameraListener;

public class PanoInitCallable extends CameraCallable<Void> {
    private final PreviewSize mPreviewSize;
    private final int mPreviewFormat;

    public PanoInitCallable(PreviewSize previewSize, int previewFormat, CameraListener initParamsListener) {
        super(initParamsListener);
        mPreviewSize = previewSize;
        mPreviewFormat = previewFormat;
    }

    @Override
    public CallableReturn<Void> call() {

        Camera camera = getCameraData().mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        MosaicFrameProcessor.getInstance().initialize(mPreviewSize.width,mPreviewSize.height,
                getPreviewBufSize(mPreviewSize, mPreviewFormat));

        MosaicFrameProcessor.getInstance().reset();

        return new CallableReturn<Void>((Void) null);
    }

    static int getPreviewBufSize(PreviewSize previewSize, int previewFormat) {
        PixelFormat pixelInfo = new PixelFormat();
        PixelFormat.getPixelFormatInfo(previewFormat, pixelInfo);
        // Multiplying by bits per pixel before dividing by 8 keeps formats with fractional bytes
        // per pixel exact. For example, 640x480 NV21 at 12 bits gives 460800 bytes, plus 32 =
        // 460832.
        return (previewSize.width * previewSize.height * pixelInfo.bitsPerPixel / 8) + 32;
    }
}
