package com.motorola.camera.ui.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraDriver;
import com.motorola.camera.CameraHost;
import com.motorola.camera.GlesDriver;
import com.motorola.camera.R;
import com.motorola.camera.fsm.CameraStateListener;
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
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Touches and keys sent to the window of the started program (a later start: the help and the
 * pull tabs were seen before), as a user gives them; UIManager hands them to the camera state
 * machine. The UI stands at 90 degrees here: its horizontal runs along the screen's height, the
 * settings come in from the bottom edge (a right swipe is a swipe up) and the gallery from the top.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlesDriver.class, CameraDriver.class})
public class UIManagerTest {

    private CameraHost mHost;
    private PreviewSurfaceView mPreview;
    private final List<States> mStates = new CopyOnWriteArrayList<States>();
    // The state machine holds its listeners weakly: the test keeps this one.
    private final CameraStateListener mListener = new CameraStateListener() {
        @Override
        public void onCameraStateEntry(States state) {
            mStates.add(state);
        }

        @Override
        public void onCameraStateExit(States state) {
        }
    };
    // the middle of the preview, where the focus ring stands; taps go above it
    private float mX;
    private float mY;
    private long mDownTime;

    @Before
    public void startCamera() {
        CameraApp.getInstance().getSettings().getFirstTimeWheelUseSetting().setValue(false);
        CameraApp.getInstance().getSettings().getFirstTimeGalleryUseSetting().setValue(false);
        mHost = CameraHost.launch(CameraHost.launcherIntent(), false);
        mHost.runUntil(States.IDLE);
        mHost.controller().registerForStateChangeEvents(mListener);
        mPreview = (PreviewSurfaceView) mHost.activity().findViewById(R.id.preview_surface);
        mX = mPreview.getWidth() / 2f;
        mY = mPreview.getHeight() / 2f;
    }

    @After
    public void leaveCamera() {
        mHost.leave();
    }

    @Test
    public void recordButtonStartsAndStopsAVideo() {
        tapGl(TextureManager.DrawOrder.RECORD_BUTTON);
        mHost.runUntil(States.VID_CAPTURING);
        mHost.runFor(2000);
        tapGl(TextureManager.DrawOrder.RECORD_BUTTON);
        mHost.runUntil(States.IDLE);
        assertTrue(mStates.contains(States.VID_STOP_CAPTURE));
    }

    @Test
    public void switchButtonSwitchesCamera() {
        tapGl(TextureManager.DrawOrder.CAMERA_SWITCH);
        mHost.runUntil("the front camera", () -> mStates.contains(States.IDLE)
                && CameraApp.getInstance().getSettings().getCameraFacingSetting().getValue()
                        == CameraApp.getInstance().getFrontCameraId());
    }

    @Test
    public void pinchZoomsTheCamera() {
        down(mX - 90, mY);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10,
                mX - 90, mY, mX + 90, mY);
        for (int i = 1; i <= 3; i++) {
            touch(MotionEvent.ACTION_MOVE, 10 + 20 * i, mX - 90 - 20 * i, mY, mX + 90 + 20 * i, mY);
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80,
                mX - 150, mY, mX + 150, mY);
        touch(MotionEvent.ACTION_UP, 90, mX - 150, mY);
        mHost.runUntil("the camera zoomed", () -> mStates.contains(States.IDLE)
                && CameraHost.camera().getParameters().getZoom() > 0);
    }

    @Test
    public void longPressTakesABurstUntilReleased() throws Exception {
        int held = ViewConfiguration.getLongPressTimeout();
        down(mX, mY / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
        mHost.deliverPicture(CameraHost.jpeg());
        mHost.deliverPicture(CameraHost.jpeg());
        touch(MotionEvent.ACTION_UP, held + 10, mX, mY / 2);
        mHost.runUntil(States.IDLE);
        assertEquals(2, Collections.frequency(mStates, States.MS_CAPTURE));
    }

    @Test
    public void tapWithTheTimerSetCountsDownFirst() throws Exception {
        CameraApp.getInstance().getSettings().getTimerSetting().setValue(3);
        down(mX, mY / 2);
        touch(MotionEvent.ACTION_UP, 50, mX, mY / 2);
        mHost.runUntil(States.CAPTURE_TIMER);
        mHost.runFor(3100);
        mHost.deliverPicture(CameraHost.jpeg());
    }

    @Test
    public void cameraKeyTakesAPicture() throws Exception {
        mHost.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        mHost.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        mHost.deliverPicture(CameraHost.jpeg());
    }

    @Test
    public void rightSwipeOpensTheSettingsWheelWhichAVerticalDragSpins() {
        swipe(mX, mY * 1.8f, mX, mY * 0.4f);
        mHost.runUntil(States.SETTINGS_OPENED);
        Object wheel = ReflectionHelpers.getField(mPreview.getTextureManager()
                .getComponent(TextureManager.DrawOrder.SETTINGS), "mWheelTexture");

        swipe(mX * 1.5f, mY, mX * 0.5f, mY);
        mHost.runUntil(States.SETTINGS_OPENED);
        assertTrue(mStates.contains(States.SETTINGS_DRAG_SPIN));
        assertTrue(((Rotation) ReflectionHelpers.callInstanceMethod(wheel, "getWheelRotation")).mRot
                < 0);
    }

    @Test
    public void leftSwipeOpensTheGallery() {
        swipe(mX, mY * 0.2f, mX, mY * 1.6f);
        mHost.runFor(1000);
        assertTrue(mStates.contains(States.GALLERY));
    }

    /** Taps a GL control where it is drawn (GL world coordinates: centre origin, y up). */
    private void tapGl(TextureManager.DrawOrder control) {
        Vector3F at = ReflectionHelpers.callInstanceMethod(
                mPreview.getTextureManager().getComponent(control), "getPosition");
        down(mX + at.x, mY - at.y);
        touch(MotionEvent.ACTION_UP, 50, mX + at.x, mY - at.y);
    }

    /** One finger from one point to another in five moves, 20 ms apart. */
    private void swipe(float fromX, float fromY, float toX, float toY) {
        down(fromX, fromY);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, 20 * i, fromX + (toX - fromX) * i / 5,
                    fromY + (toY - fromY) * i / 5);
        }
        touch(MotionEvent.ACTION_UP, 110, toX, toY);
    }

    private void down(float x, float y) {
        mDownTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 0, x, y);
    }

    /**
     * One finger per x, y pair, sent to the activity's window at `at` ms after the down; the
     * phone's clock runs on to then.
     */
    private void touch(int action, long at, float... xy) {
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(Math.max(0, mDownTime + at - SystemClock.uptimeMillis())));
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(mDownTime, mDownTime + at, action, properties.length,
                properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        mHost.activity().dispatchTouchEvent(event);
        event.recycle();
    }
}
