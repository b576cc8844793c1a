package com.motorola.camera.ui.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.camera.CameraDriver;
import com.motorola.camera.CameraHost;
import com.motorola.camera.Controller;
import com.motorola.camera.Event;
import com.motorola.camera.GlesDriver;
import com.motorola.camera.R;
import com.motorola.camera.fsm.States;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Touches on the preview of the started program, sent to its window: UIManager turns them into
 * the events it hands the controller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlesDriver.class, CameraDriver.class})
public class UIManagerTest {

    /** The controller as UIManager reaches it: notes each event and passes it on. */
    private static class Listener extends Controller {
        final List<Event> mEvents = new ArrayList<Event>();
        private final Controller mController;

        Listener(Controller controller) {
            super(controller.getContext(), null);
            mController = controller;
        }

        @Override
        public boolean dispatchEvent(Event event) {
            mEvents.add(event);
            return mController.dispatchEvent(event);
        }
    }

    private CameraHost mHost;
    private Listener mListener;
    // the middle of the preview, clear of the buttons at its foot
    private float mX;
    private float mY;
    private long mDownTime;

    @Before
    public void startCamera() {
        mHost = CameraHost.launch(CameraHost.launcherIntent(), false);
        mHost.runUntil(States.IDLE);
        mListener = new Listener(mHost.controller());
        ReflectionHelpers.setField(ReflectionHelpers.getField(mHost.controller(), "mUI"),
                "mController", mListener);
        View preview = mHost.activity().findViewById(R.id.preview_surface);
        int[] at = new int[2];
        preview.getLocationInWindow(at);
        mX = at[0] + preview.getWidth() / 2f;
        mY = at[1] + preview.getHeight() / 2f;
        mDownTime = SystemClock.uptimeMillis();
    }

    @Test
    public void tapOnThePreviewAsksForACapture() {
        touch(MotionEvent.ACTION_DOWN, 0, mX);
        touch(MotionEvent.ACTION_UP, 50, mX);

        assertEquals(1, mListener.mEvents.size());
        assertEquals(Event.ACTION.SINGLE_TAP_UP, mListener.mEvents.get(0).getAction());
        assertEquals(Event.TriggerType.TOUCH,
                mListener.mEvents.get(0).getBundle().getSerializable("capture_trigger"));
    }

    @Test
    public void pinchZoomsInAsTheFingersSpreadAndOutAsTheyClose() {
        pinch(90, 150);
        assertZoomsEndingWith("in");

        mListener.mEvents.clear();
        mDownTime = SystemClock.uptimeMillis() + 1000;
        pinch(150, 90);
        assertZoomsEndingWith("out");
    }

    private void assertZoomsEndingWith(String direction) {
        assertFalse(mListener.mEvents.isEmpty());
        for (Event event : mListener.mEvents) {
            assertEquals(Event.ACTION.ZOOM, event.getAction());
        }
        Event last = mListener.mEvents.get(mListener.mEvents.size() - 1);
        assertEquals(direction, ((Bundle) last.getData()).getString("direction"));
    }

    /** Two fingers either side of the middle, from half-span `from` to `to` in three moves. */
    private void pinch(float from, float to) {
        touch(MotionEvent.ACTION_DOWN, 0, mX - from);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10,
                mX - from, mX + from);
        for (int i = 1; i <= 3; i++) {
            float half = from + (to - from) * i / 3;
            touch(MotionEvent.ACTION_MOVE, 10 + 20 * i, mX - half, mX + half);
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80,
                mX - to, mX + to);
        touch(MotionEvent.ACTION_UP, 90, mX - to);
    }

    /** One finger per x, all at the middle's height, sent to the activity's window. */
    private void touch(int action, long at, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = mY;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(mDownTime, mDownTime + at, action, xs.length,
                properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        mHost.activity().dispatchTouchEvent(event);
        event.recycle();
    }
}
