package com.motorola.Camera.View;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.motorola.Camera.CameraGlobalType;
import com.motorola.Camera.R;

/**
 * Focus indicator that plays a bracket animation while idle. It shows fixed images when focused,
 * selected or failed.
 */
public class CAFocusView extends FocusView {

    public static final String TAG = "CAFocusView";

    /**
     * Must equal the number of ic_focus_indicator_N images decoded in initFocusView, which fills
     * indices 0 to 8.
     */
    public final int MAX_BRACKET_FRAMES = 9;

    /**
     * Delay in milliseconds between frames. Going from frame 0 to frame 8 takes 8 × 62 = 496 ms.
     * After that the last frame is redrawn at the same rate while animation stays enabled.
     */
    public final int FRAME_DURATION = 62;

    Bitmap[] mAnimBrackets;

    /**
     * Created on the constructing thread, so posted frames run on that thread's looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Starts true and is cleared by a failed decode. Nothing in this class sets it back to true.
     */
    private boolean mValidBitmaps = true;

    private boolean mAnimStart = false;

    private int mIndex = 0;

    private boolean mInitialized = false;

    /**
     * Only requests a redraw. onDraw advances the frame and schedules the next run.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (CameraGlobalType.cameraDebug)
                Log.v(TAG, "Runnable request layout " + mIndex);

            invalidate();
        }
    };

    /**
     * Constructor for FocusView. This constructor is used when FocusView is
     * created via xml. The FocusView is initialized with the focused bracket
     * image set.
     * 
     * @param context Activity Context
     * @param attrs Set of attributes to initialize this View
     */
    public CAFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAnimBrackets = new Bitmap[MAX_BRACKET_FRAMES];

