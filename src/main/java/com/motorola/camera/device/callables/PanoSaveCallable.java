/*
 * Stops the camera preview and runs a background task that builds the high-resolution panorama
 * mosaic, turns it into a rotated JPEG with EXIF date and GPS fields, and hands it to the app's
 * save helper. call() starts the task, stores it in the shared camera data so a cancel callable
 * can reach it later, and returns without waiting for it. While the save runs, a second task polls
 * the mosaic processor every 50 ms and forwards progress. Errors, completion, cancellation and
 * progress all go to the PanoSaveListener held by the callable.
 */
package com.motorola.camera.device.callables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Geographic;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.listeners.CallableListener;
import com.motorola.camera.device.listeners.PanoSaveListener;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

 public class PanoSaveCallable extends CameraCallable<Void> {

     private static final String TAG = PanoSaveCallable.class.getSimpleName();

     /**
      * Supplies orientation, capture time, GPS location and file location to the save task, and
      * receives the pano width, height and save time in its metadata.
      */
     private final CaptureRecord mCaptureRecord;

     public PanoSaveCallable(final CaptureRecord captureRecord,
             final PanoSaveListener cameraListener) {
         super(cameraListener);
         mCaptureRecord = captureRecord;
     }

     public CallableReturn<Void> call() {
         // Stays null on success, so callback() has nothing to report; only the missing-camera
         // case produces a result.
         CallableReturn<Void> cr = null;
         final CameraHandlerThread.CameraData data = getCameraData();
         final Camera camera = getCameraData().mCamera;
         // If the camera is null return an exception
         if (camera == null) {
             cr = new CallableReturn<Void>(new Exception("Camera isn't opened"));
         } else {
             camera.stopPreview();
             // Kept in CameraData so PanoSaveCancelCallable can call cancelProcessing() on it; a
             // new save replaces any earlier reference.
             data.mSavePanoTask = new SavePanoTask(mCaptureRecord);

             // Runs on the thread pool, so call() returns at once while the mosaic is generated
             // and saved in the background.
             data.mSavePanoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
         }
         return cr;
     }

     public void callback(CallableReturn<Void> result) {
         // If there exists an exception notify the listener
         if (result != null && result.exception != null) {
             // get() may yield no listener, so every listener use in this file is null-checked.
             CallableListener listener = mCameraListener.get();
             if (listener != null) {
                 listener.onError(result.exception);
             }
         }
     }

     /**
      * Builds the final mosaic as an NV21 image, or returns null if the mosaic
      * processor reports a cancellation.
      */
     static YuvImage createMosaic(boolean highRes) throws Exception {
         YuvImage image = null;
         Log.d(TAG, "generateFinalMosaic highRes:" + highRes);
         // A code of -2 means the processor cancelled and leaves image null; -1 is a failure; any
         // other code goes on to read the NV21 data.
         int mosaicReturnCode = MosaicFrameProcessor.getInstance().createMosaic(highRes);
         if (mosaicReturnCode != -2) {
             if (mosaicReturnCode == -1) {
                 throw new Exception("Failed to generate image");
             }
             Log.d(TAG, "Getting final Mosaic");
             byte[] imageData = MosaicFrameProcessor.getInstance().getFinalMosaicNV21();
             if (imageData == null) {
                 Log.e(TAG, "getFinalMosaicNV21() returned null.");
                 throw new Exception("Failed to generate image");
             }
             // The last 8 bytes are a trailer holding width then height as big-endian 32-bit ints,
             // and len is where it starts. For example, trailer bytes 00 00 0F A0 00 00 03 20 give
             // width 4000 and height 800.
             int len = imageData.length - 8;

             // Image dimensions are at end of image data
             int width = (imageData[len+0] << 24) +
                         ((imageData[len+1] & 0xFF) << 16) +
                         ((imageData[len+2] & 0xFF) << 8) +
                         (imageData[len+3] & 0xFF);
             int height = (imageData[len+4] << 24) +
                         ((imageData[len+5] & 0xFF) << 16) +
                         ((imageData[len+6] & 0xFF) << 8) +
                         (imageData[len+7] & 0xFF);
             Log.v(TAG, "ImLength = "+len+", W = "+width+", H = "+height);
             // A zero or negative size means the trailer is unusable, so it is treated as a
             // failure rather than building an image.
             if (width > 0 && height > 0) {
                 image = new YuvImage(imageData, ImageFormat.NV21, width, height, null);
             } else {
                 Log.e(TAG, "width|height <= 0!!, len = "+len+", W = "+width+", H = "+height);
                 throw new Exception("Failed to generate image");
             }
         }
         return image;
     }

     /**
      * Carries the finished JPEG bytes and their size; the no-argument form is an invalid marker
      * used for both failure and cancellation, so callers test isValid.
      */
     private static final class MosaicJpeg {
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
         public final byte[] data;
         public final int width;
         public final int height;
         public final boolean isValid;
     }


     /**
      * Inner class so it can reach the enclosing callable's mCameraListener. It starts
      * ReportProgressTask before doing its work and cancels it when it finishes or is cancelled.
      */
     public class SavePanoTask extends AsyncTask<Void, Void, MosaicJpeg> {
         private static final String GPS_DATE_FORMAT_STR = "yyyy:MM:dd";
         /**
          * EXIF stores GPS time as rationals, so each field is written over 1, for example
          * "14/1,05/1,09/1".
          */
         private static final String GPS_TIME_FORMAT_STR = "HH/1,mm/1,ss/1";
         private static final String DATETIME_FORMAT_STR = "yyyy:MM:dd HH:mm:ss";

         private final CaptureRecord mCaptureRecord;
         /**
          * Held only for the duration of doInBackground so the CPU keeps running through the long
          * mosaic build.
          */
         private PowerManager.WakeLock mPartialWakeLock;

         private DateFormat mGPSDateStampFormat;
         private DateFormat mGPSTimeStampFormat;
         private DateFormat mDateTimeStampFormat;

         private ReportProgressTask mReportProgressTask = null;

         // Handles generating the panorama mosaic and saving it
         public SavePanoTask(CaptureRecord captureRecord) {
             mCaptureRecord = captureRecord;
             PowerManager pm = (PowerManager)
                     CameraApp.getInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);
             mPartialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

             mGPSDateStampFormat = new SimpleDateFormat(GPS_DATE_FORMAT_STR);
             mGPSTimeStampFormat = new SimpleDateFormat(GPS_TIME_FORMAT_STR);
             mDateTimeStampFormat = new SimpleDateFormat(DATETIME_FORMAT_STR);

             // EXIF GPS stamps are in UTC, while the DateTime format keeps the default zone and so
             // gives local time.
             final TimeZone tzUTC = TimeZone.getTimeZone("UTC");
             mGPSDateStampFormat.setTimeZone(tzUTC);
             mGPSTimeStampFormat.setTimeZone(tzUTC);
         }

         /**
          * cancel(false) does not interrupt running work, so the processor is also told through
          * reportProgress with cancel set to true to stop the high-res mosaic.
          */
         public void cancelProcessing() {
             Log.i(TAG, "SaveHiResMosaicTask cancelling");
             // AsyncTask's cancel() is thread safe
             cancel(false);
             // May still be null if cancellation arrives before onPreExecute has started the
             // progress task.
             if (mReportProgressTask != null) {
                 // AsyncTask's cancel() is thread safe
                 mReportProgressTask.cancel(false);
             }
             final boolean isHighResolution = true;
             final boolean cancel = true;
             MosaicFrameProcessor.getInstance().reportProgress(isHighResolution, cancel);
         }

         @Override
         protected MosaicJpeg doInBackground(Void... params) {
             MosaicJpeg jpeg;
             // Released in the finally block, so it is let go on every path, including a cancelled
             // return or a thrown exception.
             mPartialWakeLock.acquire();
             try {
                 final long begin = SystemClock.elapsedRealtime();
                 jpeg = generateFinalMosaic(mCaptureRecord);
                 // Check for cancellation before committing to disk
                 if (isCancelled()) {
                     return jpeg;
                 }

                 Log.d(TAG, "Final Mosaic generated, saving -> storageLocation:"+
                         mCaptureRecord.mFileLocation+", location: " +
                         mCaptureRecord.mGpsLocation+", orientation: "+mCaptureRecord.mOrientation);
                 // An invalid result is not saved; onPostExecute reports it as an error.
                 if (jpeg != null && jpeg.isValid) {
                     final CapturedImageMediaData mediaData = new CapturedImageMediaData(
                             ByteBuffer.wrap(jpeg.data), mCaptureRecord, null);
                     // Measured from begin, so SAVE_TIME covers mosaic generation and
                     // post-processing as well as the time up to this point.
                     mCaptureRecord.mMetaData.putLong("SAVE_TIME", SystemClock.elapsedRealtime() - begin);
                     CameraApp.getInstance().getSaveHelper().saveImage(mediaData, true);
                     Log.d(TAG, "Saved hires mosaic image");
                 }
             } finally {
                 mPartialWakeLock.release();
             }
             return jpeg;
         }

         @Override
         protected void onPreExecute() {
             // Started before doInBackground runs, so progress reporting begins at 0 as soon as
             // the save task starts.
             mReportProgressTask = new ReportProgressTask();

             mReportProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         }

         @Override
         protected void onPostExecute(MosaicJpeg mosaicJpeg) {
             // On failure the listener gets onError and then onComplete as well, because the code
             // below runs in both cases.
             if (mosaicJpeg == null || !mosaicJpeg.isValid) {
                 Log.e(TAG, "Error creating hi res Mosaic image");
                 final PanoSaveListener listener = (PanoSaveListener) mCameraListener.get();
                 if (listener != null) {
                     listener.onError(new Exception("Error creating hi res image"));
                 }
             }

             // Stops the polling loop; the progress task's onCancelled then sends 100.
             mReportProgressTask.cancel(false);
             PanoSaveListener listener = (PanoSaveListener) mCameraListener.get();
             if (listener != null) {
                 listener.onComplete(null);
             }
         }

         @Override
         protected void onCancelled(MosaicJpeg mosaicJpeg) {
             Log.i(TAG, "SaveHiResMosaicTask cancelled");
             mReportProgressTask.cancel(false);
             final PanoSaveListener listener = (PanoSaveListener) mCameraListener.get();
             if (listener != null) {
                 listener.onCanceled();
             }
         }

         /**
          * Any exception, including a -1 code, null data or a bad size from createMosaic, becomes
          * an invalid MosaicJpeg rather than escaping the task.
          */
         private MosaicJpeg generateFinalMosaic(CaptureRecord captureRecord) {
             MosaicJpeg jpeg;
             try {
                 YuvImage image = PanoSaveCallable.createMosaic(true);
                 if (isCancelled())
                     jpeg = new MosaicJpeg();
                 else {
                     jpeg = postProcessMosaic(image, captureRecord);
                     // Checked again because post-processing is slow; a cancel during it discards
                     // the result so it is not saved.
                     if (isCancelled()) {
                         jpeg = new MosaicJpeg();
                     }
                 }
             } catch (Exception e) {
                 jpeg = new MosaicJpeg();
             }
             return jpeg;
         }

         /**
          * Compresses the mosaic to JPEG, rotates it to the capture orientation,
          * writes it through a temporary file to fix up the EXIF data and
          * returns the resulting JPEG bytes.
          */
         private MosaicJpeg postProcessMosaic(YuvImage image, CaptureRecord captureRecord) {
             ByteArrayOutputStream jpgOut = new ByteArrayOutputStream();
             // The YUV data is compressed at quality 100 and decoded back into a Bitmap so it can
             // be rotated with a Matrix.
             image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, jpgOut);
             Bitmap bmp = BitmapFactory.decodeByteArray(jpgOut.toByteArray(), 0, jpgOut.size());

             Matrix m = new Matrix();
             m.postRotate(captureRecord.mOrientation);

             // A 90 or 270 degree orientation swaps the sides; for example, a 4000x800 mosaic
             // becomes 800x4000.
             Bitmap rbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                     bmp.getHeight(), m, false);

             // The recorded size is the size after rotation, matching the JPEG that is saved.
             captureRecord.mMetaData.putInt("PANO_IMAGE_WIDTH", rbmp.getWidth());
             captureRecord.mMetaData.putInt("PANO_IMAGE_HEIGHT", rbmp.getHeight());

             ByteArrayOutputStream bout = new ByteArrayOutputStream();

             try {
                 // ExifInterface edits a file by path, so the JPEG goes through a cache file named
                 // by the current time in milliseconds.
                 File tmpFile = new File(CameraApp.getInstance().getApplicationContext().getCacheDir(),
                         "tmp_" + System.currentTimeMillis() + ".jpg");
                 OutputStream out = new FileOutputStream(tmpFile);
                 rbmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                 out.close();

                 // Must run after out.close() so the JPEG is complete on disk before its
                 // attributes are rewritten.
                 correctExifInfo(tmpFile, captureRecord);

                 // Reads the EXIF-corrected file back into memory in 1 KB chunks, because the save
                 // helper is given bytes rather than the file.
                 FileInputStream fis = new FileInputStream(tmpFile);
                 byte [] b = new byte[1024];
                 int bytesRead;
                 while ((bytesRead = fis.read(b)) != -1) {
                     bout.write(b, 0, bytesRead);
                 }
                 fis.close();
                 bout.close();

                 // A failed delete is only logged; the bytes have already been read, so the result
                 // is still returned.
                 boolean deletedFile = tmpFile.delete();
                 if (!deletedFile) {
                     Log.w(TAG, "Unable to delete temp panorama file");
                 }

             } catch (Exception e) {
                 Log.e(TAG, "Exception in storing final mosaic", e);
                 // Any I/O or EXIF error gives an invalid result, which leads onPostExecute to
                 // report an error.
                 return new MosaicJpeg();
             }

             return new MosaicJpeg(bout.toByteArray(), rbmp.getWidth(), rbmp.getHeight());
         }

         /**
          * Sets DateTime from the capture time and, only when a GPS location exists, the GPS
          * position, altitude and UTC date and time. It then writes the attributes back into the
          * same file.
          */
         private void correctExifInfo(File file, CaptureRecord captureRecord) throws IOException {
             Log.v(TAG, "Correcting EXIF data for panorama");
             ExifInterface exif = new ExifInterface(file.getAbsolutePath());
             exif.setAttribute(ExifInterface.TAG_DATETIME,
                     mDateTimeStampFormat.format(captureRecord.mCaptureTime));
             if (captureRecord.mGpsLocation != null) {
                 final double altitude = captureRecord.mGpsLocation.getAltitude();
                 final double longitude = captureRecord.mGpsLocation.getLongitude();
                 final double latitude = captureRecord.mGpsLocation.getLatitude();

                 Log.v(TAG, "altitude: "+altitude+", longitude: "+longitude+", latitude: "+latitude);

                 // Magnitudes are written here because the sign is carried separately by the REF
                 // tags below.
                 exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
                         Geographic.decimalToDMS(Math.abs(latitude)));
                 exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                         Geographic.decimalToDMS(Math.abs(longitude)));

                 exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE,
                         String.valueOf(Math.abs(altitude)));
                 // "0" marks the altitude as above sea level, "1" as below.
                 exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, (altitude < 0) ? "1" : "0");

                 // Only strictly positive values give N or E, so a latitude or longitude of
                 // exactly 0 is marked S or W.
                 exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
                         (latitude > 0) ? "N" : "S");
                 exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
                         (longitude > 0) ? "E" : "W");
                 exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP,
                         mGPSDateStampFormat.format(captureRecord.mGpsLocation.getTime()));
                 exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP,
                         mGPSTimeStampFormat.format(captureRecord.mGpsLocation.getTime()));
             }

             // Nothing reaches the file until this call rewrites it with the new attributes.
             exif.saveAttributes();
         }

         /**
          * Polls the mosaic processor for high-res progress on a pool thread and republishes each
          * value on the UI thread through onProgressUpdate.
          */
         public class ReportProgressTask extends AsyncTask<Void, Integer, Void> {

             /**
              * Used only for a timed wait; nothing in this class notifies it, so each wait lasts
              * the full 50 ms.
              */
             private final Object mWaitObject = new Object();

             @Override
             protected void onPreExecute() {
                 PanoSaveListener listener = (PanoSaveListener) mCameraListener.get();
                 if (listener != null) {
                     listener.onProgress(0);
                 }
             }

             @Override
             protected Void doInBackground(Void... params) {
                 // Run the progress updates in parallel with the processing thread
                 // to update the ui.
                 while (!isCancelled()) {
                     final boolean isHighResolution = true;
                     // Sends the task's own cancelled state; this is normally false here, since
                     // the loop exits once cancelled.
                     final boolean cancel = isCancelled();
                     final Integer progress =
                             MosaicFrameProcessor.getInstance().reportProgress(isHighResolution, cancel);
                     publishProgress(progress);
                     try {
                         // Poll for the latest progress value every 50ms
                         synchronized (mWaitObject) {
                             mWaitObject.wait(50);
                         }
                     } catch (InterruptedException e) {
                         // An interrupted wait ends polling by turning the interruption into an
                         // unchecked exception.
                         throw new RuntimeException("Panorama reportProgress failed", e);
                     }
                 }
                 return null;
             }

             @Override
             protected void onPostExecute(Void result) {
                 PanoSaveListener listener = (PanoSaveListener) mCameraListener.get();
                 if (listener != null) {
                     listener.onProgress(100);
                 }
             }

             @Override
             protected void onProgressUpdate(Integer... progress) {
                 PanoSaveListener listener = (PanoSaveListener) mCameraListener.get();
                 if (listener != null) {
                     listener.onProgress(progress[0]);
                 }
             }

             @Override
             protected void onCancelled() {
                 // Sends 100 when SavePanoTask stops the polling, so the progress shown reaches
                 // the end on success, failure or cancel.
                 PanoSaveListener listener = (PanoSaveListener) mCameraListener.get();
                 if (listener != null) {
                     listener.onProgress(100);
                 }
             }
         }
     }
 }
