package com.motorola.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.util.ArrayList;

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

    @Test
    public void recordsAVideoFile() {
        CamcorderActivity activity = Robolectric.buildActivity(CamcorderActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // the window system gives the preview its surface
        ShadowSurfaceView.FakeSurfaceHolder holder =
                Shadows.shadowOf((SurfaceView) activity.findViewById(R.id.camera_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, PixelFormat.OPAQUE, 320, 240);
        }
        ShadowLooper.idleMainLooper();
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        ShadowLooper.idleMainLooper();
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mMediaRecorder");
        assertNotNull(recorder);
        ShadowMediaRecorder shadow = Shadows.shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        File out = new File(shadow.getOutputPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "dcim/Camera"), out.getParentFile());
        assertTrue(out.getName().endsWith(".3gp"));
        // the mode key leaves a recording camcorder alone
        assertTrue(CameraGlobalType.IS_CAM_RECORDING);

        // a second press stops the recording
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        ShadowLooper.idleMainLooper();
        assertTrue(shadow.getState() != ShadowMediaRecorder.STATE_RECORDING);
        assertTrue(!CameraGlobalType.IS_CAM_RECORDING);
    }
}
