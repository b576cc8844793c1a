/*
 * Drives the running camera with taps, swipes, pinches, key events and a display turn, then checks
 * what it did. Each test starts the camera from the launcher intent, waits for IDLE, and only then
 * records states, so mStates holds only what the test itself caused. Checks either wait through
 * runUntil for a state or a polled condition, or read settings, camera parameters, media store
 * rows or private UI fields through reflection. GL controls are found where the TextureManager
 * draws them, and their GL coordinates are turned into view points. leaveCamera ends every test's
 * camera session.
 */
package com.motorola.camera.ui.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewConfiguration;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraDriver;
import com.motorola.camera.CameraHost;
import com.motorola.camera.Finger;
import com.motorola.camera.GlesDriver;
import com.motorola.camera.R;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.PreviewSurfaceView;
import com.motorola.camera.ui.v3.widgets.gl.Rotation;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Touches and keys sent to the window of the started program (a later start: the help and the
 * pull tabs were seen before), as a user gives them; UIManager hands them to the camera state
 * machine. The UI stands at 90 degrees here: its horizontal runs along the screen's height, the
 * settings come in from the bottom edge (a right swipe is a swipe up) and the gallery from the top.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlesDriver.class, CameraDriver.class})
public class UIManagerTest {

    // Created fresh in startCamera for each test and left in leaveCamera.
    private CameraHost mHost;
    // The preview view; its TextureManager gives the positions of the GL controls and their
    // private fields.
    private PreviewSurfaceView mPreview;
    // the states entered once the camera was idle
    private List<States> mStates;
    // the middle of the preview, where the focus ring stands; taps go above it
    private float mX;
    private float mY;
    private Finger mFinger;

    // The first-use settings must be set before the launch, and recordStates must be called after
    // IDLE, so start-up states never satisfy a contains check.
    @Before
    public void startCamera() {
        CameraApp.getInstance().getSettings().getFirstTimeWheelUseSetting().setValue(false);
        CameraApp.getInstance().getSettings().getFirstTimeGalleryUseSetting().setValue(false);
        mHost = CameraHost.launch(CameraHost.launcherIntent(), false);
        mHost.runUntil(States.IDLE);
        mStates = mHost.recordStates();
        mPreview = (PreviewSurfaceView) mHost.activity().findViewById(R.id.preview_surface);
        mX = mPreview.getWidth() / 2f;
        mY = mPreview.getHeight() / 2f;
        mFinger = new Finger(mHost);
    }

    @After
    public void leaveCamera() {
        mHost.leave();
    }

