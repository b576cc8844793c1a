/*
 * Draws the guide shown over the camera preview during a panorama capture: a text line, white,
 * green or red direction arrows, and a frame that shifts with how far the camera has moved since
 * the last shot. The owner calls init after layout has given the view its size, then
 * setScreenSize, then feeds it onNewPictureTaken, onViewfinderInfo and updateDirection as capture
 * goes on; each updates shared fields and calls invalidate, and onDraw paints from those fields.
 * The second shot fixes the stitch direction that later frames are measured against. After each
 * new picture one frame draws only the text, then message 100 goes to the handler and normal
 * drawing resumes.
 */
package com.motorola.Camera.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.Camera.CameraGlobalType;
import com.motorola.Camera.R;

/*
 * PanoramaIndicatorView to indicate the user about the status of the Panorama capture.
 */
public class PanoramaIndicatorView extends View {
    public static final String TAG = "PanoramaIndicatorView";

    /* Definitions for direction modes of the arrows. */
    private static final int INIT_DIRECTION = 0;
    private static final int WRONG_DIRECTION = 1;      // denotes that the user is going in wrong direction
    private static final int CORRECT_DIRECTION = 2;    // denotes that the user is going in correct direction

    /* Panorama stitch directions */
    private static final int PANORAMA_DIRECTION_LEFT_RIGHT = 0;
    /**
     * Values 0 to 3 are compared directly with the direction codes passed to onNewPictureTaken,
     * onViewfinderInfo and updateDirection, and they also serve as the stitch mode; any other
     * value matches no case in the direction switches.
     */
    private static final int PANORAMA_DIRECTION_RIGHT_LEFT = 1;
    private static final int PANORAMA_DIRECTION_TOP_BOTTOM = 2;
    private static final int PANORAMA_DIRECTION_BOTTOM_TOP = 3;

    /* Constants */
    private static final float STROKE_WIDTH_BOX = 2.0f;
    private static final float DIRECTION_POSITION_PADDING = 2.0f;
    private static final float FULL_BOX_PADDING = 10.0f; /* padding of the fill box from the screen display border */
    private static final float IMAGE_PADDING_LEFT = 8.0f;
    private static final float IMAGE_PADDING_TOP = 8.0f;
    private static final float IMAGE_PADDING_RIGHT = 8.0f;
    private static final float IMAGE_PADDING_BOTTOM = 8.0f;
    private static final int COLOR_TEXT = Color.WHITE;
    private static final int COLOR_LAST_IMAGE_RECT = 0xAAC8C8C8;

    /**
     * updateDirection ignores direction reports once the shot count equals this plus one, that is
     * 7.
     */
    private static final int MAX_PAN_THUMB_BOX_COUNT = 6;
    private static final float TEXT_PADDING = 15.0f;
    /**
     * Besides being the arrow box's starting corner, this sets the arrow placement in
     * drawDirectionBox through multiples of it, e.g. 165 pixels in from the right edge for the
     * right-pointing arrow.
     */
    private static final float INDICATOR_BOX_PADDING_LEFT = 55.0f;
    /**
     * Works out to 60 pixels; init insets the inner box by this on every side, and it is folded
     * into the vertical travel distance.
     */
    private static final float INDICATOR_BOX_PADDING = TEXT_PADDING * 4;
    private static final float TEXT_SIZE = 20.0f;

    /* Rect to draw the initial position of the image */
    private RectF mInitialPosBox = null;
    /* Rect to draw the position of the next (next) image */
    private RectF mNextPosBox = null;
    /* Rect of the direction arrow */
    private RectF mDirectionArrowBox = null;

    /* Full Rect to draw while user moves */
    private RectF mFullPosBox = null;
    /**
     * Current shift applied to the moving frame, set by onViewfinderInfo from the overlap and
     * cleared on each new picture and at the end of the animation frame.
     */
    private float mViewfinderDx;
    private float mViewfinderDy;
    /**
     * Previous shift, saved before each viewfinder update and cleared together with the current
     * one.
     */
    private float mViewfinderDxLastTime;
    private float mViewfinderDyLastTime;

    /* Rect of the full size picture, set from the screen size */
    private RectF mFullSizeRect = new RectF(0,0,FULL_BOX_PADDING,FULL_BOX_PADDING);
	private int mOrientation;

    /**
     * Fixed sizes that do not follow the view; initPositions uses the height to step the
     * next-position box above the inner box for vertical stitching.
     */
    private float INDICATOR_BOX_WIDTH = 800.0f;
    private float INDICATOR_BOX_HEIGHT = 400.0f;
    /**
     * 400 divided by 16 gives a 25 pixel gap between the inner box and the next-position box.
     */
    private float DISTANCE_BETWEEN_BOXES = INDICATOR_BOX_HEIGHT/16;