        // Retrieve the dimension of the focus indicator
        Drawable focusIndicator = getResources().getDrawable(
                R.drawable.ic_focus_indicator_0);
        // Frame 0's intrinsic size is used for the whole indicator, so all frames are expected to
        // share it.
        mIntrinsicHeight = focusIndicator.getIntrinsicHeight();
        mIntrinsicWeight = focusIndicator.getIntrinsicWidth();
    }

    /**
     * Constructor for FocusView. The FocusView is initialized with the
     * focused bracket image set.
     * 
     * @param context Activity Context
     */
    public CAFocusView(Context context) {
        super(context);
        mAnimBrackets = new Bitmap[MAX_BRACKET_FRAMES];

        // Retrieve the dimension of the focus indicator
        Drawable focusIndicator = getResources().getDrawable(
                R.drawable.ic_focus_indicator_0);
        mIntrinsicHeight = focusIndicator.getIntrinsicHeight();
        mIntrinsicWeight = focusIndicator.getIntrinsicWidth();
    }

    /**
     * Constructor for FocusView. This constructor is used when FocusView is
     * created via xml. The FocusView is initialized with the focused bracket
     * image set.
     * 
     * @param context Activity Context
     * @param attrs Set of attributes to initialize this View
     * @param defStyle Default style to apply to this View
     */
    public CAFocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mAnimBrackets = new Bitmap[MAX_BRACKET_FRAMES];

        // Retrieve the dimension of the focus indicator
        Drawable focusIndicator = getResources().getDrawable(
                R.drawable.ic_focus_indicator_0);
        mIntrinsicHeight = focusIndicator.getIntrinsicHeight();
        mIntrinsicWeight = focusIndicator.getIntrinsicWidth();
    }

    /**
     * initFocusView. This method is used to load resource images. This function
     * is used to execute resource loading in a critical resource initialization
     * flow.
     */
    public boolean initFocusView() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources r = this.getResources();

        // A sample size of 1 decodes at full resolution.
        options.inSampleSize = 1;
        options.inDither = true;

        mAnimBrackets[0] = BitmapFactory.decodeResource(r,
                R.drawable.ic_focus_indicator_0, options);
        mAnimBrackets[1] = BitmapFactory.decodeResource(r,
                R.drawable.ic_focus_indicator_1, options);
        mAnimBrackets[2] = BitmapFactory.decodeResource(r,
                R.drawable.ic_focus_indicator_2, options);
        mAnimBrackets[3] = BitmapFactory.decodeResource(r,
                R.drawable.ic_focus_indicator_3, options);
        mAnimBrackets[4] = BitmapFactory.decodeResource(r,
                R.drawable.ic_focus_indicator_4, options);
        mAnimBrackets[5] = BitmapFactory.decodeResource(r,
                R.drawable.ic_focus_indicator_5, options);
        mAnimBrackets[6] = BitmapFactory.decodeResource(r,
                R.drawable.ic_focus_indicator_6, options);
        mAnimBrackets[7] = BitmapFactory.decodeResource(r,
                R.drawable.ic_focus_indicator_7, options);
        mAnimBrackets[8] = BitmapFactory.decodeResource(r,
                R.drawable.ic_focus_indicator_8, options);
        mFocusedImage = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_focus_indicator_caf_active, options);
        mSelectedFocusImage = BitmapFactory.decodeResource(r,
                R.drawable.ic_focus_indicator_caf_pressed, options);

        // Any missing frame or still image disables drawing in onDraw.
        for (int i = 0; i < MAX_BRACKET_FRAMES; i++) {
            if (mAnimBrackets[i] == null) {
                mValidBitmaps = false;
                break;
            }
        }

        if ((mFocusedImage == null) || (mSelectedFocusImage == null)) {
            mValidBitmaps = false;
        }

        if (mValidBitmaps) {
            mInitialized = true;
        } else {
            mInitialized = false;
        }

        return mValidBitmaps;
    }

    /*
     * reset the focus area, the animation frame and the focused flag.
     */
    public void resetFocusArea() {
        super.resetFocusArea();
        mIndex = 0;
        mFocused = false;
    }

    /**
     * reset the animation frame to 0.
     */
    public void resetFrame() {
        mIndex = 0;
    }

    /**
     * Toggle the state of the focus indicator from active to inactive, as well
     * as setting it in the appropriate position on start.
     * 
     * @param focused Sets whether the focus setting operation is a success or
     *            fail
     * @param selected Sets if the focus indicator is currently actively being
     *            used by the user to focus and meter on a particular area
     * @param focusFail Sets whether focusing failed
     */
    public boolean updateFocusArea(boolean focused, boolean selected,
            boolean focusFail) {
        boolean updated;
        // Only a change to focused is stored here; a change back to unfocused leaves mFocused as
        // it is. resetFocusArea clears it.
        if (mFocused != focused) {
            if (focused) {
                mFocused = focused;
                invalidate();
            }
        }
        updated = super.updateFocusArea(focused, selected, focusFail);
        if (CameraGlobalType.cameraDebug)
            Log.v(TAG, "updateFocusArea " + updated);
        // Always reset to frame 0 when there is a new movement etc.
        if (updated || selected) {
            mIndex = 0;
        }

        if (CameraGlobalType.cameraDebug)
            Log.v(TAG, "updateFocusArea " + updated + " selected: " + selected + " mIndex: " + mIndex);

        return updated;
    }

    /**
     * enableAnimation. Allow animation once the receiver is told to.
     */
    public void enableAnimation(boolean bool) {
        // The invalidate starts the loop. Each onDraw in the idle branch advances a frame and
        // posts the next redraw.
        mAnimStart = bool;
        if (mAnimStart)
            invalidate();
        if (CameraGlobalType.cameraDebug)
            Log.v(TAG, "enableAnimation " + bool);
    }

    /**
     * advanceFrame. Move to the next animation frame, stopping at the last one.
     */
    public void advanceFrame() {
        // Clamps at the last frame: from 7 the index becomes 8, and from 8 it stays 8.
        mIndex = ++mIndex >= MAX_BRACKET_FRAMES ? MAX_BRACKET_FRAMES - 1
                : mIndex;
    }

    @Override
    public boolean isInitialized() {
        return mInitialized;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mValidBitmaps) {
            if (CameraGlobalType.cameraDebug)
                Log.v(TAG, "onDraw frame " + mIndex + " mFocused: " + mFocused
                    + " mSelected: " + mSelected + " mFocusFail: " + mFocusFail);

            // Dropping any pending frame first keeps at most one redraw queued, even when
            // invalidate is called from elsewhere.
            mHandler.removeCallbacks(mRunnable);
            // Focused outranks selected, and selected outranks failure. Only the final idle branch
            // reposts, so the other states stop the animation.
            if (mFocused) {
                canvas.drawBitmap(mFocusedImage, mFocusArea.left,
                        mFocusArea.top, mPaint);
            } else if (mSelected) {
                canvas.drawBitmap(mSelectedFocusImage, mFocusArea.left,
                        mFocusArea.top, mPaint);
                mIndex = 0;
            } else if (mFocusFail){
                canvas.drawBitmap(mAnimBrackets[0],
                        mFocusArea.left, mFocusArea.top, mPaint);
                mIndex = 0;
            } else {
                canvas.drawBitmap(mAnimBrackets[mIndex],
                        mFocusArea.left, mFocusArea.top, mPaint);

                if (mAnimStart) {
                    advanceFrame();
                    mHandler.postDelayed(mRunnable, FRAME_DURATION);
                }
            }
        }
        // The base class drawing runs after the indicator bitmap is drawn.
        super.onDraw(canvas);
    }

}
