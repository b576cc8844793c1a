/*
 * Stops panorama frame delivery and turns the stitched mosaic into a display-ready Bitmap. call()
 * detaches the camera preview callback and the processor's progress listener. getPreviewMosaic()
 * then asks createMosaic for a low-resolution NV21 mosaic, passes it through JPEG to get a Bitmap,
 * and rotates it by the camera's sensor orientation, mirroring front-camera images. Any failure
 * comes back as a CallableReturn carrying the exception instead of being thrown from call().
 */
package com.motorola.camera.device.callables;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.PanoGetPreviewListener;

import java.io.ByteArrayOutputStream;

public class PanoGetPreviewCallable extends CameraCallable<Bitmap> {

    public PanoGetPreviewCallable(PanoGetPreviewListener cameraListener) {
        super(cameraListener);
    }

    @Override
    public CallableReturn<Bitmap> call() {

        Camera camera = getCameraData().mCamera;
        if (camera == null) {
            // With no open camera, the error is returned before any mosaic state is touched.
            return new CallableReturn<Bitmap>(new Exception("Camera isn't opened"));
        }

        // Stop the panorama preview.
        camera.setPreviewCallback(null);
        // After this the processor has no progress target while the final mosaic is created below.
        MosaicFrameProcessor.getInstance().setProgressListener(null);

        try {
            Bitmap b = getPreviewMosaic();
            return new CallableReturn<Bitmap>(b);
        } catch (Exception e) {
            // Exceptions from every stage, including a cancelled stitch, become an error result
            // here.
            return new CallableReturn<Bitmap>(e);
        }
    }

    private Bitmap getPreviewMosaic() throws Exception {
        if (Util.DEBUG) {
            Log.d(TAG,"Creating low res Mosaic for display");
        }

        // false asks for the low-resolution mosaic; a null result means the stitch was cancelled,
        // which this method treats as an error.
        YuvImage image = PanoGetPreviewCallable.createMosaic(false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (image == null) {
            throw new Exception("Exception in generating preview image");
        }
        // BitmapFactory has no NV21 decoder, so the whole YUV frame is compressed to JPEG at
        // quality 100 and then decoded.
        image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, out);
        out.close();
        byte[] jpegData = out.toByteArray();
        Bitmap b = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);

        if (b == null) {
            throw new Exception("Exception in generating preview image");
        }

        // Get the orientation of the preview image
        Camera.CameraInfo info = getCameraData().getCameraInfo(getCameraData().mFacing);
        if (info == null) {
            throw new Exception("Exception in generating preview image");
        }

        // Modify orientation of the preview image by rotating it with the camera orientation.
        Matrix m = new Matrix();
        m.postRotate(info.orientation);

        // Mirror front images.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // postScale after postRotate flips left-right in the rotated frame; for example,
            // orientation 270 on a front camera rotates by 270 degrees, then mirrors.
            m.postScale(-1, 1);
        }

        // Filtering is off, so pixels are not smoothed while the matrix is applied.
        Bitmap res = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);

        if (res == null) {
            throw new Exception("Exception in generating preview image");
        }

        return res;
    }

    /**
     * Returns null only when the processor reports cancellation, and throws on failure, missing
     * data or a non-positive size.
     */
    static YuvImage createMosaic(boolean highRes) throws Exception {
        YuvImage image = null;
        final String STATIC_TAG = PanoGetPreviewCallable.class.getSimpleName();
        if (Util.DEBUG) {
            Log.d(STATIC_TAG, "generateFinalMosaic highRes:" + highRes);
        }

        int mosaicReturnCode = MosaicFrameProcessor.getInstance().createMosaic(highRes);

        // -2: the mosaic was cancelled, no image is returned.
        if (mosaicReturnCode != -2) {
            // -1: mosaic generation failed.
            if (mosaicReturnCode == -1) {
                throw new Exception("Failed to generate image");
            }
            if (Util.DEBUG) {
                Log.d(STATIC_TAG, "Getting final Mosaic");
            }
            byte[] imageData = MosaicFrameProcessor.getInstance().getFinalMosaicNV21();
            if (imageData == null) {
                Log.e(STATIC_TAG, "getFinalMosaicNV21() returned null.");
                throw new Exception("Failed to generate image");
            }

            // Get image dimension from the end of the buffer.
            int imLength = imageData.length - 8;
            // The last eight bytes hold width then height as big-endian 32-bit ints. Only the
            // lower three bytes are masked, to stop sign extension. For example, trailing bytes 00
            // 00 02 80 give W = 640.
            int W = (imageData[imLength    ] << 24) + ((imageData[imLength + 1] & 0xFF) << 16)
                + ((imageData[imLength + 2] & 0xFF) << 8 ) + ((imageData[imLength + 3] & 0xFF));
            int H = (imageData[imLength + 4] << 24) + ((imageData[imLength + 5] & 0xFF) << 16)
                + ((imageData[imLength + 6] & 0xFF) << 8 ) + ((imageData[imLength + 7] & 0xFF));
            Log.v(STATIC_TAG, "ImLength = " + imLength + ", W = " + W + ", H = " + H);

            if (W <= 0 || H <= 0) {
                Log.e(STATIC_TAG, "width|height <= 0!!, len = " + imLength + ", W = " + W + ", H = " + H);
                throw new Exception("Failed to generate image");
            }
            // The whole buffer is passed, including the size trailer past the W x H NV21 area.
            // Null strides mean the library's default row strides.
            image = new YuvImage(imageData, ImageFormat.NV21, W, H, null);
        }

        return image;
    }
}