    /**
     * Filled by init: the horizontal value is the view width minus 60, the vertical one is the
     * inner box's negative height plus 60, e.g. -540 on a 720 pixel tall view; onViewfinderInfo
     * scales both by the moved percentage.
     */
    private float X_DISTANCE_TRANSLATE_REPLACE = 0;
    private float Y_DISTANCE_TRANSLATE_REPLACE = 0;
    private float mTranslateDeltaOutScreen;
    private float mTranslateDeltaReplace;

    private String mText = "";
    private float mTextCenterPosX = 0;
    private float mTextCenterPosY = 0;

    /* Paint object used throughout to draw.  */
    private Paint mPaint = new Paint();

    /**
     * Per-tick deltas for scaling a box to the full size rect.
     */
    private float mScaleDeltaLeft;
    private float mScaleDeltaRight;
    private float mScaleDeltaTop;
    private float mScaleDeltaBottom;

    /* Pictures that we display */
    private Bitmap mNewPicture =  null;
    /**
     * Newest and previous captured pictures, held by this view until onNewPictureTaken or reset
     * recycles them.
     */
    private Bitmap mLastPicture =  null;
    /**
     * Last arrow bitmap decoded by drawDirectionBox; replaced each time an arrow is drawn.
     */
    private Bitmap mDirectionImage = null;

    /* Handler that receives the messages of this view */
    private Handler mHandler;

    /**
     * Divisor for the scale steps and part of every tick total; only ever set to 1 here.
     */
    private int mScaleDuration = 1; /* 1 tick */
    private int mTranslateDuration = 0; /* Not needed currently */

    private int mNumShotTaken = 0; /* num shot taken until now */
    private boolean mViewfinderMatched = false; /*Is viewfinder matched. This changes the view and animation drawn */

    /**
     * Animation counters: onNewPictureTaken sets mCurrTick to 0 to start the one-frame animation,
     * and endAnimation pushes it past mTotalTick, which onDraw recomputes every frame, so normal
     * drawing resumes.
     */
    private int mCurrTick = 0;
    private int mTotalTick = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Stays -1 until the second shot, when onNewPictureTaken copies that shot's direction here;
     * reset does not clear it.
     */
    private int mCurrStitchMode = -1;
    private boolean mCurrentSessionFinished = false;

    /**
     * Latest direction reported by the caller; while it is -1 drawDirectionBox draws no arrow for
     * it.
     */
    private int mCurrentDirection = -1;
    /**
     * Written only while fewer than two shots are taken, as a copy of the reported direction.
     */
    private int mCurrentOverlappingDirection = -1;

    public PanoramaIndicatorView(Context context) {
        super(context);
    }

