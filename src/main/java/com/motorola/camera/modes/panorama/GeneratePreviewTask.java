package com.motorola.camera.modes.panorama;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;

import com.motorola.camera.PanoramaManager;

import java.io.ByteArrayOutputStream;

/**
 * Builds the low resolution mosaic of the frames taken so far and decodes it into the preview
 * bitmap shown while the full panorama is saved; null when the mosaic fails or is cancelled.
 */
public class GeneratePreviewTask extends AsyncTask<Void, Void, Bitmap> {
    private static final int PREVIEW_JPEG_QUALITY = 80;

    private final PanoramaManager mPanoramaManager;

    public GeneratePreviewTask(PanoramaManager manager) {
        mPanoramaManager = manager;
    }

    @Override
    protected void onPreExecute() {
        mPanoramaManager.preparingPanorama(true);
    }

    @Override
    protected Bitmap doInBackground(Void... nothing) {
        try {
            YuvImage image = SaveMosaicTask.createMosaic(false);
            if (image == null || isCancelled()) {
                return null;
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()),
                    PREVIEW_JPEG_QUALITY, jpeg);
            byte[] data = jpeg.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        mPanoramaManager.preparingPanorama(false);
    }

    @Override
    protected void onCancelled(Bitmap result) {
        mPanoramaManager.preparingPanorama(false);
        super.onCancelled(result);
    }
}
