/*
 * Robolectric tests that drive CamcorderActivity with the camera key. The start helper builds the
 * activity, then plays the preview surface's callbacks by hand, so the preview has a surface
 * before any key press. One test records two clips and checks the recorder state, the output
 * folder and extension, and the global recording flag. It then checks that the media store holds
 * one video row per clip, pointing at that clip's bytes. The other test, under a video capture
 * intent, records once, taps retake on the post view and expects the preview running with a
 * recorder.
 */
package com.motorola.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CamcorderActivityTest {

    @Before
    public void phone() {
        PhoneSetup.setUp();
    }

    /** Starts the screen and lets the window system give the preview its surface. */
    private static CamcorderActivity start(Intent intent) {
        CamcorderActivity activity = Robolectric.buildActivity(CamcorderActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                Shadows.shadowOf((SurfaceView) activity.findViewById(R.id.camera_preview)).getFakeSurfaceHolder();
        // The callback list is copied first, because a callback may add or remove callbacks while
        // it runs. Each callback gets surfaceCreated, then surfaceChanged for a 320x240 opaque
        // surface, the order Android uses for a new surface.
        for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, PixelFormat.OPAQUE, 320, 240);
        }
        // Runs whatever the surface callbacks queued on the main thread before the helper returns
        // the activity.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void recordsTwoClipsIntoTheFilesTheirRowsName() throws Exception {
        CamcorderActivity activity = start(null);
        List<String> clips = new ArrayList<String>();
        for (int clip = 0; clip < 2; clip++) {
            // Each round presses the camera key twice: this press starts a clip and the later one
            // stops it. So the second round begins from a stopped recorder.
            activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
            ShadowLooper.idleMainLooper();
            // The field is read again each round, because the activity may hold a different
            // recorder for each clip.
            MediaRecorder recorder = ReflectionHelpers.getField(activity, "mMediaRecorder");
            assertNotNull(recorder);
            ShadowMediaRecorder shadow = Shadows.shadowOf(recorder);
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
            File out = new File(shadow.getOutputPath());
            assertEquals(new File(Environment.getExternalStorageDirectory(), "dcim/Camera"), out.getParentFile());
            assertTrue(out.getName().endsWith(".3gp"));
            // the mode key leaves a recording camcorder alone
            assertTrue(CameraGlobalType.IS_CAM_RECORDING);
            // the encoder writes the clip
            clips.add("clip " + clip);
            // Each clip gets distinct bytes, so the final check can tell which file each media row
            // points at.
            Files.write(out.toPath(), clips.get(clip).getBytes());

            // a second press stops the recording, which is registered on a worker thread
            activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
            ((Thread) ReflectionHelpers.getField(activity, "mStopRecordingThread")).join();
            // The stop thread is joined before the looper is drained, so the worker's work is done
            // and anything it queued for the main thread runs in this idle.
            ShadowLooper.idleMainLooper();
            assertTrue(shadow.getState() != ShadowMediaRecorder.STATE_RECORDING);
            assertTrue(!CameraGlobalType.IS_CAM_RECORDING);
        }
        // two video rows, each naming the file that holds its clip
        Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media.DATA }, null, null, MediaStore.Video.Media._ID);
        // Exactly two rows means each stopped recording added one row and nothing else added any.
        assertEquals(2, c.getCount());
        for (String clip : clips) {
            c.moveToNext();
            assertEquals(clip, new String(Files.readAllBytes(new File(c.getString(0)).toPath())));
        }
        c.close();
    }

    @Test
    public void retakeInTheCaptureIntentPostViewRestartsThePreview() throws Exception {
        boolean debug = CameraGlobalType.cameraDebug;
        // The debug flag is saved, forced off for this test, and restored in finally, so later
        // tests see it unchanged even when an assertion fails.
        CameraGlobalType.cameraDebug = false;
        try {
            // A VIDEO_CAPTURE intent puts the activity in capture mode, where stopping a clip
            // shows the post view with the retake button.
            CamcorderActivity activity = start(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
            activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
            ShadowLooper.idleMainLooper();
            MediaRecorder recorder = ReflectionHelpers.getField(activity, "mMediaRecorder");
            // Bytes are written at the recorder's output path so the stopped clip exists on disk.
            Files.write(new File(Shadows.shadowOf(recorder).getOutputPath()).toPath(), "clip".getBytes());
            activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
            ((Thread) ReflectionHelpers.getField(activity, "mStopRecordingThread")).join();
            ShadowLooper.idleMainLooper();

            // the post view offers retake: the preview comes back with a new recorder ready
            activity.findViewById(R.id.retake).performClick();
            ShadowLooper.idleMainLooper();
            // The cast to Boolean unboxes the reflected field, which must be true once retake has
            // restarted the preview.
            assertTrue((Boolean) ReflectionHelpers.getField(activity, "mPreviewing"));
            assertNotNull(ReflectionHelpers.getField(activity, "mMediaRecorder"));
        } finally {
            CameraGlobalType.cameraDebug = debug;
        }
    }
}
