/*
 * Drives the camera activity under Robolectric through six user paths: two stored shots, the
 * inactivity timeout, switching to video, a panorama sweep, keyword tags, and a location fix
 * across a pause. Each test builds and sets up the activity, then runs the main looper so posted
 * work happens. Private fields such as the device camera and settings are read by reflection. The
 * device's side is played by calling the shadow camera's focus, preview and picture callbacks.
 * takePicture presses the key and hands over the JPEG; pictures then polls the media store,
 * because storing runs on a worker thread.
 */
package com.motorola.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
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

import com.motorola.Camera.CamSetting.CamSetting;
import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CamcoderSwitch;
import com.motorola.android.provider.MediaStoreExt;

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
    /**
     * Encodes a blank 64x48 RGB image with ImageIO, so the bytes are a real, decodable JPEG whose
     * length the storing test can compare with the stored file sizes.
     */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Before
    public void phone() {
        // Runs before each test, so every activity below is built on a phone already set up by
        // PhoneSetup.
        PhoneSetup.setUp();
    }

    @Test
    public void previewsAndStoresTwoPicturesInTheFilesTheirRowsName() throws Exception {
        ActivityController<CameraActivity> ctl = Robolectric.buildActivity(CameraActivity.class).setup();
        // Runs the work the activity posted while being set up, before the camera and its preview
        // are checked.
        ShadowLooper.idleMainLooper();
        CameraActivity activity = ctl.get();
        assertTrue(!activity.isFinishing());
        // The device camera is private to the activity; its shadow reports whether the preview was
        // started on it.
        Camera camera = ReflectionHelpers.getField(activity, "mCameraDevice");
        assertTrue(Shadows.shadowOf(camera).isPreviewing());

        byte[] picture = jpeg();
        for (int shot = 0; shot < 2; shot++) {
            takePicture(activity, picture);
            // Waits until the store holds shot + 1 written rows (1, then 2), so the second shot is
            // not taken while the first is still being stored.
            pictures(shot + 1);
            // the review ends
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        // two rows, each naming its file in the storage's DCIM/Camera folder, with the picture
        List<File> stored = pictures(2);
        assertEquals(2, stored.size());
        // Two different paths show that the second picture did not overwrite the first.
        assertTrue(!stored.get(0).equals(stored.get(1)));
        for (File file : stored) {
            assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), file.getParentFile());
            // Equal length with the JPEG handed to the callback shows the bytes were written as
            // delivered.
            assertEquals(picture.length, file.length());
        }
    }

    @Test
    public void staysOpenUntilTheInactivityTimeout() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The timeout is checked at its edge: 119 seconds of looper time after setup leave the
        // activity open, and one more second finishes it.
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
        // The next started activity is the intent the switch fired; the test also needs the camera
        // activity to finish itself rather than stay under the camcorder.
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
        // Clicks the grid item at the position getPositionFromMode gives for mode 1, so the test
        // does not depend on the order of the modes in the grid.
        Shadows.shadowOf((GridView) activity.findViewById(R.id.griddialog)).performItemClick(setting.getPositionFromMode(1));
        ShadowLooper.idleMainLooper();
        Camera camera = ReflectionHelpers.getField(activity, "mCameraDevice");
        // The camera key starts the sweep; the frames below are what it sees.
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        ShadowLooper.idleMainLooper();
        // the phone sweeps right over a scene of noise: each preview frame shows where it points
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // The scene is four frames wide and one byte per pixel, matching the luma plane of a
        // preview frame; seed 1 makes the noise the same on every run.
        byte[] scene = new byte[4 * w * h];
        new Random(1).nextBytes(scene);
        // x stops at 3w so that x + w never passes the scene's 4w width. With w = 640 the step is
        // 32 pixels and x runs 0 to 1920, giving 61 frames.
        for (int x = 0; x <= 3 * w; x += w / 20) {
            byte[] frame = new byte[w * h * 3 / 2];
            // A frame is w*h luma bytes followed by half as many chroma bytes; 128 makes the
            // chroma neutral, so the frame is grey noise.
            Arrays.fill(frame, w * h, frame.length, (byte) 128);
            for (int y = 0; y < h; y++) {
                // Row y of the frame is row y of the scene from column x on, so each frame is a
                // window sliding right by x.
                System.arraycopy(scene, y * 4 * w + x, frame, y * w, w);
            }
            Shadows.shadowOf(camera).invokePreviewCallback(frame);
            ShadowLooper.idleMainLooper();
        }
        // six shots, each half a frame on from the last, stitched into one picture of the scene
        List<File> stored = pictures(1);
        assertEquals(1, stored.size());
        BufferedImage panorama = ImageIO.read(stored.get(0));
        // Six shots half a frame apart start at 0, w/2, ..., 5w/2, and the last one ends at 5w/2 +
        // w = 7w/2.
        assertEquals(w * 7 / 2, panorama.getWidth());
        assertEquals(h, panorama.getHeight());
        long difference = 0;
        for (int x = 0; x < panorama.getWidth(); x++) {
            // The picture is grey, so its blue byte tracks the scene's luma; row h/2 of the
            // picture is compared with row h/2 of the scene, column for column from column 0.
            difference += Math.abs((panorama.getRGB(x, h / 2) & 0xFF) - (scene[h / 2 * 4 * w + x] & 0xFF));
        }
        // A mean difference under 4 levels per pixel allows for JPEG loss while still failing on a
        // shifted or misplaced shot.
        assertTrue(difference / panorama.getWidth() < 4);
        // the review is over: the camera previews again, ready for the next panorama
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "mStatus"));
        // The mode picked before the sweep is still the current one afterwards.
        assertEquals(1, setting.getCurrentCameraMode());
        assertTrue(Shadows.shadowOf(camera).isPreviewing());
    }

    @Test
    public void aPictureTakenWithKeywordTagsLeavesItsTagRows() throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // keyword tags on, with the tag "trip" (as the tag settings set them)
        CamSetting.getCamSetting().setKeyWordsTagsOn(true);
        CamSetting.getCamSetting().addNewTag("trip");
        takePicture(activity, jpeg());
        pictures(1);
        // the tags are written a second after the picture is stored
        ReflectionHelpers.<Thread>getField(activity, "mStoreThread").join();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ContentResolver cr = activity.getContentResolver();
        // The tag row whose _data is the tag text gives the _id that the association rows refer to
        // as keyword_id.
        Cursor tag = cr.query(MediaStoreExt.Tag.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data = ?", new String[] { "trip" }, null);
        assertTrue(tag.moveToFirst());
        Cursor link = cr.query(MediaStoreExt.Association.EXTERNAL_CONTENT_URI, new String[] { "media_id", "media_type" },
                "keyword_id = ?", new String[] { tag.getString(0) }, null);
        assertTrue(link.moveToFirst());
        Cursor image = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, null, null, null);
        assertTrue(image.moveToFirst());
        // The association's media_id must be the _id of the one stored image row.
        assertEquals(image.getInt(0), link.getInt(0));
        assertEquals(1, link.getInt(1));
    }

    @Test
    public void aPictureTakenAfterAPauseBeforeANewFixCarriesNoOldLocation() throws Exception {
        ActivityController<CameraActivity> ctl = Robolectric.buildActivity(CameraActivity.class).setup();
        ShadowLooper.idleMainLooper();
        CameraActivity activity = ctl.get();
        // back from a pause the camera listens for fixes (geotagging is on by default), and one comes in
        ctl.pause().resume();
        ShadowLooper.idleMainLooper();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        // The shadow location manager hands the fix to the listeners registered with it.
        Shadows.shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // The exact latitude (delta 0) shows the fix reached the activity's location utility.
        assertEquals(48.85, ReflectionHelpers.<LocUtility>getField(activity, "mLocUtil").getCurrentLocation().getLatitude(), 0);

        // the user leaves and comes back, and takes a picture before the next fix
        ctl.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        takePicture(activity, jpeg());
        pictures(1);
        Cursor c = activity.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { Images.Media.LATITUDE }, null, null, null);
        assertTrue(c.moveToFirst());
        // An empty latitude column shows the fix from before the stop was not written into the new
        // picture.
        assertTrue(c.isNull(0));
        c.close();
    }

    /** The user takes a picture and the device delivers it; it is stored on a worker thread. */
    private static void takePicture(CameraActivity activity, byte[] picture) {
        // The key press must lead to an autofocus request, which is asserted and answered with
        // success. The JPEG callback the camera holds in its private mJpegCallback field is then
        // called directly with the bytes.
        Camera camera = ReflectionHelpers.getField(activity, "mCameraDevice");
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(camera).hasRequestedAutoFocus());
        Shadows.shadowOf(camera).invokeAutoFocusCallback(true, camera);
        ShadowLooper.idleMainLooper();
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(camera, "mJpegCallback");
        jpeg.onPictureTaken(picture, camera);
        ShadowLooper.idleMainLooper();
    }

    /** The files the media store's picture rows name, once n of them are written. */
    private static List<File> pictures(int n) throws Exception {
        List<File> files = new ArrayList<File>();
        // Polls at most 100 times, 100 ms apart (about 10 seconds), rebuilding the list each time.
        // Rows with a size of 0 are skipped because their file is not written yet. It returns
        // whatever it found, possibly fewer than n or more, and leaves the size checks to the
        // caller.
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
