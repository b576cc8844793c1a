package com.motorola.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

import com.motorola.Camera.CamSetting.CamSetting;
import com.motorola.Camera.View.CamcoderSwitch;
import com.motorola.android.provider.MediaStoreExt;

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

        byte[] picture = jpeg();
        File[] pictures = takePicture(activity, picture);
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

    @Test
    public void aPictureTakenWithKeywordTagsLeavesItsTagRows() throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // keyword tags on, with the tag "trip" (as the tag settings set them)
        CamSetting.getCamSetting().setKeyWordsTagsOn(true);
        CamSetting.getCamSetting().addNewTag("trip");
        takePicture(activity, jpeg());
        // the tags are written a second after the picture is stored
        ReflectionHelpers.<Thread>getField(activity, "mStoreThread").join();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ContentResolver cr = activity.getContentResolver();
        Cursor tag = cr.query(MediaStoreExt.Tag.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data = ?", new String[] { "trip" }, null);
        assertTrue(tag.moveToFirst());
        Cursor link = cr.query(MediaStoreExt.Association.EXTERNAL_CONTENT_URI, new String[] { "media_id", "media_type" },
                "keyword_id = ?", new String[] { tag.getString(0) }, null);
        assertTrue(link.moveToFirst());
        Cursor image = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, null, null, null);
        assertTrue(image.moveToFirst());
        assertEquals(image.getInt(0), link.getInt(0));
        assertEquals(1, link.getInt(1));
    }

    /** The user takes a picture and the device delivers it; returns the files stored in dcim/Camera. */
    private static File[] takePicture(CameraActivity activity, byte[] picture) throws Exception {
        Camera camera = ReflectionHelpers.getField(activity, "mCameraDevice");
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(camera).hasRequestedAutoFocus());
        Shadows.shadowOf(camera).invokeAutoFocusCallback(true, camera);
        ShadowLooper.idleMainLooper();
        // the device delivers the picture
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
        return pictures;
    }
}
