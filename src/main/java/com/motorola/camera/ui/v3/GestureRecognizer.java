/*
 * Wraps the platform GestureDetector and ScaleGestureDetector and passes their callbacks on to one
 * Listener as plain numbers instead of MotionEvents. The owner feeds every touch event to
 * onTouchEvent. The scale detector sees each event first, and the gesture detector sees it only
 * while no pinch is running, so a pinch is not also reported as a scroll or fling. onUp follows
 * each up or cancel, whatever the detectors reported.
 */
package com.motorola.camera.ui.v3;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Turns the touch stream of a view into taps, long presses, flings, scrolls and pinches for its
 * Listener, in view coordinates.
 */
public class GestureRecognizer {

    /**
     * Extending View.OnTouchListener lets the same object be installed on the view; nothing in
     * this class calls its onTouch.
     */
    public interface Listener extends View.OnTouchListener {
        boolean onSingleTapUp(float x, float y);

        void onDown(float x, float y);

        void onUp();

        void onLongPress(float x, float y);

        boolean onFling(float velocityX, float velocityY);

        /**
         * dx, dy: distance since the last call; totalX, totalY: since the finger went down.
         */
        boolean onScroll(float dx, float dy, float totalX, float totalY);

        boolean onScaleBegin(float focusX, float focusY);

        boolean onScale(float span, float focusX, float focusY, float scale);

        void onScaleEnd();
    }

    private final Listener mListener;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public GestureRecognizer(Context context, Listener listener) {
        mListener = listener;
        // Each callback takes only coordinates or velocities from the events and hands them on;
        // the boolean results flow back out through onTouchEvent.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mListener.onDown(e.getX(), e.getY());
                // Always true, so the down counts as handled and a view that returns this result
                // keeps receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return mListener.onSingleTapUp(e.getX(), e.getY());
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mListener.onLongPress(e.getX(), e.getY());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return mListener.onFling(velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The first event is null when the detector holds no down event; without it no
                // total can be formed, so the scroll is reported as unused.
                if (e1 == null) return false;
                // Totals are current minus down, while dx and dy keep the detector's sign, last
                // minus current. A down at (100, 200) that is now at (130, 180) gives totals 30
                // and -20.
                return mListener.onScroll(dx, dy, e2.getX() - e1.getX(), e2.getY() - e1.getY());
            }
        });
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        return mListener.onScaleBegin(detector.getFocusX(), detector.getFocusY());
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The span is the distance between the fingers, and the scale factor is
                        // the ratio of this span to the one at the previous event.
                        return mListener.onScale(detector.getCurrentSpan(), detector.getFocusX(),
                                detector.getFocusY(), detector.getScaleFactor());
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        mListener.onScaleEnd();
                    }
                });
    }

    /**
     * Feeds one touch event; true when a gesture used it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mScaleDetector.onTouchEvent(event);
        // While a pinch is in progress the gesture detector is not fed, so it cannot turn the
        // moving fingers into scrolls or flings.
        if (!mScaleDetector.isInProgress()) {
            handled |= mGestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Sent after both detectors, on cancel as well as up, so onUp follows every touch sequence
        // that ends, handled or not.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mListener.onUp();
        }
        return handled;
    }
}
