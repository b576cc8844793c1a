/*
 * Runs the camera through CameraService's static steps on Robolectric's camera and media recorder:
 * open, parameter read and write, preview start and stop, picture, video recording and close. Each
 * step takes a listener; the Result classes record its one reply and wait for it by idling the
 * main looper. Camera state is read through CameraHost.cameraData. setUp registers a back camera
 * and re-creates the app so the app sees it, and closeCamera releases any camera a test left open,
 * since the camera thread lives on between tests.
 */
package com.motorola.camera.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.content.ContentValues;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraHost;
import com.motorola.camera.CameraDriver;
import com.motorola.camera.device.callables.RecorderCallableData;
import com.motorola.camera.device.callables.TakePictureCallable;
import com.motorola.camera.device.listeners.ByteBufferCallbackListener;
import com.motorola.camera.device.listeners.CallableListener;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.ReadParametersListener;
import com.motorola.camera.device.listeners.RecorderCallbackListener;
import com.motorola.camera.device.listeners.StartPreviewListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.saving.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/**
 * The camera driven through CameraService, each step a callable on the camera thread, on
 * Robolectric's camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDriver.class)
public class CameraServiceTest {

    /** Records the one result a callable hands back on the UI thread. */
    private static class Result<T> implements CallableListener<T> {
        /**
         * Set by either callback; await polls it from the test thread.
         */
        boolean mDone;
        T mValue;
        Exception mError;

        @Override
        public void onComplete(T value) {
            mValue = value;
            mDone = true;
        }

        @Override
        public void onError(Exception e) {
            mError = e;
            mDone = true;
        }

        /**
         * Idles the main looper on each pass so a reply posted there runs, then sleeps 2 ms. Fails
         * after 10000 ms with no reply.
         */
        Result<T> await() {
            long end = System.currentTimeMillis() + 10000;
            while (!mDone) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("no result");
                }
                sleep();
            }
            return this;
        }
    }

    /**
     * Listener types the steps accept, each recording its reply through Result.
     */
    private static class VoidResult extends Result<Void> implements CameraListener {
    }

    /**
     * The read step also calls these hooks around the read; the tests do nothing in them.
     */
    private static class ReadResult extends VoidResult implements ReadParametersListener {
        @Override
        public void onPreReadSettings() {
        }

        @Override
        public void onPostReadSettings() {
        }
    }

    private static class PreviewResult extends Result<StartPreviewListener.StartPreviewData>
            implements StartPreviewListener {
    }

    private CameraFSM mFsm;

    @Before
    public void setUp() {
        CameraInfo back = new CameraInfo();
        back.facing = CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera 0 faces back with orientation 90, and the preview test expects that orientation
        // back.
        ShadowCamera.addCameraInfo(0, back);
        // The application read the cameras before the device had any: read them again.
        ((CameraApp) RuntimeEnvironment.getApplication()).onCreate();
        // As the activity does with the intent that started it.
        CameraApp.getInstance().getSettings().getCaptureIntentSetting()
                .setValue(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        // A fresh FSM owns the camera in each test.
        mFsm = new CameraFSM();
        CameraService.clearQueue();
    }

    /** The camera thread outlives the test: leave no camera open on it. */
    @After
    public void closeCamera() {
        // Closes with the FSM currently held in mFsm, which is the new owner after the ownership
        // test's hand-over.
        if (cameraData().mCamera != null) {
            VoidResult close = new VoidResult();
            CameraService.closeCamera(mFsm, null, close);
            close.await();
        }
    }

    @Test
    public void opensSetsUpPreviewsAndCloses() {
        assertNull(open(mFsm).await().mError);
        Camera camera = cameraData().mCamera;
        assertNotNull(camera);
        // "mot-app" being "true" shows that parameters were set on the opened camera.
        assertEquals("true", camera.getParameters().get("mot-app"));

        ReadResult read = new ReadResult();
        CameraService.readParameters(read);
        assertNull(read.await().mError);
        assertNotNull(cameraData().mParameters);

        VoidResult write = new VoidResult();
        CameraService.updateParameters(write);
        assertNull(write.await().mError);

        PreviewResult preview = new PreviewResult();
        // The preview starts on the camera thread, so the test polls the shadow camera before
        // feeding it a frame.
        CameraService.startPreview(new SurfaceTexture(0), preview);
        waitUntilPreviewing(camera);
        // The preview counts as started with its first frame.
        shadowOf(camera).invokePreviewCallback(new byte[] {0});
        assertNull(preview.await().mError);
        // Facing and orientation come from the CameraInfo registered in setUp.
        assertEquals(CameraInfo.CAMERA_FACING_BACK, preview.mValue.mFacing);
        assertEquals(90, preview.mValue.mDisplayOrientation);

        VoidResult stop = new VoidResult();
        CameraService.stopPreview(stop);
        assertNull(stop.await().mError);
        assertFalse(shadowOf(camera).isPreviewing());

        CountDownLatch released = new CountDownLatch(1);
        VoidResult close = new VoidResult();
        // Afterwards the latch is at zero, the camera is released, and it is cleared from the
        // thread's data.
        CameraService.closeCamera(mFsm, released, close);
        assertNull(close.await().mError);
        assertEquals(0, released.getCount());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(cameraData().mCamera);
    }

    @Test
    public void takesAPictureAndHandsOverTheJpeg() {
        open(mFsm).await();
        Camera camera = cameraData().mCamera;
        final ByteBuffer[] jpeg = new ByteBuffer[1];
        ByteBufferCallbackListener jpegListener = new ByteBufferCallbackListener() {
            @Override
            public void onEventCallback(int type, ByteBuffer data) {
                assertEquals(TakePictureCallable.CallbackType.JPEG,
                        TakePictureCallable.CallbackType.fromOrdinal(type));
                jpeg[0] = data;
            }
        };

        VoidResult taken = new VoidResult();
        // Only the JPEG listener is given. The reply to taken means the request was issued, not
        // that a picture arrived.
        CameraService.takePicture(false, null, null, null, jpegListener, true, taken);
        assertNull(taken.await().mError);
        // Like the camera hardware, deliver the JPEG to the callback the request left.
        Camera.PictureCallback callback = ReflectionHelpers.getField(camera, "mJpegCallback");
        // FF D8 is the JPEG start-of-image marker. Idling the main looper then delivers the bytes
        // to jpegListener.
        callback.onPictureTaken(new byte[] {(byte) 0xFF, (byte) 0xD8}, camera);
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, jpeg[0].array());
    }

    private static class TimeResult extends Result<Long> implements RecorderCallbackListener {
    }

    @Test
    public void recordsAVideoThatIsRegistered() throws Exception {
        // Mounted external storage gives a save path for the video file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(mFsm).await();
        long now = System.currentTimeMillis();
        Uri file = Storage.createFileName(Storage.STORAGE_TYPE.VIDEO,
                CameraApp.getInstance().getSaveHelper().getStoragePath(), now);
        RecorderCallableData data = new RecorderCallableData();
        data.setFilename(file);
        // A 640 by 480 H.264 MPEG-4 profile at 30 fps with AAC audio; the recorder's video width
        // of 640 checked below comes from it.
        data.setProfile(ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 4000000, 30,
                640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 0));
        data.setMaxFileSize(1000000L);

        TimeResult prepared = new TimeResult();
        CameraService.prepareRecording(data, null, null, prepared);
        assertNull(prepared.await().mError);
        ShadowMediaRecorder recorder = shadowOf(cameraData().mRecorder);
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, recorder.getState());
        assertEquals(file.getPath(), recorder.getOutputPath());
        assertEquals(640, recorder.getVideoWidth());

        TimeResult started = new TimeResult();
        CameraService.startRecording(null, started);
        // Start replies with a positive value, as stop does later.
        assertTrue(started.await().mValue > 0);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        TimeResult paused = new TimeResult();
        CameraService.pauseRecording(true, paused);
        assertNull(paused.await().mError);
        // What the encoder wrote.
        new File(file.getPath()).getParentFile().mkdirs();
        // The four bytes written here are what reading the registered clip must return.
        Files.write(new File(file.getPath()).toPath(), new byte[] {0, 0, 0, 24});
        TimeResult stopped = new TimeResult();
        CameraService.stopRecording(stopped);
        assertTrue(stopped.await().mValue > 0);
        // Stopping removes the recorder from the thread's data.
        assertNull(cameraData().mRecorder);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.DATE_TAKEN, now);
        // Registers the file with the media store. The returned URI has the authority "media", and
        // opening it reads the file's bytes back.
        Uri registered = CameraApp.getInstance().getSaveHelper()
                .updateMediaStoreSync(1, file, values);
        assertEquals("media", registered.getAuthority());
        try (InputStream clip = CameraApp.getInstance().getContentResolver().openInputStream(registered)) {
            assertArrayEquals(new byte[] {0, 0, 0, 24}, clip.readAllBytes());
        }
    }

    @Test
    public void onlyTheFsmThatOpenedTheCameraClosesIt() {
        CameraFSM old = mFsm;
        open(old).await();
        CameraFSM current = new CameraFSM();
        mFsm = current;
        // The same facing is already open: the new owner just takes it over.
        assertNull(open(current).await().mError);
        Camera camera = cameraData().mCamera;

        VoidResult ignored = new VoidResult();
        // The old FSM no longer owns the camera, so this close gets no reply and leaves the camera
        // open.
        CameraService.closeCamera(old, null, ignored);
        VoidResult stop = new VoidResult();
        // Waiting for a step sent after the close gives the close time to be handled; the old
        // FSM's request still has no reply.
        CameraService.stopPreview(stop);
        stop.await();
        assertFalse(ignored.mDone);
        assertFalse(shadowOf(camera).isReleased());

        VoidResult close = new VoidResult();
        CameraService.closeCamera(current, null, close);
        assertNull(close.await().mError);
        assertTrue(shadowOf(camera).isReleased());

        // Without a camera the steps report an error instead of failing.
        VoidResult noCamera = new VoidResult();
        CameraService.stopPreview(noCamera);
        assertNotNull(noCamera.await().mError);
    }

    /**
     * Opens the back camera for the given FSM and returns the listener without waiting, so each
     * caller decides whether to await it.
     */
    private static VoidResult open(CameraFSM fsm) {
        VoidResult open = new VoidResult();
        CameraService.openCamera(fsm, CameraInfo.CAMERA_FACING_BACK, null, open);
        return open;
    }

    /**
     * Fails the test if no camera thread data exists yet.
     */
    private static CameraHandlerThread.CameraData cameraData() {
        CameraHandlerThread.CameraData data = CameraHost.cameraData();
        if (data == null) {
            throw new AssertionError("no camera thread");
        }
        return data;
    }

    /**
     * Polls every 2 ms for up to 10000 ms.
     */
    private static void waitUntilPreviewing(Camera camera) {
        long end = System.currentTimeMillis() + 10000;
        while (!shadowOf(camera).isPreviewing()) {
            if (System.currentTimeMillis() > end) {
                fail("preview not started");
            }
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread still sees it.
            Thread.currentThread().interrupt();
        }
    }
}
