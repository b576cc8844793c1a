/*
 * Turns the stitched panorama into a saved JPEG on the panorama handler thread. call holds a
 * partial wake lock and starts a ReportProgressTask that polls stitching progress every 50 ms.
 * generateFinalMosaic then asks the native processor for the high-resolution NV21 mosaic, and
 * postProcessMosaic re-encodes and rotates it and rewrites its EXIF through a temp file in the
 * cache directory. The resulting bytes go to the app's save helper. The progress task is stored on
 * the current PanoHandlerThread under its mLock, which PanoramaService.cancel also uses, so call
 * must run on that thread or the cast fails.
 */
package com.motorola.camera.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Geographic;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class PanoSaveCallable extends PanoCallable<Void> {

    private static final String TAG = PanoSaveCallable.class.getSimpleName();

    /**
     * EXIF DateTime layout; unlike the two GPS formats it keeps the default time zone, so the
     * capture time is written as local time.
     */
    private static final String DATETIME_FORMAT_STR = "yyyy:MM:dd HH:mm:ss";
    private static final String GPS_DATE_FORMAT_STR = "yyyy:MM:dd";
    /**
     * The "/1" suffixes produce the EXIF rational form, e.g. 13:05:09 becomes "13/1,05/1,09/1".
     * The HH pattern gives hours 0-23, so midnight is written as 00.
     */
    private static final String GPS_TIME_FORMAT_STR = "HH/1,mm/1,ss/1";

    /**
     * Supplies orientation, capture time, GPS location and the metadata bundle, which receives the
     * panorama size and SAVE_TIME.
     */
    private final CaptureRecord mCaptureRecord;

    /**
     * Keeps the CPU running for the whole of call; the finally block in call releases it.
     */
    private PowerManager.WakeLock mPartialWakeLock;

    /**
     * These are per-instance because SimpleDateFormat is not thread-safe; all three are used only
     * from within call.
     */
    private DateFormat mGPSDateStampFormat;
    private DateFormat mGPSTimeStampFormat;
    private DateFormat mDateTimeStampFormat;

    public PanoSaveCallable(CaptureRecord captureRecord, PanoSaveListener listener) {
        super(listener);
        mCaptureRecord = captureRecord;

        PowerManager powerManager = (PowerManager) CameraApp.getInstance()
                .getApplicationContext().getSystemService(Context.POWER_SERVICE);
        mPartialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        mGPSDateStampFormat = new SimpleDateFormat(GPS_DATE_FORMAT_STR);
        mGPSTimeStampFormat = new SimpleDateFormat(GPS_TIME_FORMAT_STR);
        mDateTimeStampFormat = new SimpleDateFormat(DATETIME_FORMAT_STR);

        // GPS date and time stamps are written in UTC, while DateTime stays in local time.
        TimeZone gmtTimeZone = TimeZone.getTimeZone("UTC");
        mGPSDateStampFormat.setTimeZone(gmtTimeZone);
        mGPSTimeStampFormat.setTimeZone(gmtTimeZone);
    }

    @Override
    public PanoCallableReturn<Void> call() {
        mPartialWakeLock.acquire();

        PanoramaService.PanoHandlerThread myThread =
                (PanoramaService.PanoHandlerThread) Thread.currentThread();
        // Publishing the task under mLock lets PanoramaService.cancel, running on another thread,
        // find and cancel it at any moment.
        synchronized (myThread.mLock) {
            myThread.mReportProgressTask = new ReportProgressTask();
            myThread.mReportProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        try {
            long saveTime = SystemClock.elapsedRealtime();
            // Failure or cancellation comes back as a MosaicJpeg with isValid false rather than as
            // an exception.
            MosaicJpeg mosaic = generateFinalMosaic(mCaptureRecord);
            if (Util.DEBUG) {
                Log.d(TAG, "Final Mosaic generated, saving -> storageLocation:" +
                        mCaptureRecord.mFileLocation + ", location: " +
                        mCaptureRecord.mGpsLocation + ", orientation: " +
                        mCaptureRecord.mOrientation);
            }

            if (mosaic != null && mosaic.isValid) {
                CapturedImageMediaData capturedImageMediaData =
                        new CapturedImageMediaData(ByteBuffer.wrap(mosaic.data), mCaptureRecord,
                        null);

                // Elapsed milliseconds from before mosaic generation to just before the hand-off
                // to the save helper.
                mCaptureRecord.mMetaData.putLong("SAVE_TIME",
                        SystemClock.elapsedRealtime() - saveTime);
                CameraApp.getInstance().getSaveHelper()
                        .saveImage(capturedImageMediaData, true);
                if (Util.DEBUG) {
                    Log.d(TAG, "Saved hires mosaic image");
                }
            } else {
                Log.e(TAG, "Error creating hi res Mosaic image or operation was cancelled");
                // Failure is returned inside the result object instead of being thrown.
                return new PanoCallableReturn<Void>(new Exception("Error creating hi res image"));
            }
        } finally {
            // Runs on both the success and the failure path; if generateFinalMosaic already
            // cancelled the task, the field is null and this does nothing.
            cancelProgress();
            mPartialWakeLock.release();
        }

        return new PanoCallableReturn<Void>((Void)null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected boolean shouldLogExceptions() {
        return false;
    }

    /**
     * cancel(false) does not interrupt the background thread; its loop sees isCancelled after at
     * most one 50 ms wait and then makes a final reportProgress call. Clearing the field makes a
     * second call harmless.
     */
    private void cancelProgress() {
        PanoramaService.PanoHandlerThread myThread =
                (PanoramaService.PanoHandlerThread) Thread.currentThread();
        synchronized (myThread.mLock) {
            if (myThread.mReportProgressTask != null) {
                myThread.mReportProgressTask.cancel(false);
                myThread.mReportProgressTask = null;
            }
        }
    }

    /**
     * Stops progress polling as soon as native stitching returns, before the slower JPEG work. A
     * null image (native result -2) and any exception both become an invalid MosaicJpeg; if
     * createMosaic throws, the finally block in call stops the progress task instead.
     */
    private MosaicJpeg generateFinalMosaic(CaptureRecord cRecord) {
        MosaicJpeg mosaic = null;
        try {
            YuvImage image = createMosaic(true);
            cancelProgress();
            if (image != null) {
                mosaic = postProcessMosaic(image, cRecord);
                if (mosaic == null) {
                    return new MosaicJpeg();
                }
            } else {
                return new MosaicJpeg();
            }
        } catch (Exception e) {
            mosaic = new MosaicJpeg();
        }
        return mosaic;
    }

    /**
     * Steps: NV21 to an in-memory JPEG at quality 100, decode to a Bitmap, rotate, write a JPEG to
     * a temp file, rewrite its EXIF in place, then read the file back into bytes. The file is
     * needed because ExifInterface works on a path.
     */
    private MosaicJpeg postProcessMosaic(YuvImage image, CaptureRecord cRecord) {
        ByteArrayOutputStream jpegOutputStream = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100,
                jpegOutputStream);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegOutputStream.toByteArray(), 0,
                jpegOutputStream.size());

        Matrix matrix = new Matrix();
        // Rotates by the record's orientation in degrees. At 90, a 4000x1000 mosaic becomes
        // 1000x4000, and those rotated sizes go into the metadata and the returned MosaicJpeg.
        matrix.postRotate(cRecord.mOrientation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, false);

        cRecord.mMetaData.putInt("PANO_IMAGE_WIDTH", bitmap.getWidth());
        cRecord.mMetaData.putInt("PANO_IMAGE_HEIGHT", bitmap.getHeight());

        ByteArrayOutputStream dataOutputStream = new ByteArrayOutputStream();
        FileInputStream tempInputStream = null;
        File tempFile = null;
        try {
            int count;
            byte[] buffer = new byte[1024];
            // Named by the current millisecond; deleted in the finally block whether or not the
            // steps succeed.
            tempFile = new File(
                    CameraApp.getInstance().getApplicationContext().getCacheDir(),
                    "tmp_" + System.currentTimeMillis() + ".jpg");

            FileOutputStream tempOutputStream = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, tempOutputStream);
            // Closed before the EXIF edit so that ExifInterface sees the complete file.
            tempOutputStream.close();

            correctExifInfo(tempFile, cRecord);

            tempInputStream = new FileInputStream(tempFile);
            // Copies in 1 KB chunks until read returns -1 at end of file.
            while(-1 != (count = tempInputStream.read(buffer))) {
                dataOutputStream.write(buffer, 0, count);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in storing final mosaic", e);
            // Returning here still runs the finally block, so the temp file is deleted.
            return new MosaicJpeg();
        } finally {
            Util.closeSilently(jpegOutputStream);
            Util.closeSilently(tempInputStream);
            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
            // the data.
            Util.closeSilently(dataOutputStream);
            if (tempFile != null && !tempFile.delete()) {
                Log.w(TAG, "Unable to delete temp panorama file");
            }
        }

        return new MosaicJpeg(dataOutputStream.toByteArray(), bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * DateTime is always written; the GPS tags are written only when the record has a location. An
     * IOException propagates to the catch in postProcessMosaic.
     */
    private void correctExifInfo(File tempFile, CaptureRecord cRecord) throws IOException {
        if (Util.DEBUG) {
            Log.v(TAG, "Correcting EXIF data for panorama");
        }
        ExifInterface exif = new ExifInterface(tempFile.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME,
                mDateTimeStampFormat.format(cRecord.mCaptureTime));
        if (cRecord.mGpsLocation != null) {
            double altitude = cRecord.mGpsLocation.getAltitude();
            double longitude = cRecord.mGpsLocation.getLongitude();
            double latitude = cRecord.mGpsLocation.getLatitude();

            if (Util.DEBUG) {
                Log.v(TAG, "altitude: " + altitude + ", longitude: " + longitude +
                        ", latitude: " + latitude);
            }
            // EXIF stores magnitudes only, and the sign goes into the REF tags below; latitude
            // -33.9 is written from 33.9 with ref "S".
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, Geographic.decimalToDMS(Math.abs(latitude)));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, Geographic.decimalToDMS(Math.abs(longitude)));

            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, String.valueOf(Math.abs(altitude)));

            // Ref "0" means above sea level in EXIF and "1" below it.
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, altitude < 0 ? "1" : "0");
            // The tests are strictly greater than zero, so a latitude of exactly 0 gets "S" and a
            // longitude of exactly 0 gets "W".
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,  latitude > 0 ? "N" : "S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,  longitude > 0 ? "E" : "W");

            // Both GPS stamps come from the location fix's own time, not from the capture time.
            exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP,
                    mGPSDateStampFormat.format(cRecord.mGpsLocation.getTime()));
            exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP,
                    mGPSTimeStampFormat.format(cRecord.mGpsLocation.getTime()));
        }

        // Rewrites the temp file on disk with the changed tags.
        exif.saveAttributes();
    }

    /**
     * A native result of -2 yields null, which the caller treats as no image; -1 throws. The
     * returned buffer holds NV21 pixels followed by an 8-byte trailer with width then height as
     * big-endian 32-bit ints.
     */
    static YuvImage createMosaic(boolean highRes)
            throws Exception {
        if (Util.DEBUG)
            Log.d(TAG, "generateFinalMosaic highRes:" + highRes);

        int result = MosaicFrameProcessor.getInstance().createMosaic(highRes);
        if (result == -2) {
            return null;
        } else if (result == -1) {
            throw new Exception("Failed to generate image");
        }

        if (Util.DEBUG)
            Log.d(TAG, "Getting final Mosaic");

        byte[] data = MosaicFrameProcessor.getInstance().getFinalMosaicNV21();
        if (data == null) {
            Log.e(TAG, "getFinalMosaicNV21() returned null.");
            throw new Exception("Failed to generate image");
        }

        int len = data.length - 8;
        // Example: trailer bytes 00 00 0F A0 give 4000. The first byte is not masked, so a high
        // byte of 0x80 or more makes the value negative.
        int W = (data[len] << 24) + ((data[len + 1] & 0xff) << 16) +
                ((data[len + 2] & 0xff) << 8) + (data[len + 3] & 0xff);
        int H = (data[len + 4] << 24) + ((data[len + 5] & 0xff) << 16) +
                ((data[len + 6] & 0xff) << 8) + (data[len + 7] & 0xff);

        //data were saved as big-endian
        Log.v(TAG, "ImLength = " + len + ", W = " + W + ", H = " + H);

        // A zero or negative dimension from the trailer is rejected here.
        if (W <= 0 || H <= 0) {
            Log.e(TAG, "width|height <= 0!!, len = " + len + ", W = " + W + ", H = " + H);
            throw new Exception("Failed to generate image");
        }

        // The whole array, trailer included, is passed as is.
        return new YuvImage(data, ImageFormat.NV21, W, H, null);
    }

    //just a container for mosaic buffer + dimensions
    public static final class MosaicJpeg {
        /**
         * False marks failure or cancellation; data is then null and both sizes are 0.
         */
        public final boolean isValid;
        public final byte[] data;
        public final int width;
        public final int height;

        public MosaicJpeg(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.isValid = true;
        }

        public MosaicJpeg() {
            this.data = null;
            this.width = 0;
            this.height = 0;
            this.isValid = false;
        }
    }

    /**
     * Reads the outer callable's listener, so the listener sees 0 at start, the native percentages
     * while stitching, and 100 when the task finishes or is cancelled.
     */
    public class ReportProgressTask extends AsyncTask<Void, Integer, Void> {


        /**
         * Used only for a timed 50 ms pause between polls; nothing calls notify on it, so each
         * wait lasts the full timeout.
         */
        private final Object mWaitObject = new Object();

        @Override
        protected void onPreExecute() {
            final PanoSaveListener listener = (PanoSaveListener) mListener.get();
            if (listener != null) {
                listener.onProgress(0);
            }
        }

        @Override
        protected Void doInBackground(Void... unused) {
            while (!isCancelled()) {
                // The value is forwarded to onProgressUpdate on the main thread.
                publishProgress(MosaicFrameProcessor.getInstance().reportProgress(true, false));
                try {
                    synchronized (mWaitObject) {
                        mWaitObject.wait(50);
                    }
                } catch (InterruptedException e) {
                    // An interrupt becomes a RuntimeException, which ends the background work.
                    throw new RuntimeException("Panorama reportProgress failed", e);
                }
            }
            // The loop exits only on cancellation, so after a cancel the processor gets one last
            // call with the second argument true.
            if (isCancelled()) {
                MosaicFrameProcessor.getInstance().reportProgress(true, true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            final PanoSaveListener listener = (PanoSaveListener) mListener.get();
            if (listener != null) {
                listener.onProgress(100);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... percentage) {
            final PanoSaveListener listener = (PanoSaveListener) mListener.get();
            if (listener != null) {
                listener.onProgress(percentage[0].intValue());
            }
        }

        /**
         * A cancelled AsyncTask calls this instead of onPostExecute, so the listener still
         * receives the final 100.
         */
        @Override
        protected void onCancelled() {
            final PanoSaveListener listener = (PanoSaveListener) mListener.get();
            if (listener != null) {
                listener.onProgress(100);
            }
        }
    }
}
