package com.motorola.camera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;


import java.time.Duration;

/** The user's fingers on the started program's screen: touches sent to the activity's window. */
public final class Finger {
    private final CameraHost mHost;
    private long mDownTime;

    public Finger(CameraHost host) {
        mHost = host;
    }

    /** One finger down and up again at a point, 50 ms later. */
    public void tap(float x, float y) {
        down(x, y);
        touch(MotionEvent.ACTION_UP, 50, x, y);
    }

    /** One finger from one point to another in five moves, 20 ms apart. */
    public void swipe(float fromX, float fromY, float toX, float toY) {
        swipe(fromX, fromY, toX, toY, 20);
    }

    /** One finger from one point to another in five moves, step ms apart. */
    public void swipe(float fromX, float fromY, float toX, float toY, long step) {
        down(fromX, fromY);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, step * i, fromX + (toX - fromX) * i / 5,
                    fromY + (toY - fromY) * i / 5);
        }
        touch(MotionEvent.ACTION_UP, step * 5 + 10, toX, toY);
    }

    public void down(float x, float y) {
        mDownTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 0, x, y);
    }

    /**
     * One finger per x, y pair, sent to the activity's window at `at` ms after the down; the
     * phone's clock runs on to then.
     */
    public void touch(int action, long at, float... xy) {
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
