/*
 * Exercises SaveHelper and its service against Robolectric's media store with external storage
 * mounted. Each test builds a CaptureRecord through the shared record helper, which
 * PanoSaveCallableTest also uses. Results come back on the main looper through a
 * SavingCompleteNotifier that fills mSaved or mFailed, and waitFor idles the looper until the list
 * it watches gains an entry. The tests cover a normal save and its MediaStore row, a storage path
 * that cannot be written, the service staying alive past stopService while a save is pending, and
 * the space checks.
 */
package com.motorola.camera.saving;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.makernotes.TestJpeg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * A captured JPEG saved by SaveHelper: the file in the camera folder, its MediaStore row and the
 * listeners told; storage that is missing or full as Storage reports it; the save service that
 * stops only after its saves.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveHelperTest {

    private final List<CameraData> mSaved = new ArrayList<>();
    private final List<CameraData> mFailed = new ArrayList<>();
    /**
     * Both callbacks only record the CameraData they get, so each test waits on and checks the
     * list it expects to fill.
     */
    private final SaveHelper.SavingCompleteNotifier mNotifier =
            new SaveHelper.SavingCompleteNotifier() {
                @Override
                public void onSaveComplete(CameraData file) {
                    mSaved.add(file);
                }

                @Override
                public void onSaveError(CameraData file) {
                    mFailed.add(file);
                }
            };
    private SaveHelper mSaveHelper;

    @Before
    public void setUp() {
        // Storage is mounted before the helper is built so every test starts from the same state.
        // missingOrFullStorageIsReported changes the state afterwards to check the other answers.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mSaveHelper = new SaveHelper();
        mSaveHelper.addSaveListener(mNotifier);
    }

    @Test
    public void savesTheJpegInTheCameraFolderAndMediaStore() throws Exception {
        Location where = new Location("gps");
        where.setLatitude(41.9);
        where.setLongitude(-87.6);
        CaptureRecord record = record(mSaveHelper.getStoragePath(), where);
        byte[] jpeg = TestJpeg.jpeg(200, 0, 640, 480, TestJpeg.makerNotes(new byte[0]));
        CapturedImageMediaData image =
                new CapturedImageMediaData(ByteBuffer.wrap(jpeg), record, null);

        mSaveHelper.saveImage(image, true);
        // waitFor watches only mSaved, so a failed save here shows up as its ten-second timeout
        // rather than as an assert.
        waitFor(mSaved);

        // The title-derived name under Storage.DIRECTORY survives only as the row's display name.
        // The asserts below expect no file at this path and the bytes at the path the row's DATA
        // column names.
        File file = new File(Storage.DIRECTORY, Util.getImageTitle(record.mCaptureTime) + ".jpg");
        CameraData saved = mSaved.get(0);
        // The record's sequence id reaches the listener inside the CameraData bundle under SEQ_ID.
        assertEquals(record.mSeqId, saved.getBundle().getInt("SEQ_ID"));

        try (Cursor row = CameraApp.getInstance().getContentResolver()
                .query(saved.getUri(), null, null, null, null)) {
            assertTrue(row.moveToFirst());
            // the picture moved to the file its row names
            File named = new File(string(row, MediaStore.Images.Media.DATA));
            assertArrayEquals(jpeg, Files.readAllBytes(named.toPath()));
            assertFalse(file.exists());
            assertEquals(named.getPath(), saved.getFileName());
            assertEquals(Uri.fromFile(named), image.getFinalFileUri());
            assertEquals(file.getName(), string(row, MediaStore.Images.Media.DISPLAY_NAME));
            assertEquals("DCIM/Camera/", string(row, MediaStore.Images.Media.RELATIVE_PATH));
            assertEquals("640", string(row, MediaStore.Images.Media.WIDTH));
            assertEquals("480", string(row, MediaStore.Images.Media.HEIGHT));
            // The orientation of 90 is the value record(Uri, Location) passes, and the latitude
            // comes from the Location set above.
            assertEquals("90", string(row, MediaStore.Images.Media.ORIENTATION));
            assertEquals(41.9, row.getDouble(row.getColumnIndexOrThrow(
                    MediaStore.Images.Media.LATITUDE)), 1e-9);
        }
        // Once the save has been reported, nothing should remain queued.
        assertEquals(0, mSaveHelper.getSaveQueueSize());
    }

    @Test
    public void aFileThatCannotBeWrittenIsReportedAsError() throws Exception {
        // A plain file, not a directory, is created and used as the record's storage path, and the
        // save is expected to report an error for it.
        File notADirectory = new File(Storage.DIRECTORY, "taken");
        // mkdirs and createNewFile return false rather than throw when the folder or file already
        // exists, so running the test again still works.
        notADirectory.getParentFile().mkdirs();
        notADirectory.createNewFile();
        CaptureRecord record = record(Uri.fromFile(notADirectory), null);

        mSaveHelper.saveImage(new CapturedImageMediaData(
                ByteBuffer.wrap(TestJpeg.jpeg(1, 0, 1, 1, new byte[0])), record, null), true);
        waitFor(mFailed);

        assertTrue(mSaved.isEmpty());
        // The failure is reported with the record's file location as the CameraData URI.
        assertEquals(record.mFileLocation, mFailed.get(0).getUri());
    }

    @Test
    public void theServiceStopsOnlyAfterItsPendingSaveIsDone() throws Exception {
        // The service is created and started through Robolectric before a save is handed to it
        // directly.
        SaveImageService service = Robolectric.buildService(SaveImageService.class)
                .create().startCommand(0, 1).get();
        // The latch blocks the save inside processExif, the one step this subclass overrides, so
        // the save is still pending when stopService is called.
        final CountDownLatch saving = new CountDownLatch(1);
        CapturedImageMediaData image = new CapturedImageMediaData(ByteBuffer.wrap(
                TestJpeg.jpeg(1, 0, 1, 1, new byte[0])), record(mSaveHelper.getStoragePath(), null), null) {
            @Override
            public void processExif() {
                try {
                    saving.await();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the save goes on into the real
                    // processExif.
                    Thread.currentThread().interrupt();
                }
                super.processExif();
            }
        };

        service.saveImage(image, true, mSaveHelper);
        service.stopService();
        // Half a second of looper idling gives a stop that ignored the pending save time to take
        // effect. The service must not have stopped itself yet.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Releasing the latch lets the save finish. The service is then expected to stop itself
        // within ten seconds.
        saving.countDown();
        waitFor(mSaved);
        for (long end = System.currentTimeMillis() + 10000; !shadowOf(service).isStoppedBySelf(); ) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void missingOrFullStorageIsReported() {
        // The test expects 6000000 bytes to be too little for a single shot and one byte more to
        // be enough. The same amount is still too little for video, and UNAVAILABLE is never
        // enough.
        assertFalse(Storage.hasSufficientSpace(6000000L, ShotType.SINGLE));
        assertTrue(Storage.hasSufficientSpace(6000001L, ShotType.SINGLE));
        assertFalse(Storage.hasSufficientSpace(6000001L, ShotType.VIDEO));
        assertFalse(Storage.hasSufficientSpace(Storage.UNAVAILABLE, ShotType.SINGLE));

        // With storage removed, the available space is UNAVAILABLE, the remaining-space check
        // fails and the low-storage text is the no-storage dialog string. A card still being
        // checked reports PREPARING instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(Storage.UNAVAILABLE, (long) mSaveHelper.getAvailableSpace());
        assertFalse(mSaveHelper.checkRemainingSpace(ShotType.SINGLE));
        assertEquals(CameraApp.getInstance().getString(com.motorola.camera.R.string.dialog_no_storage),
                Storage.getLowStoragText());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_CHECKING);
        assertEquals(Storage.PREPARING, (long) mSaveHelper.getAvailableSpace());
    }

    /**
     * getColumnIndexOrThrow makes a missing column fail with an exception instead of reading index
     * -1.
     */
    private static String string(Cursor row, String column) {
        return row.getString(row.getColumnIndexOrThrow(column));
    }

    /**
     * A single shot at orientation 90, which savesTheJpegInTheCameraFolderAndMediaStore checks as
     * ORIENTATION "90".
     */
    private static CaptureRecord record(Uri storage, Location location) {
        return record(storage, location, ShotType.SINGLE, 90);
    }

    /** A capture record of the given type, place and orientation, saved into storage. */
    public static CaptureRecord record(final Uri storage, final Location location, final ShotType type,
            final int orientation) {
        // The overriding getters answer from this method's arguments instead of device state.
        // populateCaptureRecord is called only after construction, once the anonymous subclass is
        // complete.
        CaptureRecord record = new CaptureRecord(0, false) {
            @Override
            protected Location getGpsLocation() {
                return location;
            }

            @Override
            protected Uri getStoragePath() {
                return storage;
            }

            @Override
            protected ShotType getCaptureType() {
                return type;
            }

            @Override
            protected int getOrientation() {
                return orientation;
            }
        };
        record.populateCaptureRecord();
        return record;
    }

    /**
     * Polls until the list is non-empty, idling the main looper on each pass so results posted
     * there are delivered, and fails after ten seconds. The 2 ms sleep gives the saving thread
     * time between checks.
     */
    private static void waitFor(List<CameraData> results) {
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no save result");
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
