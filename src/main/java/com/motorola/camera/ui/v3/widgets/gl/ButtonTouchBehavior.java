package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * Turns raw MotionEvents on one texture into touch down, tap, long press, drag and touch up
 * callbacks. All callbacks run on mHandler's thread in the order they were posted.
 */
public class ButtonTouchBehavior {  //Available states
    private static final int DISABLE = 0;
    private static final int CLICKABLE = 1;
    private static final int LONG_CLICKABLE = 2;
    private static final int DRAGGABLE = 4;

    private static final int UNPRESSED = 0;
    private static final int PREPRESSED = 1;
    private static final int PRESSED = 2;
    private static final int PRESSED_OUTSIDE = 4;

    //Masks
    private static final int ENABLE_MASK = 7;
    /**
     * Covers all three pressed bits, so isPressed is true while prepressed, pressed or
     * pressed-outside.
     */
    private static final int PRESSED_MASK = 7;

    //The texture associated with the behavior object.
    private Texture mTouchTexture;

    //Touch Time info
    private static final int mTapTimeout = ViewConfiguration.getTapTimeout();
    private static final int mPressedStateDuration = ViewConfiguration.getPressedStateDuration();
    private int mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
    private long mOnDownTime = 0;

    //Handler for Touch Runnables
    private Handler mHandler;
    //Touch Info
    private PointF mTouchOffset;
    private PointF mRawTouchLoc;
    private PointF mDragOrigin;
    private PointF mLastRawTouchLoc;
    private PointF mTouchUp;

    //BT Event state tracking.
    private int mPressedState;
    private int mFlags;

    //Total allowable touch slop
    private float mInitialTouchSlop;
    private final float mTouchSlop;

    //Local Classes for Runnables
    private CheckForTap mPendingCheckForTap;
    private CheckForLongPress mPendingCheckForLongPress;
    private UnsetPressedState mUnsetPressedState;
    private PerformSingleTap mPerformSingleTap;
    private PerformTouchDown performTouchDown;
    private PerformTouchUp performTouchUp;
    private EndLongPress mEndLongPress;
    private EndDrag mEndDrag;

    //Gesture Tracking
    private boolean mHasPerformedLongPress = false;
    private boolean mHasPerformedDrag = false;

    //Tag for logging
    private final String mLogTag;

    //Default contructor
    public ButtonTouchBehavior(String logtag) {
        mTouchOffset = new PointF();
        mPressedState = UNPRESSED;
        mFlags = DISABLE;
        mTouchUp = new PointF();
        mRawTouchLoc = new PointF();
        mDragOrigin = new PointF();
        mLastRawTouchLoc = new PointF();
        mLogTag = logtag;
        mInitialTouchSlop = 0.0f;
        mTouchSlop = ViewConfiguration.get(CameraApp.getInstance()).getScaledTouchSlop();

        // Handler(Callback) binds to the calling thread's Looper. This constructor must therefore
        // run on a thread that has a Looper, and every runnable below executes on that thread.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
    }

    //Set the texture this behavior is associated with.
    public void setTexture(Texture tex) {
        mTouchTexture = tex;
    }

    //Get the texture this behavior is associated with.
    public Texture getTexture() {
        return mTouchTexture;
    }

    //Set the clickable flag
    public void setClickable(boolean value) {
        if(value)
            mFlags |= CLICKABLE;
        else
            mFlags &= ~CLICKABLE;
    }

    //Set the longClickable flag
    public void setLongClickable(boolean value) {
        if(value) {
            mFlags |= LONG_CLICKABLE;
        }
        else {
            mFlags &= ~LONG_CLICKABLE;
        }
    }

    //Set the draggable flag
    public void setDraggable(boolean value) {
        if(value)
            mFlags |= DRAGGABLE;
        else
            mFlags &= ~DRAGGABLE;
    }

    public void setInitialTouchSlop(float touchSlop) {
        mInitialTouchSlop = touchSlop;
    }

    ///Sets the length of time before a LongPress event fires. Defaults to ViewConfiguration.getLongPressTimeout,
    public void setLongPressTimeout(int longPressTimeout) {
        mLongPressTimeout = longPressTimeout;
    }

