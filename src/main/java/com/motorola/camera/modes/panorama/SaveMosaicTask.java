/*
 * Stitches the captured panorama frames into one NV21 image in the background, encodes it as JPEG
 * with EXIF tags and saves it, while a separate progress task runs alongside. onPreExecute starts
 * the progress task and stops the camera preview. doInBackground holds a partial wake lock across
 * createMosaic, postProcessMosaic and the save. onPostExecute or onCancelled then stops the
 * progress task and notifies the listener, and onPostExecute also restarts the preview.
 * Cancellation is checked between stages, so a cancelled run yields an empty MosaicJpeg and
 * nothing is saved.
 */
package com.motorola.camera.modes.panorama;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.CameraApp;
import com.motorola.camera.DeviceWrapper;
import com.motorola.camera.PanoramaManager;
import com.motorola.camera.Util;
import com.motorola.camera.modes.AbstractMode;
import com.motorola.camera.panorama.PanoSaveCallable.MosaicJpeg;
import com.motorola.camera.saving.SaveHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class SaveMosaicTask extends AsyncTask<Void, Void, MosaicJpeg> {

    private static final String TAG = SaveMosaicTask.class.getSimpleName();

    /**
     * EXIF DateTime pattern, with colons instead of dashes in the date part.
     */
    private static final String DATETIME_FORMAT_STR = "yyyy:MM:dd HH:mm:ss";
    private static final String GPS_DATE_FORMAT_STR = "yyyy:MM:dd";
    /**
     * GPS time is written as three rationals with denominator 1, so 14 h 05 m 09 s becomes
     * "14/1,05/1,09/1".
     */
    private static final String GPS_TIME_FORMAT_STR = "HH/1,mm/1,ss/1";

    /**
     * onFinished is called from onPostExecute even when the result was invalid, after savingError.
     * onCancelled is called when the task was cancelled.
     */
    public static interface SaveMosaicTaskListener {
        void onFinished();
        void onCancelled();
    }

    private final SaveMosaicTaskListener mListener;
    private final PanoramaManager mPanoramaManager;
    private final ExifInfo mExifInfo;

    /**
     * Stays null until onPreExecute. cancelProcessing, onPostExecute and onCancelled use it
     * without a null check, so they rely on the task having been executed first.
     */
    private ReportProgressTask mReportProgressTask = null;
    /**
     * Created here but only acquired and released inside doInBackground.
     */
    private PowerManager.WakeLock mPartialWakeLock;

    /**
     * Each task owns its own SimpleDateFormat instances, because SimpleDateFormat is not
     * thread-safe and these are used on the background thread.
     */
    private DateFormat mGPSDateStampFormat, mGPSTimeStampFormat;
    private DateFormat mDateTimeStampFormat;

    public SaveMosaicTask(ExifInfo exif, PanoramaManager panoramaManager, SaveMosaicTaskListener listener) {
        mExifInfo = exif;
        mPanoramaManager = panoramaManager;
        mListener = listener;

        PowerManager pm = (PowerManager) CameraApp.getInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off during a long
        // stitch.
        mPartialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        // Populate timestamp information for GPS related exif tags.
        mGPSDateStampFormat = new SimpleDateFormat(GPS_DATE_FORMAT_STR);
        mGPSTimeStampFormat = new SimpleDateFormat(GPS_TIME_FORMAT_STR);
        // Populate DateTime exif attribute for the saved photo
        mDateTimeStampFormat = new SimpleDateFormat(DATETIME_FORMAT_STR);
        // Only the GPS stamps are switched to UTC. mDateTimeStampFormat keeps the default zone, so
        // DateTime records local time.
        TimeZone tzUTC = TimeZone.getTimeZone("UTC");
        mGPSDateStampFormat.setTimeZone(tzUTC);
        mGPSTimeStampFormat.setTimeZone(tzUTC);
    }

    /**
     * Requests cancellation without interrupting the worker thread. doInBackground notices it at
     * its isCancelled checkpoints, and MosaicFrameProcessor is also notified through
     * reportProgress.
     */
    public void cancelProcessing() {
        Log.i(TAG, "SaveHiResMosaicTask cancelling");
        cancel(false);
        mReportProgressTask.cancel(false);
        MosaicFrameProcessor.getInstance().reportProgress(true, true);
    }

    @Override
    protected MosaicJpeg doInBackground(Void... nothing) {
        // Keep the CPU awake while the mosaic is generated and saved.
        mPartialWakeLock.acquire();
        // The finally block releases the wake lock even if stitching or saveImage throws.
        try {
            // Create the final mosaic image.
            MosaicJpeg jpeg = generateFinalMosaic(true, mExifInfo);
            // A cancelled task returns its result unsaved. AsyncTask then delivers it to
            // onCancelled instead of onPostExecute.
            if (isCancelled()) {
                return jpeg;
            }
            // We finished stitching the photo, lets start saving it.
            if (Util.DEBUG)
                Log.d(TAG, "Final Mosaic generated, saving -> storageLocation:"
                        + mExifInfo.mStorageLocation + ", location: " + mExifInfo.mLocation + ", orientation: " + mExifInfo.mOrientation);
            // Only a valid mosaic is saved. A failed one is still returned, so that onPostExecute
            // can report the error.
            if (jpeg != null && jpeg.isValid) {
                AbstractMode.saveImage(jpeg.data, System.currentTimeMillis(), mExifInfo.mStorageLocation, mExifInfo.mLocation, mExifInfo.mOrientation, true);
                if (Util.DEBUG)
                    Log.d(TAG, "Saved hires mosaic image");
            }
            return jpeg;
        } finally {
            mPartialWakeLock.release();
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on THREAD_POOL_EXECUTOR so it can proceed in parallel with this task instead of
        // queuing behind it on the default serial executor.
        mReportProgressTask = new ReportProgressTask(mPanoramaManager);
        mReportProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The preview stays stopped for the whole stitch. onPostExecute restarts it.
        DeviceWrapper.getDevice().stopPreview();
    }

    @Override
    protected void onPostExecute(MosaicJpeg mosaicJpeg) {
        // The error path does not return early. The progress task is still cancelled, the listener
        // still gets onFinished, and the preview is still restarted.
        if (mosaicJpeg == null || !mosaicJpeg.isValid) {
            Log.e(TAG, "Error creating hi res Mosaic image");
            mPanoramaManager.savingError();
        }

        // Cancel the progress reporting task
        mReportProgressTask.cancel(false);

        if (mListener != null) {
            mListener.onFinished();
        }

        DeviceWrapper.getDevice().startPreview();
    }

    @Override
    protected void onCancelled(MosaicJpeg result) {
        Log.i(TAG, "SaveHiResMosaicTask cancelled");

        // Cancel the progress reporting task
        mReportProgressTask.cancel(false);

        if (mListener != null) {
            mListener.onCancelled();
        }
    }

    /**
     * Generates the Mosaic, post processes it and returns the jpeg data
     *
     * @return the mosaic jpeg, invalid if generation failed or was cancelled
     */
    private MosaicJpeg generateFinalMosaic(boolean highRes, ExifInfo exif) {
        // Never returns null. Cancellation after either stage, or any Exception from createMosaic,
        // turns into an empty MosaicJpeg.
        MosaicJpeg jpegData;
        try {
            // createMosaic returns null when stitching reports -2. If the task is not flagged as
            // cancelled at that point, postProcessMosaic gets the null image, its compressToJpeg
            // call throws, and its catch returns an empty MosaicJpeg.
            YuvImage rootImage = createMosaic(highRes);
            if (isCancelled()) {
                jpegData = new MosaicJpeg();
            } else {
                jpegData = postProcessMosaic(rootImage, highRes, exif);
                if (isCancelled()) {
                    jpegData = new MosaicJpeg();
                }
            }
        } catch (Exception e) {
            jpegData = new MosaicJpeg();
        }
        return jpegData;
    }

    static YuvImage createMosaic(boolean highRes) throws Exception {
        if (Util.DEBUG)
            Log.d(TAG, "generateFinalMosaic highRes:" + highRes);
        YuvImage rootImage = null;

        // Return code -2 means cancelled and gives null, -1 means failure and throws, and any
        // other value continues to read the result.
        int mosaicReturnCode = MosaicFrameProcessor.getInstance().createMosaic(highRes);
        // Processing Canceled
        if (mosaicReturnCode == -2) {
            return null;
        }
        // Processing failed
        if (mosaicReturnCode == -1) {
            throw new Exception("Failed to generate image");
        }
        if (Util.DEBUG)
            Log.d(TAG, "Getting final Mosaic");
        byte imageRes[] = MosaicFrameProcessor.getInstance().getFinalMosaicNV21();
        if (imageRes == null) {
            Log.e(TAG, "getFinalMosaicNV21() returned null.");
            throw new Exception("Failed to generate image");
        }
        // Width and height are stored big-endian in the last 8 bytes
        int ImLength = imageRes.length - 8;
        int W = ((imageRes[ImLength] << 24) + ((imageRes[ImLength + 1] & 0xFF) << 16) + ((imageRes[ImLength + 2] & 0xFF) << 8) + (imageRes[ImLength + 3] & 0xFF));
        int H = ((imageRes[ImLength + 4] << 24) + ((imageRes[ImLength + 5] & 0xFF) << 16) + ((imageRes[ImLength + 6] & 0xFF) << 8) + (imageRes[ImLength + 7] & 0xFF));
        Log.v(TAG, "ImLength = " + ImLength + ", W = " + W + ", H = " + H);
        // Zero or negative sizes, including those from a sign-extended first byte, are rejected as
        // a failed stitch.
        if (W <= 0 || H <= 0) {
            Log.e(TAG, "width|height <= 0!!, len = " + ImLength + ", W = " + W + ", H = " + H);
            throw new Exception("Failed to generate image");
        }

        // Passing null strides lets YuvImage compute the default NV21 row strides from W.
        rootImage = new YuvImage(imageRes, ImageFormat.NV21, W, H, null);

        return rootImage;
    }

    /**
     * The high-res path goes through a temporary file because ExifInterface edits a JPEG by path;
     * the bytes are then read back into memory. The low-res path compresses straight into memory
     * and gets no EXIF tags.
     */
    private MosaicJpeg postProcessMosaic(YuvImage rootImage, boolean highRes, ExifInfo exif) {
        ByteArrayOutputStream jpegData = new ByteArrayOutputStream();
        try {
            File jpegFile = null;
            OutputStream outputStream = null;
            if (highRes) {
                // The current time in milliseconds keeps the temporary name unique per save in the
                // cache directory.
                jpegFile = new File(CameraApp.getInstance().getApplicationContext().getCacheDir(), "tmp_" + System.currentTimeMillis() + ".jpg");
                outputStream = new FileOutputStream(jpegFile);
            } else {
                outputStream = jpegData;
            }
            // Encodes the whole image at quality 100.
            rootImage.compressToJpeg(new Rect(0, 0, rootImage.getWidth(), rootImage.getHeight()), 100, outputStream);
            // The stream must be closed so the file is complete before ExifInterface opens it.
            outputStream.close();

            // Set exif
            if (Util.DEBUG)
                Log.v(TAG, "Correcting EXIF data for orientation");
            if (highRes) {
                FileInputStream fis = null;
                try {
                    // EXIF is written before the file is read back, so the returned bytes include
                    // the tags.
                    correctExifInfo(jpegFile, exif);

                    fis = new FileInputStream(jpegFile);
                    byte[] b = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = fis.read(b)) != -1) {
                        jpegData.write(b, 0, bytesRead);
                    }
                    jpegData.close();
                } finally {
                    // The temporary file is deleted whether or not the EXIF edit and read-back
                    // succeed.
                    jpegFile.delete();
                    if (fis != null) {
                        fis.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in storing final mosaic", e);
            return new MosaicJpeg();
        }

        // Width and height are taken from the YuvImage, which holds the W and H decoded from the
        // trailer.
        return new MosaicJpeg(jpegData.toByteArray(), rootImage.getWidth(), rootImage.getHeight());
    }

    /**
     * Overwrites DateTime and Orientation, and adds GPS tags only when a location is present.
     * saveAttributes then writes the tags back into the same file.
     */
    private void correctExifInfo(File file, ExifInfo exifInfo) throws IOException {
        ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
        exifInterface.setAttribute(ExifInterface.TAG_DATETIME, mDateTimeStampFormat.format(exifInfo.mDateTimeTaken));

        // Set orientation.
        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, getExifOrientation(exifInfo.mOrientation));

        if (exifInfo.mLocation != null) {
            double altitude = exifInfo.mLocation.getAltitude();
            double longitude = exifInfo.mLocation.getLongitude();
            double latitude = exifInfo.mLocation.getLatitude();
            if (Util.DEBUG)
                Log.v(TAG, "altitude: " + altitude + ", longitude: " + longitude + ", latitude: " + latitude);

            // Coordinates are stored as magnitudes, with the sign moved into the REF tags. For
            // example, latitude -33.9 is written as the DMS of 33.9 with ref "S". Exactly 0
            // latitude gives "S" and 0 longitude gives "W".
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, Geographic.decimalToDMS(Math.abs(latitude)));
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, Geographic.decimalToDMS(Math.abs(longitude)));
            exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, String.valueOf(Math.abs(altitude)));
            // Altitude -12.5 is written as "12.5" with ref "1", meaning below sea level. Zero or
            // positive altitude gets ref "0".
            exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, altitude < 0 ? "1" : "0");
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
            // Both GPS stamps come from the fix time of the location, not from the capture time,
            // and are formatted in UTC.
            exifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, mGPSDateStampFormat.format(exifInfo.mLocation.getTime()));
            exifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, mGPSTimeStampFormat.format(exifInfo.mLocation.getTime()));
        }
        exifInterface.saveAttributes();
    }

    /**
     * Maps rotation degrees to EXIF orientation constants. Any other value throws AssertionError,
     * which is not an Exception and so is not caught by the catch blocks in postProcessMosaic or
     * generateFinalMosaic.
     */
    private static String getExifOrientation(int orientation) {
        String orientAttr;
        switch (orientation) {
            case 0:
                orientAttr = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
                break;
            case 90:
                orientAttr = String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
                break;
            case 180:
                orientAttr = String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
                break;
            case 270:
                orientAttr = String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
                break;
            default:
                throw new AssertionError("invalid: " + orientation);
        }
        return orientAttr;
    }
}
