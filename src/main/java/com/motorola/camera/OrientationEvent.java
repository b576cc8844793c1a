/*
 * Turns raw device-orientation readings into one of four snapped angles (0, 90, 180 or 270) and
 * passes each one to registered listeners along with the current display rotation. Each reading is
 * rounded against the previous snapped value with hysteresis. This class dispatches when the
 * snapped angle changes, when a listener is added, and when displayChanged() re-reads the display
 * rotation. Listeners are held weakly, so one that nothing else references can drop out of the
 * set. The latest snapped angle lives in a static field that every instance writes and
 * getOrientation() reads.
 */
package com.motorola.camera;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class OrientationEvent extends OrientationEventListener {

    private static final String TAG                      = OrientationEvent.class.getSimpleName();

    private static final int    ORIENTATION_HYSTERESIS   = 5;

    /**
     * Static, so it is shared by all instances; it starts at 0, so a first snapped value of 0
     * dispatches nothing.
     */
    private static int mCurrentOrientation;
    /**
     * Starts at 0 rather than ORIENTATION_UNKNOWN, so the first reading is also measured against 0
     * with hysteresis.
     */
    private int  mOrientation;
    private int  mDisplayRotation;

    private final Set<OnRotationChangeListener> mOnRotationChangeListeners;

    public static interface OnRotationChangeListener {
        public void onRotationChanged(int rotation, int display);
    }

    public OrientationEvent(Context context) {
        super(context);
        mOnRotationChangeListeners = Collections
                .newSetFromMap(new WeakHashMap<OnRotationChangeListener, Boolean>());
        // The display rotation is set here and refreshed by displayChanged().
        mDisplayRotation = getDisplayRotation();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        // Example: with a previous value of 0, a reading of 52 is 52 degrees away (at least 50),
        // so it snaps to ((52 + 45) / 90) * 90 = 90; a reading of 48 stays at 0.
        mOrientation = roundOrientation(orientation, mOrientation);

        if (mCurrentOrientation != mOrientation) {
            mCurrentOrientation = mOrientation;
            dispatchOnRotationChanged();
        }
    }

    public void addOnRotationChangeListener(OnRotationChangeListener listener) {
        mOnRotationChangeListeners.add(listener);
        // Calls every registered listener, not only the new one, so it starts with the current
        // values.
        dispatchOnRotationChanged();
    }

    public void removeOnRotationChangeListener(OnRotationChangeListener listener) {
        mOnRotationChangeListeners.remove(listener);
    }

    public void clearOnRotationChangeListener() {
        mOnRotationChangeListeners.clear();
    }

    protected void dispatchOnRotationChanged() {
        Iterator<OnRotationChangeListener> iter = mOnRotationChangeListeners.iterator();
        while (iter.hasNext()) {
            iter.next().onRotationChanged(mCurrentOrientation, mDisplayRotation);
        }
    }

    public static int getOrientation() {
        return mCurrentOrientation;
    }

    public void displayChanged() {
        mDisplayRotation = getDisplayRotation();
        dispatchOnRotationChanged();
    }

    private static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        // With no previous value there is nothing to hold against, so the reading snaps at once.
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // Takes the shorter way round the circle: readings of 350 and 10 give 340, then
            // min(340, 20) = 20.
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            // Rounds to the nearest multiple of 90, and the modulo maps 360 back to 0: 359 gives
            // (404 / 90) * 90 = 360, which becomes 0.
            return (((orientation + 45) / 90) * 90) % 360;
        }
        return orientationHistory;
    }

    private int getDisplayRotation() {
        // Uses the application's context, not the one passed to the constructor.
        WindowManager wm = (WindowManager) CameraApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        // Any rotation value outside the four Surface constants is reported as 0.
        return 0;
    }
}
