/*
 * Runs the panorama path from start to finish. PanoramaService is set up for a 64x48 NV21 preview,
 * fed three frames, then asked to save with a capture record that has a southern-hemisphere
 * location below sea level and a fixed capture time. The SaveHelper notifier and the
 * PanoSaveListener both write into fields of this test. The test idles the main looper until the
 * listener reports done and the notifier holds a saved file. It then reads the JPEG's EXIF back to
 * check latitude, longitude, time and altitude reference.
 */
package com.motorola.camera.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.saving.SaveHelperTest;
import com.motorola.camera.saving.SaveHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Preview frames stitched by the mosaic processor and saved by PanoSaveCallable as a JPEG with
 * the capture's geo tags.
 */
@RunWith(RobolectricTestRunner.class)
public class PanoSaveCallableTest {

    private final List<CameraData> mSaved = new ArrayList<>();
    /**
     * A save error fails the test at once instead of being recorded, so mSaved only ever holds
     * successful saves.
     */
    private final SaveHelper.SavingCompleteNotifier mNotifier =
            new SaveHelper.SavingCompleteNotifier() {
                @Override
                public void onSaveComplete(CameraData file) {
                    mSaved.add(file);
                }

                @Override
                public void onSaveError(CameraData file) {
                    fail("save failed: " + file);
                }
            };

    private final List<Integer> mProgress = new ArrayList<>();
    /**
     * Both onError and onComplete set this flag, so the wait loop ends on either outcome, and
     * mError then tells them apart.
     */
    private boolean mDone;
    private Exception mError;
    private final PanoSaveListener mSaveListener = new PanoSaveListener() {
        @Override
        public void onCanceled() {
            // A cancel records an error but leaves mDone false, so the wait loop keeps running
            // until its 20-second limit fails the test.
            mError = new Exception("canceled");
        }

        @Override
        public void onProgress(int percentage) {
            mProgress.add(percentage);
        }

        @Override
        public void onError(Exception ex) {
            mError = ex;
            mDone = true;
        }

        @Override
        public void onComplete(Void result) {
            mDone = true;
        }
    };

    @Test
    public void savesTheStitchedPanoramaWithItsGeoTags() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SaveHelper saveHelper = CameraApp.getInstance().getSaveHelper();
        saveHelper.addSaveListener(mNotifier);
        PreviewSize size = new PreviewSize(64, 48);
        PanoramaService.init(size, ImageFormat.NV21, null);
        for (int i = 0; i < 3; i++) {
            // Each frame is sized by PanoInitCallable for the same size and format given to init.
            // The first 64*48 bytes are the luma plane, filled with 40, 120 and 200 on the three
            // passes, and the rest is chroma set to the neutral 128.
            byte[] frame = new byte[PanoInitCallable.getPreviewBufSize(size, ImageFormat.NV21)];
            java.util.Arrays.fill(frame, 0, 64 * 48, (byte) (40 + 80 * i));
            java.util.Arrays.fill(frame, 64 * 48, frame.length, (byte) 128);
            PanoramaService.processFrame(ByteBuffer.wrap(frame), null);
        }
        Location where = new Location("gps");
        where.setLatitude(-33.5);
        where.setLongitude(151.25);
        // A shore below sea level.
        where.setAltitude(-4.5);
        where.setTime(1000000L);
        CaptureRecord record = SaveHelperTest.record(saveHelper.getStoragePath(), where, ShotType.PANORAMA, 0);
        // Taken ten minutes past midnight.
        Calendar taken = Calendar.getInstance();
        // Calendar.getInstance carries the current milliseconds, and set does not touch them.
        // clear() zeroes every field first, so the EXIF time string matches exactly.
        taken.clear();
        taken.set(2020, Calendar.JANUARY, 1, 0, 10, 0);
        record.mCaptureTime = taken.getTimeInMillis();

        PanoramaService.saveImage(record, mSaveListener);
        // The loop polls with a 20-second limit. Idling the main looper runs callbacks posted
        // there, and the 2 ms sleep gives the background save time to progress. The listener's
        // done flag and the notifier's file arrive separately, so the loop waits for both.
        long end = System.currentTimeMillis() + 20000;
        while (!mDone || mSaved.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("panorama not saved");
            }
            Thread.sleep(2);
        }

        assertNull(mError);
        // The save is expected to write the stitched width into the record's metadata and to
        // report progress starting at 0.
        assertTrue(record.mMetaData.getInt("PANO_IMAGE_WIDTH") > 0);
        assertTrue(mProgress.contains(0));
        ExifInterface exif = new ExifInterface(mSaved.get(0).getFileName());
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        // EXIF keeps coordinates as rationals and they come back as floats, so they are compared
        // within 1e-4 degrees rather than exactly.
        assertEquals(-33.5, latLong[0], 1e-4);
        assertEquals(151.25, latLong[1], 1e-4);
        // EXIF's hours run from 00 to 23, and a negative altitude is below sea level (reference 1).
        assertEquals("2020:01:01 00:10:00", exif.getAttribute(ExifInterface.TAG_DATETIME));
        assertEquals("1", exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
        // The helper belongs to the app instance, so the notifier is taken off before another test
        // uses it.
        saveHelper.removeSaveListener(mNotifier);
    }
}
