/*
 * Builds the low-resolution panorama for display. call() first detaches the preview callback and
 * the progress listener, so no further frames or progress are delivered. It then stitches the
 * mosaic, JPEG-encodes the NV21 result and decodes it to a Bitmap. The Bitmap is rotated by the
 * camera's sensor orientation and mirrored for the front camera. Any exception becomes an error
 * result. A result with neither a bitmap nor an error means the work was cancelled, and the
 * overridden callback reports it as onCancelled. createMosaic is static and takes a resolution
 * flag.
 */
package com.motorola.camera.panorama;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;

import java.io.ByteArrayOutputStream;

public class PanoGetPreviewCallable extends PanoCallable<Bitmap> {

    private static final String TAG = PanoGetPreviewCallable.class.getSimpleName();

    private final Camera.CameraInfo mCameraInfo;

    public PanoGetPreviewCallable(PanoGetPreviewListener listener) {
        super(listener);
        // Read when the task is built, using the camera-facing setting at that moment. A null
        // result is rejected later in getPreviewMosaic.
        CameraApp app = CameraApp.getInstance();
        mCameraInfo = app.getCameraInfo(app.getSettings().getCameraFacingSetting().getValue().intValue());
    }


    @Override
    public PanoCallableReturn<Bitmap> call() {
        CameraService.setPreviewCallback(null, false, false, null);
        MosaicFrameProcessor.getInstance().setProgressListener(null);
        try {
            return new PanoCallableReturn<Bitmap>(getPreviewMosaic());
        } catch (Exception e) {
            return new PanoCallableReturn<Bitmap>(e);
        }
    }


    @Override
    public String getTag() {
        return TAG;
    }


    @Override
    public void callback(PanoCallableReturn<Bitmap> pcr) {
        // Only getPreviewMosaic's cancellation returns give a null value with no exception,
        // because a missing mosaic otherwise throws.
        if (pcr.value == null && pcr.exception == null) {
            PanoGetPreviewListener listener = (PanoGetPreviewListener)mListener.get();
            if (listener != null) {
                listener.onCancelled();
            }
        } else {
            super.callback(pcr);
        }
    }


    private Bitmap getPreviewMosaic() throws Exception {
        if (Util.DEBUG) Log.d(TAG, "Creating low res Mosaic for display");

        // Stitching is the long step, so cancellation is checked right after it. A null yuv from
        // processor cancellation, with the thread flag unset, still reaches the throw below.
        YuvImage yuv = createMosaic(false);

        if (isCancelled()) return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if (yuv != null) {
            Rect rect = new Rect(0, 0, yuv.getWidth(), yuv.getHeight());
            // The JPEG round trip at quality 100 turns NV21 data into bytes that BitmapFactory can
            // decode.
            yuv.compressToJpeg(rect, 100, baos);
            baos.close();
        } else {
            throw new Exception("Exception in generating preview image");
        }

        byte[] bytes = baos.toByteArray();

        Bitmap inputBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        if (null == inputBitmap) {
            throw new Exception("Exception in generating preview image");
        }

        if (mCameraInfo == null) {
            throw new Exception("Exception in generating preview image");
        }

        Matrix matrix = new Matrix();

        // Post-concatenation applies the mirror after the rotation, so the front-camera flip is
        // left-right in the rotated image; for example, orientation 270 on the front camera
        // rotates by 270, then flips horizontally.
        matrix.postRotate(mCameraInfo.orientation);
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1.0f, 1.0f);
        }

        Bitmap rotatedBitmap = Bitmap.createBitmap(inputBitmap, 0, 0,
                inputBitmap.getWidth(), inputBitmap.getHeight(), matrix, false);

        if (null == rotatedBitmap) {
            throw new Exception("Exception in generating preview image");
        }

        // A second check discards the bitmap if cancellation arrived during encoding or rotation.
        if (isCancelled()) return null;

        return rotatedBitmap;
    }

    static YuvImage createMosaic(boolean isHiRes) throws Exception {
        final String tag = PanoGetPreviewCallable.class.getSimpleName();

        if (Util.DEBUG) Log.d(tag, "generateFinalMosaic highRes:" + isHiRes);
        // -2 means cancelled and gives null, and -1 means failure and throws; any other value goes
        // on to read the mosaic.
        int result = MosaicFrameProcessor.getInstance().createMosaic(isHiRes);
        if (result == -2) {
            // Cancelled
            return null;
        }

        if (result == -1) {
            // Failure
            throw new Exception("Failed to generate image");
        }

        // retrieving stitched mosaic
        if (Util.DEBUG) Log.d(tag, "Getting final Mosaic");
        byte[] m_mosaicFrameResult = MosaicFrameProcessor.getInstance().getFinalMosaicNV21();

        if (m_mosaicFrameResult == null) {
            Log.e(tag, "getFinalMosaicNV21() returned null.");
            throw new Exception("Failed to generate image");
        }

        // width and height are stored big-endian in the last 8 bytes of the result
        int len = m_mosaicFrameResult.length - 8;
        // Example: trailer bytes 00 00 05 00 give W = 0x500 = 1280. len is the pixel data length
        // without the 8 trailer bytes.
        int W = ((m_mosaicFrameResult[len] & 0xff) << 24)
              + ((m_mosaicFrameResult[len + 1] & 0xff) << 16)
              + ((m_mosaicFrameResult[len + 2] & 0xff) << 8)
              + (m_mosaicFrameResult[len + 3] & 0xff);

        int H = ((m_mosaicFrameResult[len + 4] & 0xff) << 24)
              + ((m_mosaicFrameResult[len + 5] & 0xff) << 16)
              + ((m_mosaicFrameResult[len + 6] & 0xff) << 8)
              + (m_mosaicFrameResult[len + 7] & 0xff);

        Log.v(tag, "ImLength = " + len + ", W = " + W + ", H = " + H);

        // A trailer value with its top bit set decodes as negative and is also rejected here.
        if (W <= 0 || H <= 0) {
            Log.e(tag, "width|height <= 0!!, len = " + len + ", W = " + W + ", H = " + H);
            throw new Exception("Failed to generate image");
        }

        // The array still carries the 8 trailer bytes; null strides let YuvImage derive the row
        // strides from W.
        return new YuvImage(m_mosaicFrameResult, ImageFormat.NV21, W, H, null);
    }

}
