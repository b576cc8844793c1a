package com.motorola.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Camera;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.view.KeyEvent;
import android.widget.GridView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CamcoderSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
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
    public void previewsAndStoresTwoPicturesInTheFilesTheirRowsName() throws Exception {
        ActivityController<CameraActivity> ctl = Robolectric.buildActivity(CameraActivity.class).setup();
        ShadowLooper.idleMainLooper();
        CameraActivity activity = ctl.get();
        assertTrue(!activity.isFinishing());
        Camera camera = ReflectionHelpers.getField(activity, "mCameraDevice");
        assertTrue(Shadows.shadowOf(camera).isPreviewing());

        byte[] picture = jpeg();
        for (int shot = 0; shot < 2; shot++) {
            activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
            ShadowLooper.idleMainLooper();
            assertTrue(Shadows.shadowOf(camera).hasRequestedAutoFocus());
            Shadows.shadowOf(camera).invokeAutoFocusCallback(true, camera);
            ShadowLooper.idleMainLooper();
            // the device delivers the picture, which is stored on a worker thread
            Camera.PictureCallback jpeg = ReflectionHelpers.getField(camera, "mJpegCallback");
            jpeg.onPictureTaken(picture, camera);
            ShadowLooper.idleMainLooper();
            pictures(shot + 1);
            // the review ends
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        // two rows, each naming its file in the storage's DCIM/Camera folder, with the picture
        List<File> stored = pictures(2);
        assertEquals(2, stored.size());
        assertTrue(!stored.get(0).equals(stored.get(1)));
        for (File file : stored) {
            assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), file.getParentFile());
            assertEquals(picture.length, file.length());
        }
    }

    @Test
    public void staysOpenUntilTheInactivityTimeout() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
        assertTrue(!activity.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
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
    public void panoramaSweepStitchesItsShots() throws Exception {
        // the phone plays the mode's beep
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnModes).performClick();
        ShadowLooper.idleMainLooper();
        CommonCamSetting setting = ReflectionHelpers.getField(activity, "mCamSetting");
        Shadows.shadowOf((GridView) activity.findViewById(R.id.griddialog)).performItemClick(setting.getPositionFromMode(1));
        ShadowLooper.idleMainLooper();
        Camera camera = ReflectionHelpers.getField(activity, "mCameraDevice");
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        ShadowLooper.idleMainLooper();
        // the phone sweeps right over a scene of noise: each preview frame shows where it points
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        byte[] scene = new byte[4 * w * h];
        new Random(1).nextBytes(scene);
        for (int x = 0; x <= 3 * w; x += w / 20) {
            byte[] frame = new byte[w * h * 3 / 2];
            Arrays.fill(frame, w * h, frame.length, (byte) 128);
            for (int y = 0; y < h; y++) {
                System.arraycopy(scene, y * 4 * w + x, frame, y * w, w);
            }
            Shadows.shadowOf(camera).invokePreviewCallback(frame);
            ShadowLooper.idleMainLooper();
        }
        // six shots, each half a frame on from the last, stitched into one picture of the scene
        List<File> stored = pictures(1);
        assertEquals(1, stored.size());
        BufferedImage panorama = ImageIO.read(stored.get(0));
        assertEquals(w * 7 / 2, panorama.getWidth());
        assertEquals(h, panorama.getHeight());
        long difference = 0;
        for (int x = 0; x < panorama.getWidth(); x++) {
            difference += Math.abs((panorama.getRGB(x, h / 2) & 0xFF) - (scene[h / 2 * 4 * w + x] & 0xFF));
        }
        assertTrue(difference / panorama.getWidth() < 4);
        // the review is over: the camera previews again, ready for the next panorama
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "mStatus"));
        assertEquals(1, setting.getCurrentCameraMode());
        assertTrue(Shadows.shadowOf(camera).isPreviewing());
    }

    /** The files the media store's picture rows name, once n of them are written. */
    private static List<File> pictures(int n) throws Exception {
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < 100 && files.size() < n; i++) {
            Thread.sleep(100);
            files.clear();
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { Images.Media.DATA, Images.Media.SIZE }, null, null, null);
            while (c.moveToNext()) {
                if (c.getLong(1) > 0) {
                    files.add(new File(c.getString(0)));
                }
            }
            c.close();
        }
        return files;
    }
}