    //Get the pressed state
    public boolean isPressed() {
        // Any bit in the mask counts as pressed, including PRESSED_OUTSIDE.
        mPressedState = mPressedState & PRESSED_MASK;
        return mPressedState != 0;
    }

    //Touch event pipeline
    public boolean onTouch(MotionEvent ev) {
        if(Util.VERBOSE) {
            Log.v(mLogTag, "onTouch:" + ev + " " + this.toString());
        }

        //Check to see if we have any active states
        if((mFlags & ENABLE_MASK) == DISABLE)
            return false;

        //Check the action, then check if we previously locked this input.
        int action = ev.getAction();
        // Only a gesture that began with an accepted ACTION_DOWN is followed. After UNPRESSED or
        // cancel, all later events up to the next down are ignored.
        if(action != MotionEvent.ACTION_DOWN && (mPressedState & PRESSED_MASK) == 0)
            return false;

        //Set a quick flag for drag
        boolean clickable = (mFlags & CLICKABLE) == CLICKABLE;
        boolean longClickable = (mFlags & LONG_CLICKABLE) == LONG_CLICKABLE;
        boolean draggable = (mFlags & DRAGGABLE) == DRAGGABLE;
        // These locals capture the state before this event. removeTapCallback below clears
        // PREPRESSED, but the UP branch still relies on the old value.
        boolean prepressed = (mPressedState & PREPRESSED) == PREPRESSED;
        boolean pressed = (mPressedState & PRESSED) == PRESSED;

        //Generate new touch point
        PointF touchPoint = new PointF(ev.getX(), ev.getY());

        // Actual input handling
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The down must land inside the texture rect grown by mInitialTouchSlop on each
                // side. With the default of 0, that means exactly inside the bounds.
                if(!isTouched(touchPoint, mInitialTouchSlop)) {
                    return false;
                }

                //Log the touch on down time and post the touch handlers
                mOnDownTime = SystemClock.elapsedRealtime();
                mRawTouchLoc.set(ev.getX(), ev.getY());

                //Post OnTouchDown handler
                if(performTouchDown == null)
                    performTouchDown = new PerformTouchDown();
                mHandler.post(performTouchDown);

                //Post CheckForTap handler for visual state updates, etc.
                if (mPendingCheckForTap == null) {
                    mPendingCheckForTap = new CheckForTap();
                }
                mPressedState = PREPRESSED;
                mHasPerformedLongPress = false;
                mHasPerformedDrag = false;
                // The tap check turns PREPRESSED into PRESSED after the tap timeout. A long press
                // is then timed from that point, so it fires tap timeout plus mLongPressTimeout
                // after the down.
                mHandler.postDelayed(mPendingCheckForTap, mTapTimeout);

                //Log draggable variables iff draggable.
                if(draggable) {
                    mDragOrigin.set(mRawTouchLoc);
                    mLastRawTouchLoc.set(mRawTouchLoc);

                    //Work out an offset now for general use in drag
                    storeDragOffset(touchPoint);
                }
                break;
            // performTouchUp is queued ahead of the tap, long-press end and drag end, so onTouchUp
            // always runs first.
            case MotionEvent.ACTION_UP:

                if(mUnsetPressedState == null) {
                    mUnsetPressedState = new UnsetPressedState();
                }

                //Post OnTouchUp message.
                mTouchUp.set(ev.getX(), ev.getY());
                if(performTouchUp == null)
                    performTouchUp = new PerformTouchUp();
                mHandler.post(performTouchUp);

                //PRE PRESSED -> PRESSED
                if (prepressed || pressed) {
                    removeTapCallback();
                    // A tap fires only when no long press was reported during this gesture.
                    if(!mHasPerformedLongPress) {
                        removeLongPressCallback();

                        //Post Performized Click
                         if(mPerformSingleTap == null)
                            mPerformSingleTap = new PerformSingleTap();

                        mHandler.post(mPerformSingleTap);
                    } else {
                        //Post values used to reset the long click
                        if(mEndLongPress == null)
                            mEndLongPress = new EndLongPress();

                        mHandler.post(mEndLongPress);
                    }
                    // Transition from the "prepressed" to "pressed"
                    if(prepressed) {
                        // The prepressed flag was already cleared by removeTapCallback. Setting
                        // PRESSED briefly shows the pressed look for a quick tap.
                        mPressedState |= PRESSED;
                        updateDrawableState();
                        // Keep the pressed state briefly before unsetting it.
                        mHandler.postDelayed(mUnsetPressedState, mPressedStateDuration);
                    } else {
                        //Already pressed. Force an off state.
                        mHandler.post(mUnsetPressedState);
                    }
                } else {
                    // Reached only after a move left the rect, which cleared PREPRESSED and
                    // PRESSED. Such a gesture never produces a tap, even if the finger came back
                    // inside.
                    if((mPressedState & PRESSED_OUTSIDE) == PRESSED_OUTSIDE) {
                        //Reset the LongPress.
                        if (mHasPerformedLongPress) {
                            if(mEndLongPress == null)
                                mEndLongPress = new EndLongPress();
                            mHandler.post(mEndLongPress);
                        }

                        //Force an off state
                        mHandler.post(mUnsetPressedState);
                    }
                }

                //End Dragging Behavior..
                if(mHasPerformedDrag) {
                    if(mEndDrag == null)
                        mEndDrag = new EndDrag();
                    mHandler.post(mEndDrag);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Staying inside the rect plus mTouchSlop keeps the press. The first move outside
                // ends tap and long-press checks for the rest of the gesture.
                if (!isTouched(touchPoint, mTouchSlop)) {
                    // Outside button
                    removeTapCallback();

                    // Remove any future long press/tap checks
                    if (pressed) {
                        removeLongPressCallback();
                        // Need to switch from pressed to not pressed
                        mPressedState &= ~PRESSED;
                        updateDrawableState();
                    }

                    //Mark the press as outside the button.
                    mPressedState |= PRESSED_OUTSIDE;
                }

                //Update the drag event
                if (draggable) {
                    //Do not test for drag if already dragging..
                    if (mHasPerformedDrag || (!clickable && !longClickable) || isGreaterThenThreshold(ev)) {
                        // A drag begins once the finger moves beyond mTouchSlop from the down
                        // point, or at once if the button is neither clickable nor long clickable.
                        // After that, every move updates it, even outside the rect.
                        mRawTouchLoc.set(ev.getX(), ev.getY());
                        updateDragLocation();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            // getAction() is compared whole, so pointer down and up events from extra fingers land
            // here and are not consumed.
            default:
                return false;
        }
        return true;
    }

    public void cancel() {
        // The pending tap and long-press checks are removed here.
        mPressedState = UNPRESSED;
        updateDrawableState();
        removeTapCallback();
        removeLongPressCallback();
    }

    @Override
    public String toString() {
        return "mFlags:" + mFlags +
                " mPressedState:" + mPressedState +
                " mHasPerformedLongPress: " + mHasPerformedLongPress +
                " mHasPerformedDrag: " + mHasPerformedDrag;
    }

    //Touch Logic Methods
    private void removeTapCallback() {
        if (mPendingCheckForTap != null) {
            mPressedState = mPressedState & (~PREPRESSED);
            mHandler.removeCallbacks(mPendingCheckForTap);
        }
    }

    private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    private boolean isTouched(PointF touchLoc, float touchSlop) {
        RectWrapper rect = mTouchTexture.getRect();
        // Negative insets grow the rect by touchSlop on every side before the hit test.
        rect.inset(-touchSlop, -touchSlop);
        if(Util.VERBOSE) {
            Log.v(mLogTag, "isTouched:" + rect.contains(touchLoc) + " " + rect);
        }

        return rect.contains(touchLoc);
    }

    /**
     * Stores center minus touch point at the down event. Adding it to later touch points makes the
     * reported position track the texture center rather than the finger.
     */
    private void storeDragOffset(PointF touchLoc) {
        //Compute the offset from the touch location to the center of the texture based on raw input.
        RectWrapper rect = mTouchTexture.getRect();

        //Use this to recompute the new location...
        mTouchOffset.set(rect.centerX() - touchLoc.x, rect.centerY() - touchLoc.y);
        if(Util.VERBOSE) {
            Log.v(mLogTag, "touch offset:" + mTouchOffset);
        }
    }

    private void updateDragLocation() {
        //Update the position based on that information.
        PointF delta = new PointF();
        // Delta is previous minus current. For example, a move from (100,50) to (110,50) reports
        // (-10,0).
        delta.set(mLastRawTouchLoc.x - mRawTouchLoc.x, mLastRawTouchLoc.y - mRawTouchLoc.y);

        //Save the current location as the new "old" location.
        mLastRawTouchLoc.set(mRawTouchLoc.x, mRawTouchLoc.y);

        // For example, with a center of (200,200), a down at (190,210) and a current touch of
        // (250,260), the offset is (10,-10) and the position is (260,250).
        Vector3F position = new Vector3F(mRawTouchLoc.x, mRawTouchLoc.y, 0.0f);
        position.add(mTouchOffset.x, mTouchOffset.y, 0.0f);
        //Report a Drag Event

        onDrag(true, mDragOrigin, delta, position);

        //Update state
        mHasPerformedDrag = true;
    }

    private void postCheckForLongClick() {
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        mHandler.postDelayed(mPendingCheckForLongPress, mLongPressTimeout);
    }

    private boolean isGreaterThenThreshold(MotionEvent ev) {
        float deltaX = mDragOrigin.x - ev.getX();
        float deltaY = mDragOrigin.y - ev.getY();
        // Straight-line distance from the drag origin. For example, a move of (6,8) gives 10,
        // which starts a drag when mTouchSlop is below 10.
        double dist = Math.sqrt(((deltaX * deltaX) + (deltaY * deltaY)));

        return dist > mTouchSlop;
    }
/* -------------------------------------------------------------

                  Event Implementations
 ---------------------------------------------------------------
 */
    //Runnables
    private class CheckForTap implements Runnable {
        public void run() {
            mPressedState = mPressedState & (~PREPRESSED);
            mPressedState = mPressedState | PRESSED;
            updateDrawableState();

            //Schedule the long press check if long clickable.
            if ((mFlags & LONG_CLICKABLE) == LONG_CLICKABLE) {
                postCheckForLongClick();
            }
        }
    }

    private class CheckForLongPress implements Runnable {
        public void run() {
            // The long press is reported only if some pressed bit is still set when the delay
            // ends.
            if (isPressed()) {
                // Generate a long click...
                onLongPress(true, mRawTouchLoc);
                mHasPerformedLongPress = true;
                if(Util.VERBOSE) {
                    Log.v(mLogTag,"CheckForLongPress:" + ButtonTouchBehavior.this.toString());
                }
            }
        }
    }

    private class EndLongPress implements Runnable {
        public void run() {
            //Generate a long press end event...
            onLongPress(false, null);
            if(Util.VERBOSE) {
                Log.v(mLogTag, "EndLongPress:" + ButtonTouchBehavior.this.toString());
            }
        }
    }

    private class EndDrag implements Runnable {
        public void run() {
            //Generate a end drag event...
            onDrag(false, null, null, null);
            // Cleared only when this runnable runs. A new ACTION_DOWN also clears it.
            mHasPerformedDrag = false;
        }
    }

    //Populate and fire and event
    private class PerformSingleTap implements Runnable {
        public void run() {
            // The field is read when the runnable runs. After a drag it holds the last drag
            // location, not the down point.
            onSingleTap(mRawTouchLoc);
        }
    }

    private class PerformTouchDown implements Runnable {
        public void run() {
            onTouchDown(mRawTouchLoc);
        }
    }

    private class PerformTouchUp implements Runnable {
        public void run() {
            onTouchUp(mTouchUp);
        }
    }

    private class UnsetPressedState implements Runnable {
        @Override
        public void run() {
            mPressedState = UNPRESSED;
            updateDrawableState();
        }
    }

    //Empty methods to be overridden
    protected void onSingleTap(PointF tapLoc){}
    protected void onLongPress(boolean bPress, PointF touchLoc){}

    /**
     *
     * @param start True while the drag is in progress, false when the drag ends.
     * @param startLoc The location of the Drag event starting point.
     * @param delta The change in location before this event was fired.
     * @param curLoc The current location of the drag event.
     */
    protected void onDrag(boolean start, PointF startLoc, PointF delta, Vector3F curLoc){}
    protected void updateDrawableState(){}
    protected void onTouchDown(PointF tapLoc){}
    protected void onTouchUp(PointF tapLoc){}

    protected long getOnDownTime() {
        // The time of the last accepted down, from SystemClock.elapsedRealtime, in milliseconds
        // since boot.
        return mOnDownTime;
    }
}