    public PanoramaIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanoramaIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        if (CameraGlobalType.cameraDebug) Log.d(TAG, " onFinishInflate() ENTER");
        // Bitmap filtering and dithering smooth the arrow images, which drawDirectionArrow scales
        // into a 55 pixel square.
        if (mPaint != null) {
            mPaint.setFilterBitmap(true);
            mPaint.setDither(true);
        }
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        if (CameraGlobalType.cameraDebug) Log.d(TAG, " onFinishInflate() EXIT");
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        // init and setScreenSize read these, so both must run after layout has called this; a
        // later size change does not rebuild the boxes until init runs again.
        mWidth = w;
        mHeight = h;
    }

    /**
     * Returns true only for touches inside the inner box, in which case message 42 asks the
     * handler for the stitch mode dialog; other touches are left to other views. Relies on the
     * handler set by init.
     */
    public boolean onTouchEvent(MotionEvent event) {
        float moveX = event.getX();
        float moveY = event.getY();

        if (CameraGlobalType.cameraDebug) Log.d(TAG, "PanoramaIndicatorView Touch Event checking for Panorama" + moveX + ", " + moveY);

        RectF touchRect = getTouchAreaStitchModeDialog();
        boolean isModeDlg = false;
        if (CameraGlobalType.cameraDebug) Log.d(TAG, "Touch Event checking for Panorama 1 Valid area" + touchRect.left + ", " + touchRect.top + ", " + touchRect.right + ", " + touchRect.bottom);

        if (touchRect.contains(moveX, moveY) == true) {
            isModeDlg = true;
            if (CameraGlobalType.cameraDebug) Log.d(TAG, "PanoramaIndicatorView Touch Event :  Show Panorama Dialog");
            // Ask for the stitch mode dialog
            mHandler.sendEmptyMessage(42);
        }

        return isModeDlg;
    }

    /**
     * Initialize the view
     */
    public void init(int stitchMode, Handler handler, int orientation, int screenHeight) {
        // Needs mWidth and mHeight from onSizeChanged; if called before layout, every box is built
        // from a zero size.
        if (CameraGlobalType.cameraDebug) Log.d(TAG, " init() ENTER..viewHeight:" + getHeight() +"..width:" + getWidth());

        mHandler = handler;
        mOrientation  = orientation;

        /* Initial full box should be positioned so that border is visible on all sides */
        mInitialPosBox = new RectF(INDICATOR_BOX_PADDING, INDICATOR_BOX_PADDING, mWidth - INDICATOR_BOX_PADDING, mHeight - INDICATOR_BOX_PADDING);
        // The outer frame sits 10 pixels inside the edges; on a 1280 by 720 view the inner box is
        // (60,60)-(1220,660) and this one is (10,10)-(1270,710).
        mFullPosBox = new RectF(FULL_BOX_PADDING, FULL_BOX_PADDING, mWidth - FULL_BOX_PADDING, mHeight - FULL_BOX_PADDING);
        // Starts as a copy of the inner box; initPositions later moves it beside or above the
        // inner box.
        mNextPosBox = new RectF(mInitialPosBox);
        // A 55 by 55 square; drawDirectionBox copies it and moves the copy, so only its size
        // matters there.
        mDirectionArrowBox = new RectF(INDICATOR_BOX_PADDING_LEFT, INDICATOR_BOX_PADDING_LEFT, 110, 110);

        // The text anchor's x is a third of left plus right, minus 15: (60+1220)/3-15, about 411.7
        // on the example view, and its y lies 30 pixels above the inner box.
        mTextCenterPosX = (mInitialPosBox.left + mInitialPosBox.right)/3 - TEXT_PADDING;
        mTextCenterPosY = mInitialPosBox.top - TEXT_PADDING * 2;

        // Travel distances for the moving frame at 0% overlap; see onViewfinderInfo.
        X_DISTANCE_TRANSLATE_REPLACE = mWidth - INDICATOR_BOX_PADDING;
        Y_DISTANCE_TRANSLATE_REPLACE = (mInitialPosBox.top - mInitialPosBox.bottom) + INDICATOR_BOX_PADDING;

        // Clears bitmaps and counters from a previous session and puts the tick past the
        // animation, so the next draw is a normal one.
        reset();

        if (CameraGlobalType.cameraDebug) Log.d(TAG, " init() EXIT....Y_DISTANCE_TRANSLATE_REPLACE:" + Y_DISTANCE_TRANSLATE_REPLACE + "...X_DISTANCE_TRANSLATE_REPLACE:" + X_DISTANCE_TRANSLATE_REPLACE);
    }

    /**
     * Set the full size picture rect, centered in the view
     * @param w
     * @param h
     */
    public void setScreenSize(int w, int h) {
        if (CameraGlobalType.cameraDebug) Log.d(TAG, "setScreenSize w, h : "+ w + "," + h);
        // Centers a w by h rect in the view: with a 1280 by 720 view and w=960, h=720 the result
        // is (160,0)-(1120,720); a w wider than the view gives a negative left.
        mFullSizeRect.set((mWidth-w)/2.0f, (mHeight-h)/2.0f,
                (mWidth-w)/2.0f + w, (mHeight-h)/2.0f + h);
    }

    /**
     * Recycles both held pictures, so callers must not use bitmaps they passed to
     * onNewPictureTaken after this. The stitch mode and the current direction are left as they
     * are; the second shot of the next session sets the stitch mode again.
     */
    public void reset() {
        mText = "";
        mNumShotTaken = 0;
        mCurrentSessionFinished = false;
        mViewfinderMatched = false;
        if (mNewPicture != null) {
            mNewPicture.recycle();
            mNewPicture = null;
        }
        if (mLastPicture != null) {
            mLastPicture.recycle();
            mLastPicture = null;
        }
        endAnimation();
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * From then on onDraw returns without drawing anything until reset clears the flag.
     */
    public void finishCurrentSession() {
        mCurrentSessionFinished = true;
    }

    public void updateDirection(int camDirection) {
    	if (CameraGlobalType.cameraDebug) Log.d(TAG, "setScreenSize...camDirection:"+camDirection+"...mNumShotTaken:"+mNumShotTaken);

        // Applies only from the second shot on and not when the count equals 7; a negative
        // direction is ignored, so the last arrow stays.
        if(mNumShotTaken != MAX_PAN_THUMB_BOX_COUNT+1 && mNumShotTaken >= 2) {
        	if(camDirection >=0) {
        		mCurrentDirection = camDirection;
        		invalidate();
        	}
        }
    }

    /**
     * Looks up the arrow drawable by stitch direction, then by colour mode: white for the initial
     * state, green for correct and red for wrong. A direction outside the four constants yields
     * -1.
     */
    private int getDirectionArrowId(int direction, int mode) {
        switch(direction) {
            case PANORAMA_DIRECTION_LEFT_RIGHT:
                switch(mode) {
                    case INIT_DIRECTION:
                        return R.drawable.ic_pano_arrow_right_white;
                    case CORRECT_DIRECTION:
                        return R.drawable.ic_pano_arrow_right_green;
                    case WRONG_DIRECTION:
                        return R.drawable.ic_pano_arrow_right_red;
                }
           case PANORAMA_DIRECTION_RIGHT_LEFT:
                switch(mode) {
                    case INIT_DIRECTION:
                        return R.drawable.ic_pano_arrow_left_white;
                    case CORRECT_DIRECTION:
                        return R.drawable.ic_pano_arrow_left_green;
                    case WRONG_DIRECTION:
                        return R.drawable.ic_pano_arrow_left_red;
                }
            case PANORAMA_DIRECTION_TOP_BOTTOM:
                switch(mode) {
                    case INIT_DIRECTION:
                        return R.drawable.ic_pano_arrow_down_white;
                    case CORRECT_DIRECTION:
                        return R.drawable.ic_pano_arrow_down_green;
                    case WRONG_DIRECTION:
                        return R.drawable.ic_pano_arrow_down_red;
                }
            case PANORAMA_DIRECTION_BOTTOM_TOP:
                switch(mode) {
                    case INIT_DIRECTION:
                        return R.drawable.ic_pano_arrow_up_white;
                    case CORRECT_DIRECTION:
                        return R.drawable.ic_pano_arrow_up_green;
                    case WRONG_DIRECTION:
                        return R.drawable.ic_pano_arrow_up_red;
                }
        }
        return -1;
    }

    /**
     * Places the next-position box and the text anchor for the stitch mode fixed at the second
     * shot. For horizontal stitching the box sits 25 pixels right of the inner box at the same
     * top, e.g. left 1245 on the example view; for vertical stitching it sits 425 pixels above,
     * top -365, and the text moves 45 pixels right of the inner box, level with its bottom.
     */
    private void initPositions() {

        /* Initialize the next position for the horizontal stitch case */
        if(mCurrStitchMode == PANORAMA_DIRECTION_LEFT_RIGHT ||
            mCurrStitchMode == PANORAMA_DIRECTION_RIGHT_LEFT) {
            mNextPosBox.offsetTo(mInitialPosBox.right + DISTANCE_BETWEEN_BOXES,
                        mInitialPosBox.top);

            mTextCenterPosX = (mInitialPosBox.left + mInitialPosBox.right)/3 - TEXT_PADDING;
            mTextCenterPosY = mInitialPosBox.top - TEXT_PADDING * 2;
        }
        // This is for the vertical stitch case.
        else {
            if (mCurrStitchMode == PANORAMA_DIRECTION_TOP_BOTTOM ||
                mCurrStitchMode == PANORAMA_DIRECTION_BOTTOM_TOP) {

                mNextPosBox.offsetTo(mInitialPosBox.left,
                                mInitialPosBox.top - DISTANCE_BETWEEN_BOXES - INDICATOR_BOX_HEIGHT);

                mTextCenterPosX = mInitialPosBox.right + TEXT_PADDING * 3;
                mTextCenterPosY = mInitialPosBox.bottom - INDICATOR_BOX_HEIGHT * 0;

            }
        }

        // Each of the four modes sets one scale tick and no translate ticks; onNewPictureTaken
        // overwrites the tick count this leaves right after. Any other mode leaves the durations
        // unchanged.
        switch(mCurrStitchMode) {
        case PANORAMA_DIRECTION_LEFT_RIGHT:
            setTickDurations(1, 0);
            break;
        case PANORAMA_DIRECTION_TOP_BOTTOM:
            setTickDurations(1, 0);
            break;
        case PANORAMA_DIRECTION_RIGHT_LEFT:
            setTickDurations(1, 0);
            break;
        case PANORAMA_DIRECTION_BOTTOM_TOP:
            setTickDurations(1, 0);
            break;
        }
     }

    /*
     * Set the animation tick count.
     */
    private void setTickDurations(int scaleDuration, int translateDuration) {
        mScaleDuration = scaleDuration;
        mTranslateDuration = translateDuration;
        // Scale plus translate plus 2 lies past the total that onDraw computes, so the view stays
        // in normal drawing until onNewPictureTaken restarts the count.
        mCurrTick = mScaleDuration + mTranslateDuration + 2;
    }

    /**
     * Let the indicator view know that a picture has been taken.
     * @param direction
     * @param shotNum
     * @param newPic
     */
    public void onNewPictureTaken(int direction, int shotNum, Bitmap newPic) {

        // Keeps the two latest pictures: the oldest is recycled, the previous newest becomes the
        // last one, and newPic is held. The view owns newPic from here and recycles it after two
        // further pictures or on reset.
        if (mLastPicture != null) {
            mLastPicture.recycle();
        }
        mNumShotTaken = shotNum;
        mLastPicture = mNewPicture;
        mNewPicture  = newPic;
        mCurrentDirection = direction;

        if (CameraGlobalType.cameraDebug) Log.d(TAG,"mNumShotTaken:"+mNumShotTaken);

        if(mNumShotTaken < 2) {
            // Scale steps from the inner box to the full-size rect, per tick; with one tick each
            // step is the whole distance, e.g. a full-size left of 0 minus an inner left of 60
            // gives -60.
            mScaleDeltaLeft = (mFullSizeRect.left - mInitialPosBox.left)/mScaleDuration;
            mScaleDeltaTop = (mFullSizeRect.top - mInitialPosBox.top)/mScaleDuration;
            mScaleDeltaRight = (mFullSizeRect.right - mInitialPosBox.right)/mScaleDuration;
            mScaleDeltaBottom = (mFullSizeRect.bottom - mInitialPosBox.bottom)/mScaleDuration;
        }
        else if(mNumShotTaken < 6) {

            // Set the CurrStitchMode from the second taken-shot. Also, set the init positions.
            if(mNumShotTaken == 2) {
                // The direction of the second shot becomes the stitch mode for the rest of the
                // session; later shots only read it.
                mCurrStitchMode = direction;
                initPositions();
            }

            // Left-right and bottom-top measure from the next-position box, the other two from the
            // inner box. From the sixth shot on no branch runs, and the previous steps are kept.
            switch(mCurrStitchMode) {
                case PANORAMA_DIRECTION_LEFT_RIGHT:
                case PANORAMA_DIRECTION_BOTTOM_TOP:
                    mScaleDeltaLeft = (mFullSizeRect.left - mNextPosBox.left)/mScaleDuration;
                    mScaleDeltaTop = (mFullSizeRect.top - mNextPosBox.top)/mScaleDuration;
                    mScaleDeltaRight = (mFullSizeRect.right - mNextPosBox.right)/mScaleDuration;
                    mScaleDeltaBottom = (mFullSizeRect.bottom - mNextPosBox.bottom)/mScaleDuration;
                    break;
                case PANORAMA_DIRECTION_RIGHT_LEFT:
                case PANORAMA_DIRECTION_TOP_BOTTOM:
                    mScaleDeltaLeft = (mFullSizeRect.left - mInitialPosBox.left)/mScaleDuration;
                    mScaleDeltaTop = (mFullSizeRect.top - mInitialPosBox.top)/mScaleDuration;
                    mScaleDeltaRight = (mFullSizeRect.right - mInitialPosBox.right)/mScaleDuration;
                    mScaleDeltaBottom = (mFullSizeRect.bottom - mInitialPosBox.bottom)/mScaleDuration;
                    break;
            }
        }

        // A zero tick starts the animation frame in onDraw; the matched flag and all frame shifts
        // are cleared, so each new shot starts unmatched and unshifted.
        mCurrTick = 0;
        if (mViewfinderMatched == true) {
            mViewfinderMatched = false;
        }
        mViewfinderDy = 0;
        mViewfinderDx = 0;
        mViewfinderDyLastTime = 0;
        mViewfinderDxLastTime = 0;
        invalidate();
    }

    /**
     * Update the viewfinder data
     * @param overlapPercent
     * @param matched
     * @param vfdir
     */
    public void onViewfinderInfo(int overlapPercent, boolean matched, int vfdir) {
    	mCurrentDirection = vfdir;
    	Log.d(TAG,"onViewfinderInfo...camDirection:"+mCurrentDirection+"...mNumShotTaken:"+mNumShotTaken);

        // Overlap outside 0..100 is ignored, but only after the direction has been stored; the
        // shifts and the matched flag stay unchanged.
        if(overlapPercent < 0 || overlapPercent > 100) {
            return;
        }

        // Moved share of the frame: with 70% overlap the frame moves by 30% of the travel
        // distance.
        int movePercentage = 100 - overlapPercent;

        mViewfinderDxLastTime = mViewfinderDx;
        mViewfinderDyLastTime = mViewfinderDy;

        // From the second shot on, the shift follows the fixed stitch mode; before that it follows
        // whatever direction is reported each time. Example on a 1280 by 720 view with 30% moved:
        // left-right gives dx = -1220*30/100 = -366, right-left +366, top-bottom dy = -540*30/100
        // = -162, bottom-top +162. A mode outside the four keeps the previous shifts.
        if(mNumShotTaken > 1) {
            switch(mCurrStitchMode) {
                case PANORAMA_DIRECTION_LEFT_RIGHT:
                    mViewfinderDx =
                            -(X_DISTANCE_TRANSLATE_REPLACE * movePercentage) / 100.0f;
                    mViewfinderDy = 0;
                    break;
                case PANORAMA_DIRECTION_RIGHT_LEFT:
                    mViewfinderDx =
                            (X_DISTANCE_TRANSLATE_REPLACE * movePercentage) / 100.0f;
                    mViewfinderDy = 0;
                    break;
                case PANORAMA_DIRECTION_TOP_BOTTOM:
                    mViewfinderDx = 0;
                    mViewfinderDy =
                            (Y_DISTANCE_TRANSLATE_REPLACE * movePercentage) / 100.0f;
                    break;
                case PANORAMA_DIRECTION_BOTTOM_TOP:
                    mViewfinderDx = 0;
                    mViewfinderDy =
                            -(Y_DISTANCE_TRANSLATE_REPLACE * movePercentage) / 100.0f;
                    break;
            }

        }
        else {
            // Recorded only here, before the stitch mode exists.
            mCurrentOverlappingDirection = mCurrentDirection;
            switch(mCurrentDirection) {
                case PANORAMA_DIRECTION_LEFT_RIGHT:
                    mViewfinderDx =
                            -(X_DISTANCE_TRANSLATE_REPLACE * movePercentage) / 100.0f;
                    mViewfinderDy = 0;
                    break;
                case PANORAMA_DIRECTION_RIGHT_LEFT:
                    mViewfinderDx =
                            (X_DISTANCE_TRANSLATE_REPLACE * movePercentage) / 100.0f;
                    mViewfinderDy = 0;
                    break;
                case PANORAMA_DIRECTION_TOP_BOTTOM:
                    mViewfinderDx = 0;
                    mViewfinderDy =
                            (Y_DISTANCE_TRANSLATE_REPLACE * movePercentage) / 100.0f;
                    break;
                case PANORAMA_DIRECTION_BOTTOM_TOP:
                    mViewfinderDx = 0;
                    mViewfinderDy =
                            -(Y_DISTANCE_TRANSLATE_REPLACE * movePercentage) / 100.0f;
                    break;
            }
        }
        // This will change the color of the full panoramic picture box to green.
        // That is, overlapping is satisfied now.
        if (matched == true && mViewfinderMatched == false) {
            // Once set, the flag stays true until the next picture or reset, even if later reports
            // are unmatched.
            mViewfinderMatched = true;
        }

		Log.d(TAG, "onViewfinderInfo...camDirection:"+mCurrentDirection+"...mNumShotTaken:"+mNumShotTaken+
				"..mViewfinderDx:"+mViewfinderDx+"..mViewfinderDy:"+mViewfinderDy);

        invalidate();
    }

    public void drawDirectionArrow(Canvas canvas, Bitmap pic, RectF tempRectF) {
        // Scales the whole bitmap into the given rect with the shared paint.
        canvas.drawBitmap(pic, null, tempRectF, mPaint);
    }

    /**
     * Draws one 55 pixel arrow at a spot derived from baseRect. For left-right and right-left the
     * arrow's top is half the box height plus 27.5; for top-bottom and bottom-top its left is half
     * the box width; both are measured from zero, not from the box's own corner. On the example
     * inner box (60,60)-(1220,660): right arrow at (1055,327.5), left at (115,327.5), down at
     * (580,600), up at (580,120). The bitmap is decoded again on each call, and an unknown
     * direction draws nothing.
     */
    private void drawDirectionBox(Canvas canvas, int direction, RectF baseRect, int mode) {
        RectF tempRect = new RectF(mInitialPosBox);
        switch(direction) {
            case PANORAMA_DIRECTION_LEFT_RIGHT:
                tempRect.set(mDirectionArrowBox);
                float tempX =  (baseRect.bottom - baseRect.top)/2 + INDICATOR_BOX_PADDING_LEFT/2;
                Log.d(TAG,"PANORAMA_DIRECTION_UP_DOWN..temp:"+tempX);
                tempRect.offsetTo(baseRect.right - (INDICATOR_BOX_PADDING_LEFT*3),tempX);

                mDirectionImage = BitmapFactory.decodeResource(getResources(),
                        getDirectionArrowId(PANORAMA_DIRECTION_LEFT_RIGHT, mode));
                drawDirectionArrow(canvas, mDirectionImage, tempRect);
                break;

            case PANORAMA_DIRECTION_RIGHT_LEFT:
                tempRect.set(mDirectionArrowBox);
                tempX =  (baseRect.bottom - baseRect.top)/2 + INDICATOR_BOX_PADDING_LEFT/2;
                tempRect.offsetTo(baseRect.left + INDICATOR_BOX_PADDING_LEFT,tempX);

                mDirectionImage = BitmapFactory.decodeResource(getResources(),
                        getDirectionArrowId(PANORAMA_DIRECTION_RIGHT_LEFT, mode));

                drawDirectionArrow(canvas, mDirectionImage, tempRect);
                break;

            case PANORAMA_DIRECTION_TOP_BOTTOM:
                tempRect.set(mDirectionArrowBox);
                tempX = (baseRect.right - baseRect.left)/2;
                tempRect.offsetTo(tempX,baseRect.bottom - INDICATOR_BOX_PADDING);
                mDirectionImage = BitmapFactory.decodeResource(getResources(),
                        getDirectionArrowId(PANORAMA_DIRECTION_TOP_BOTTOM, mode));
                drawDirectionArrow(canvas, mDirectionImage, tempRect);
                break;

            case PANORAMA_DIRECTION_BOTTOM_TOP:
                tempRect.set(mDirectionArrowBox);
                tempX = (baseRect.right - baseRect.left)/2;
                tempRect.offsetTo(tempX, baseRect.top + INDICATOR_BOX_PADDING);
                mDirectionImage = BitmapFactory.decodeResource(getResources(),
                        getDirectionArrowId(PANORAMA_DIRECTION_BOTTOM_TOP, mode));
                drawDirectionArrow(canvas, mDirectionImage, tempRect);
                break;
        }
    }

    /**
     * Draws the resting state. With no shot taken nothing is drawn. After one shot all four arrows
     * are drawn white and the reported direction is redrawn green, while the outer frame follows
     * the viewfinder shift, or is drawn green in place once matched. From the second shot the
     * frame and arrow follow the stitch mode, and nothing is drawn while that mode is still -1.
     */
    private void draw_Normal(Canvas canvas)
    {
        if (CameraGlobalType.cameraDebug) Log.d(TAG,"draw_Normal...current Direction:"+mCurrentDirection+"...mNumShotTaken:"+mNumShotTaken);

        RectF tempRect = new RectF(mInitialPosBox);

        if (mViewfinderMatched) {
            mPaint.setColor(Color.GREEN);
        }
        else {
            mPaint.setColor(Color.WHITE);
        }
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH_BOX);
        
        if(mNumShotTaken < 2 && mNumShotTaken > 0) {
            tempRect.set(mInitialPosBox);

            drawDirectionBox(canvas, PANORAMA_DIRECTION_LEFT_RIGHT, mInitialPosBox, INIT_DIRECTION );
            drawDirectionBox(canvas, PANORAMA_DIRECTION_RIGHT_LEFT, mInitialPosBox, INIT_DIRECTION);
            drawDirectionBox(canvas, PANORAMA_DIRECTION_BOTTOM_TOP, mInitialPosBox, INIT_DIRECTION);
            drawDirectionBox(canvas, PANORAMA_DIRECTION_TOP_BOTTOM, mInitialPosBox, INIT_DIRECTION);
            drawDirectionBox(canvas, mCurrentDirection, mInitialPosBox, CORRECT_DIRECTION);

            if (mViewfinderMatched == false) {
                tempRect.set(mFullPosBox);
                mPaint.setColor(Color.WHITE);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(4.0f);
                
                /* Translate the view by the viewfinder movement */
                tempRect.offset(mViewfinderDx, mViewfinderDy);
                canvas.drawRect(tempRect, mPaint);
            }
            else {
                tempRect.set(mFullPosBox);
                mPaint.setColor(Color.GREEN);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(4.0f);
                canvas.drawRect(tempRect, mPaint);
            }
        }
        else if (mNumShotTaken >= 2){
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(STROKE_WIDTH_BOX);

        	Log.d(TAG,"draw_Normal...mViewfinderDx:"+mViewfinderDx+"...mViewfinderDy:"+mViewfinderDy+
        			"...mCurrentDirection:"+mCurrentDirection);
            
            // Left-right and bottom-top shift the full-size rect, right-left and top-bottom shift
            // the outer frame. In both, the arrow for the reported direction is green when it
            // equals the stitch mode and red otherwise; a matched viewfinder shows the outer frame
            // green in place with the stitch-mode arrow green.
            switch(mCurrStitchMode) {
                case PANORAMA_DIRECTION_LEFT_RIGHT:
                case PANORAMA_DIRECTION_BOTTOM_TOP:
                    if (mViewfinderMatched == false) {
                        mPaint.setColor(Color.WHITE);
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setStrokeWidth(4.0f);
                        tempRect.set(mFullSizeRect);
                        
                        /* Translate the view by the viewfinder movement */
                        tempRect.offset(mViewfinderDx, mViewfinderDy);
                        canvas.drawRect(tempRect,mPaint);

                        if(mCurrentDirection == mCurrStitchMode) {
                            drawDirectionBox(canvas, mCurrentDirection, mInitialPosBox, CORRECT_DIRECTION);
                        }
                        else {
                            drawDirectionBox(canvas, mCurrentDirection, mInitialPosBox, WRONG_DIRECTION);
                        }
                    }
                    else {
                        tempRect.set(mFullPosBox);
                        mPaint.setColor(Color.GREEN);
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setStrokeWidth(4.0f);
                        canvas.drawRect(tempRect,mPaint);
                        drawDirectionBox(canvas, mCurrStitchMode, mInitialPosBox, CORRECT_DIRECTION);
                    }
                    break;

                case PANORAMA_DIRECTION_RIGHT_LEFT:
                case PANORAMA_DIRECTION_TOP_BOTTOM:
                    if (mViewfinderMatched == false) {
                        mPaint.setColor(Color.WHITE);
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setStrokeWidth(4.0f);
                        tempRect.set(mFullPosBox);
                    
                        /* Translate the view by the viewfinder movement */
                        tempRect.offset(mViewfinderDx, mViewfinderDy);
                        canvas.drawRect(tempRect,mPaint);

                        if(mCurrentDirection == mCurrStitchMode) {
                            drawDirectionBox(canvas, mCurrentDirection, mInitialPosBox, CORRECT_DIRECTION);
                        }
                        else {
                            drawDirectionBox(canvas, mCurrentDirection, mInitialPosBox, WRONG_DIRECTION);
                        }
                    }
                    else {
                        tempRect.set(mFullPosBox);
                        mPaint.setColor(Color.GREEN);
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setStrokeWidth(4.0f);
                        canvas.drawRect(tempRect,mPaint);
                        drawDirectionBox(canvas, mCurrStitchMode, mInitialPosBox, CORRECT_DIRECTION);
                    }
                    break;
            }
        }

        if (CameraGlobalType.cameraDebug) Log.d(TAG, "draw_Normal return");
    }

    /**
     * Puts mCurrTick one past the total that onDraw computes for the same shot count, e.g. 1+0+2 =
     * 3 against 2, so the next draws go to draw_Normal; mTotalTick is zeroed, but onDraw
     * recomputes it before comparing.
     */
    public void endAnimation() {
    	if(mNumShotTaken > 1) {
    		mCurrTick = mScaleDuration + mTranslateDuration + 2;
    	}
    	else {
    		mCurrTick = mScaleDuration + 2;
    	}
        mTotalTick = 0;
    }

    public RectF getTouchAreaStitchModeDialog() {

        // Returns a copy of the inner box, so callers may change it without moving the box.
        RectF touchRect = new RectF(mInitialPosBox);
        return touchRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (CameraGlobalType.cameraDebug) Log.d(TAG, "onDraw...mTotalTick:"+mTotalTick+"...mCurrTick:"+mCurrTick);
        // Nothing, not even the text, is drawn while hidden or after finishCurrentSession.
        if (getVisibility() != View.VISIBLE ) {
            return;
        }

        if (mCurrentSessionFinished == true) {
            return;
        }

        /* Draw the text that tells the direction */
        mPaint.setColor(COLOR_TEXT);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(0);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextSize(TEXT_SIZE);
        canvas.drawText(mText, mTextCenterPosX, mTextCenterPosY, mPaint);

        // Start a round of animation. So calculate, the total tick here.
        if(mNumShotTaken >= 2) {
        	mTotalTick = mScaleDuration + mTranslateDuration + 1;
        }
        else {
        	mTotalTick = mScaleDuration + 1;
        }

        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH_BOX);

        // Trace after a new picture: tick 0 is not past 2, so it becomes 1; 1 is within the scale
        // duration, so endAnimation sets it to 3, message 100 is sent, the shifts are cleared and
        // a redraw is requested. That redraw finds 3 past 2 and calls draw_Normal, so the
        // animation frame itself draws only the text.
        if(mCurrTick > mTotalTick) {
            if (CameraGlobalType.cameraDebug) Log.d(TAG, "onDraw-->calling draw_Normal");
            draw_Normal(canvas);
        }
        else {
            mCurrTick++;

            /* End the animation and notify the handler */
            if(mCurrTick <= mScaleDuration) {
                if (CameraGlobalType.cameraDebug) Log.d(TAG, "onDraw-->mCurrTick == mTotalTick");
                endAnimation();

                // Animation ended, viewfinder indicator can be updated
                mHandler.sendEmptyMessage(100);

                mViewfinderDy = 0;
                mViewfinderDx = 0;
                mViewfinderDyLastTime = 0;
                mViewfinderDxLastTime = 0;
                invalidate();
            }
        }
    }
}