    /** The clip goes to the media store: its row's Uri opens to what the recorder wrote. */
    @Test
    public void recordButtonStartsAndStopsAVideo() throws Exception {
        tapGl(TextureManager.DrawOrder.RECORD_BUTTON);
        mHost.runUntil(States.VID_CAPTURING);
        // the encoder writes the clip
        byte[] clip = "clip".getBytes();
        Files.write(Paths.get(shadowOf(CameraHost.cameraData().mRecorder).getOutputPath()), clip);
        // Lets the recording run for two seconds before the second tap stops it.
        mHost.runFor(2000);
        tapGl(TextureManager.DrawOrder.RECORD_BUTTON);
        mHost.runUntil(States.IDLE);
        // The way back to IDLE must pass through the stop-capture state.
        assertTrue(mStates.contains(States.VID_STOP_CAPTURE));
        ContentResolver resolver = mHost.activity().getContentResolver();
        // A one-element array lets the polling lambda hand the found Uri on, since a captured
        // local must stay effectively final.
        Uri[] row = new Uri[1];
        mHost.runUntil("the video's row", () -> {
            try (Cursor rows = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Video.Media._ID}, null, null, null)) {
                // Builds the Uri from the first row's id; it stays null while the table is empty,
                // so polling goes on.
                row[0] = rows.moveToFirst() ? ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, rows.getLong(0)) : null;
            }
            return row[0] != null;
        });
        // An IOException, such as the file not being readable yet, counts as not yet, so runUntil
        // keeps polling rather than failing.
        mHost.runUntil("the clip in the row's file", () -> {
            try (InputStream in = resolver.openInputStream(row[0])) {
                return Arrays.equals(clip, in.readAllBytes());
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Test
    public void switchButtonSwitchesCamera() {
        tapGl(TextureManager.DrawOrder.CAMERA_SWITCH);
        // Re-entering IDLE and the facing setting equal to the front camera's id together show
        // that the switch finished.
        mHost.runUntil("the front camera", () -> mStates.contains(States.IDLE)
                && CameraApp.getInstance().getSettings().getCameraFacingSetting().getValue()
                        == CameraApp.getInstance().getFrontCameraId());
    }

    @Test
    public void pinchZoomsTheCamera() {
        mFinger.down(mX - 90, mY);
        // Puts pointer index 1 into the action's index bits: 1 << 8 is 0x100, so the pointer down
        // becomes 0x105.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        mFinger.touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, mX - 90, mY, mX + 90, mY);
        // Three moves spread each finger 20 pixels further out at times 30, 50 and 70 ms, widening
        // the gap from 180 to 300 pixels.
        for (int i = 1; i <= 3; i++) {
            mFinger.touch(MotionEvent.ACTION_MOVE, 10 + 20 * i, mX - 90 - 20 * i, mY,
                    mX + 90 + 20 * i, mY);
        }
        mFinger.touch(MotionEvent.ACTION_POINTER_UP | second, 80, mX - 150, mY, mX + 150, mY);
        mFinger.touch(MotionEvent.ACTION_UP, 90, mX - 150, mY);
        mHost.runUntil("the camera zoomed", () -> mStates.contains(States.IDLE)
                && CameraHost.camera().getParameters().getZoom() > 0);
    }

    @Test
    public void longPressTakesABurstUntilReleased() throws Exception {
        // Holding the finger down and idling the main looper for the long-press timeout lets the
        // long press fire; the two JPEGs arrive while the finger is still down.
        int held = ViewConfiguration.getLongPressTimeout();
        mFinger.down(mX, mY / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
        mHost.deliverPicture(CameraHost.jpeg());
        mHost.deliverPicture(CameraHost.jpeg());
        mFinger.touch(MotionEvent.ACTION_UP, held + 10, mX, mY / 2);
        mHost.runUntil(States.IDLE);
        // Exactly two burst captures are expected, one for each delivered picture.
        assertEquals(2, Collections.frequency(mStates, States.MS_CAPTURE));
    }

    @Test
    public void tapWithTheTimerSetCountsDownFirst() throws Exception {
        CameraApp.getInstance().getSettings().getTimerSetting().setValue(3);
        mFinger.tap(mX, mY / 2);
        mHost.runUntil(States.CAPTURE_TIMER);
        // Three seconds of countdown plus 100 ms of margin pass before the picture is delivered.
        mHost.runFor(3100);
        mHost.deliverPicture(CameraHost.jpeg());
    }

    @Test
    public void cameraKeyTakesAPicture() throws Exception {
        // The camera key takes a picture from a down and up pair, with no touch at all.
        mHost.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        mHost.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        mHost.deliverPicture(CameraHost.jpeg());
    }

    @Test
    public void rightSwipeOpensTheSettingsWheelWhichAVerticalDragSpins() {
        // Up the height from 1.8y to 0.4y, which at 90 degrees is a right swipe.
        mFinger.swipe(mX, mY * 1.8f, mX, mY * 0.4f);
        mHost.runUntil(States.SETTINGS_OPENED);
        // The wheel texture is read from the settings component through reflection, to check its
        // rotation after the drag.
        Object wheel = ReflectionHelpers.getField(mPreview.getTextureManager()
                .getComponent(TextureManager.DrawOrder.SETTINGS), "mWheelTexture");

        // Across the width from 1.5x to 0.5x, which is a vertical drag in the UI. The wheel must
        // pass SETTINGS_DRAG_SPIN, return to SETTINGS_OPENED and end with a negative rotation.
        mFinger.swipe(mX * 1.5f, mY, mX * 0.5f, mY);
        mHost.runUntil(States.SETTINGS_OPENED);
        assertTrue(mStates.contains(States.SETTINGS_DRAG_SPIN));
        assertTrue(((Rotation) ReflectionHelpers.callInstanceMethod(wheel, "getWheelRotation")).mRot
                < 0);
    }

    @Test
    public void leftSwipeOpensTheGallery() {
        // Down the height from 0.2y to 1.6y; the second of waiting lets the gallery open before
        // the states are checked.
        mFinger.swipe(mX, mY * 0.2f, mX, mY * 1.6f);
        mHost.runFor(1000);
        assertTrue(mStates.contains(States.GALLERY));
    }

    /** Turned on its side, the display's new rotation reaches the UI with the change. */
    @Test
    public void turningTheDisplayRotatesTheUi() {
        // Reads the UI's orientation before the turn, so the expected value can be derived from
        // it.
        UIManager ui = ReflectionHelpers.getField(mHost.controller(), "mUI");
        int before = ReflectionHelpers.getField(ui, "mOrientation");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Configuration turned = new Configuration(
                mHost.activity().getResources().getConfiguration());
        // Flips the configuration orientation; any value other than landscape becomes landscape.
        turned.orientation = (turned.orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change goes through the host's ActivityController, and idling the
        // looper lets the posted updates run. For example, a starting orientation of 270 must
        // become (270 + 90) % 360 = 0.
        ActivityController<?> activity = ReflectionHelpers.getField(mHost, "mActivity");
        activity.configurationChange(turned);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((before + 90) % 360, (int) ReflectionHelpers.getField(ui, "mOrientation"));
    }

    /** Taps a GL control where it is drawn (GL world coordinates: centre origin, y up). */
    private void tapGl(TextureManager.DrawOrder control) {
        Vector3F at = ReflectionHelpers.callInstanceMethod(
                mPreview.getTextureManager().getComponent(control), "getPosition");
        // Turns GL coordinates into view coordinates by adding x and subtracting y from the
        // centre. For example, a control at (0, -800) with mY 960 is tapped at view y 1760.
        mFinger.tap(mX + at.x, mY - at.y);
    }
}
