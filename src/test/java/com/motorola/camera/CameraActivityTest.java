package com.motorola.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.KeyEvent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import javax.imageio.ImageIO;

import com.motorola.Camera.View.CamcoderSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Before
    public void phone() {
        PhoneSetup.setUp();
    }

    @Test
    public void previewsAndStoresAPicture() throws Exception {
        ActivityController<CameraActivity> ctl = Robolectric.buildActivity(CameraActivity.class).setup();
        ShadowLooper.idleMainLooper();
        CameraActivity activity = ctl.get();
        assertTrue(!activity.isFinishing());
        Camera camera = ReflectionHelpers.getField(activity, "mCameraDevice");
        assertTrue(Shadows.shadowOf(camera).isPreviewing());

        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(camera).hasRequestedAutoFocus());
        Shadows.shadowOf(camera).invokeAutoFocusCallback(true, camera);
        ShadowLooper.idleMainLooper();
        // the device delivers the picture
        byte[] picture = jpeg();
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(camera, "mJpegCallback");
        jpeg.onPictureTaken(picture, camera);
        ShadowLooper.idleMainLooper();
        // the picture is stored on a worker thread, in the storage's dcim/Camera folder
        File folder = new File(Environment.getExternalStorageDirectory(), "dcim/Camera");
        File[] pictures = folder.listFiles();
        for (int i = 0; i < 100 && (pictures == null || pictures.length == 0 || pictures[0].length() < picture.length); i++) {
            Thread.sleep(100);
            pictures = folder.listFiles();
        }
        assertEquals(1, pictures.length);
        assertEquals(picture.length, pictures[0].length());
    }

    @Test
    public void switchToVideoStartsCamcorder() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((CamcoderSwitch) activity.findViewById(R.id.camcoder_switch)).setState(CamcoderSwitch.STATE_CAMCODER);
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CamcorderActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
