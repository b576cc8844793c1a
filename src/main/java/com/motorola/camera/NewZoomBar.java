/*
 * Draws a vertical zoom slider and turns touches on it into zoom progress values for a callback.
 * The constructor scales its dp constants by screen density. setVerticalLimits must then supply
 * the vertical band, from which the bar takes 60% of the height, and onLayout and onMeasure place
 * and size the view inside that band. mFinalPosition holds the handle's y position and is shared
 * by drawing, touch handling and setProgress.
 */
package com.motorola.Camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.Control.OnScreenController;

public class NewZoomBar extends View{

    String TAG = "NewZoomBar";

    /**
     * VIEW_LEFT, VIEW_WIDTH, ZOOM_BAR_WIDTH, USER_TOLERANCE and BOTTOM_TOLERANCE are in dp and
     * scaled in the constructor; the fill, handle and offset constants are used as raw pixels.
     */
    final float VIEW_LEFT =1.0f;
    final float VIEW_WIDTH =75.0f;
    final float ZOOM_BAR_WIDTH = 18.0f;
    /**
     * Handle travel stops this far from each end of the bar; the literal 15 in the touch and
     * progress code is the same margin.
     */
    final int VERT_FILL_OFFSET = 15;
    final int SIDE_FILL_OFFSET = 2;
    final int HANDLE_OFFSET = 2;
    final float ZOOM_BAR_TOP= 0.0f;
    final float USER_TOLERANCE = 50;
    final int HANDLE_SIZE_OFFSET = 10;
    final int BOTTOM_TOLERANCE = 20;
    /**
     * Share of the available vertical band used as the bar length.
     */
    final double BAR_FRACTION =0.6;

    Context mContext;
    private CommonCamSetting mCamSetting;
    private Bitmap mEmptyZoomBar;
    private Bitmap mZoomBarHandle;
    private float mScale;

    /** The slider left position. */
    private float mSliderLeft=24;
    private float mSliderRight;
    private float mSliderLength;
    private float mSliderTop=0;
    private float mSliderBottom;
    private float mViewWidth;
    private DialogCallbackInterface mCallback;
    private float mLeftPosition;
    private OnScreenController mController;
    private boolean mInit;
    /**
     * Y of the handle centre within the view; touches keep it between mSliderTop + 15 and
     * mSliderBottom - 15.
     */
    private float mFinalPosition;
    private float mUserTolerance ;
    private float mBottomTolerance;
    private int mAvailableTop;
    private int mAvailableBottom;
    private  int mAvailableLength;
    private int mZoomBarLength;



        /**
         * Scales the dp layout values by density: at density 1.5 the bar spans x 36 to 63 and the
         * view is 112.5 px wide.
         */
        public NewZoomBar(Context context, AttributeSet attrs){
            super(context,attrs);
            mContext=context;
         mCamSetting=CommonCamSetting.getInstance(mContext);

            // Get initial scale from display density
            mScale = context.getResources().getDisplayMetrics().density;
            Log.v(TAG,"mScale:"+mScale);

            // Scale the positions
            mSliderLeft *= mScale;
            mSliderRight = mSliderLeft + ZOOM_BAR_WIDTH * mScale;
            mLeftPosition = VIEW_LEFT * mScale;
            mViewWidth = VIEW_WIDTH * mScale;
            mBottomTolerance = BOTTOM_TOLERANCE * mScale;
            mUserTolerance = USER_TOLERANCE * mScale;

        }

        /**
         * Leaves the layout values unscaled and the settings object unset; only the attribute
         * constructor prepares them.
         */
        public NewZoomBar(Context context) {
            super(context);

            mContext = context;
        }
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Re-layout at the expected position when the left edge differs
            if (left != (int)mLeftPosition) {
                // The layout() call below re-enters onLayout with left equal to mLeftPosition, so
                // the correction runs once. The bar is centred in the band: a band from 100 to 600
                // gives a 300 px bar starting at 100 + (500 - 300) / 2 = 200, and the view extends
                // BOTTOM_TOLERANCE past the bar's bottom.
                int s = (int)mLeftPosition;
                int e = (int)(s + mViewWidth + 1);
                int availableLength = mAvailableLength;
                int barLength = mZoomBarLength;
                int emptyTop = mAvailableTop + (availableLength - barLength)/2;
                int emptyBottom = emptyTop + barLength + (int)mBottomTolerance;
                layout(s, emptyTop, e, emptyBottom);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int intrinsicWidth = 0;
            int intrinsicHeight = 0;
            // First, deal with width
            intrinsicWidth = ((int)(mViewWidth + 1));

            intrinsicHeight = (mZoomBarLength + 1);

            int width;
            int height;



                // A width that differs from the intrinsic one triggers a nested measure with exact
                // specs; the height always follows the bar length from setVerticalLimits and
                // ignores the parent's height spec.
                if (widthSize != ((int)(mViewWidth + 1))) {

                    int measureWidth = MeasureSpec.makeMeasureSpec(intrinsicWidth, MeasureSpec.EXACTLY);
                    int measureHeight = MeasureSpec.makeMeasureSpec(intrinsicHeight, MeasureSpec.EXACTLY);
                    measure(measureWidth, measureHeight);
                }
                width = intrinsicWidth;


            height = intrinsicHeight;

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onDraw(Canvas canvas){

                 Paint myPaint=new Paint();
                 myPaint.setStrokeWidth(3.0f);
                 myPaint.setColor(0xff5bcde4);

        // mSliderBottom is first set here, so touch handling and setProgress see a bottom of zero
        // until the first draw.
        mSliderBottom = mSliderTop + mZoomBarLength;
        // The bitmaps are decoded once and kept; if either decode runs out of memory, nothing is
        // drawn and the decode is tried again on the next draw.
        if(mEmptyZoomBar==null){
         try{
              mEmptyZoomBar =BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zoom_indicator_port);
                 } catch (OutOfMemoryError e) {
                    mEmptyZoomBar = null;
                   e.printStackTrace();
                }
         }
        if(mZoomBarHandle==null){
            try{
                mZoomBarHandle  =BitmapFactory.decodeResource(mContext.getResources(), R.drawable.seek_thumb_normal);
                     } catch (OutOfMemoryError e) {
                        mZoomBarHandle = null;
                       e.printStackTrace();
                    }
         }
         if(mZoomBarHandle!=null && mEmptyZoomBar!=null){
         RectF destRect=new RectF(mSliderLeft,mSliderTop,mSliderRight,
mSliderTop+mZoomBarLength);
         canvas.drawBitmap(mEmptyZoomBar, null, destRect, null);

        // The fill runs from the handle down to the bar's bottom, so a higher handle shows more
        // fill.
        RectF topRect=new RectF(mSliderLeft+SIDE_FILL_OFFSET,mFinalPosition,
                                mSliderRight-SIDE_FILL_OFFSET, mSliderBottom-SIDE_FILL_OFFSET);
        canvas.drawRect(topRect, myPaint);

        // The handle bitmap is stretched over a box from 25 px above to 27 px below
        // mFinalPosition, and it is wider than the bar by VERT_FILL_OFFSET on each side.
        RectF handleRect=new RectF(mSliderLeft-VERT_FILL_OFFSET,
                                   mFinalPosition-VERT_FILL_OFFSET-HANDLE_SIZE_OFFSET,
                                   mSliderRight+VERT_FILL_OFFSET,
                                   mFinalPosition+VERT_FILL_OFFSET+HANDLE_SIZE_OFFSET+HANDLE_OFFSET);
        canvas.drawBitmap(mZoomBarHandle, null, handleRect, null);

        Log.v(TAG, "mSliderLeft:" +mSliderLeft + "  mSliderRight:" + mSliderRight);
        super.onDraw(canvas);
      }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Log.v(TAG, "ontouch:"+getVisibility());
            // setController must have been called first; touches are consumed but ignored while
            // the view is hidden or a recording stop is in progress.
            if ((getVisibility() == View.VISIBLE)&&!(mController.getRecordStopInProgress())){

                final int action = event.getAction();

                float tempY = event.getY();
                float tempX=event.getX();
                // Accepts touches from the view's left edge to USER_TOLERANCE past the bar's right
                // edge, and strictly between the bar's top and bottom.
                if((tempX<mSliderRight+mUserTolerance)&&(tempX>0)) {
                if( tempY < mSliderBottom && tempY > mSliderTop ) {
                    if (CameraGlobalType.ZOOM_MAX_VALUE != 0){
                        // Progress is linear in the distance above the lower stop: with a 300 px
                        // bar (slider length 270) and a maximum of 10, a touch at y 150 gives (300
                        // - 150 - 15) * 10 / 270 = 5. It uses the raw y from before the clamp
                        // below, so near the ends it follows the touch rather than the clamped
                        // handle.
                        int progress=(int)((mSliderBottom-tempY-15)*CameraGlobalType.ZOOM_MAX_VALUE/mSliderLength);

                        // setCallbackInterface must have been called before the first touch inside
                        // the bar.
                        mCallback.notifyZoomProgress(progress,action);

                    }
                    mFinalPosition=tempY;
                    if(mFinalPosition>=(mSliderBottom-15)){
                        mFinalPosition=(mSliderBottom-15);
                    }
                    if(mFinalPosition<=(mSliderTop+15)){
                        mFinalPosition=(mSliderTop+15);
                    }
                    invalidate();
                }
            }

            }
            // Returns true in every case, so the view keeps receiving the rest of each gesture.
            return true;
        }

        public void setCallbackInterface(DialogCallbackInterface callback) {
            this.mCallback = callback;
        }

        public void setController(OnScreenController controller){
            mController= controller;
        }

        /**
         * Must be called before layout and drawing, because bar length, slider length and the
         * centring in onLayout all come from here. A 500 px band gives a 300 px bar and a 270 px
         * slider length.
         */
        public void setVerticalLimits(int top, int bottom) {

            mAvailableTop = top;
            mAvailableBottom = bottom;
            mAvailableLength = bottom - top;
            mZoomBarLength = (int)(mAvailableLength * (BAR_FRACTION));
            mSliderLength = mZoomBarLength - (VERT_FILL_OFFSET*2);

        // Only the first call places the handle, at the lower stop mSliderTop + 15 + slider
        // length; later calls keep the current position.
        if(!mInit){
            mFinalPosition=mSliderTop+mSliderLength+15;
            mInit = true;
            

        }
         }

     /**
      * Steps the handle by one zoom unit of slider length: 0 moves it down, 1 moves it up, -1
      * returns it to the lower stop, and other values only redraw. With a 270 px slider and a
      * maximum of 10, each step is 27 px.
      */
     public void setProgress(int pValue) {
            float factor = mSliderLength / CameraGlobalType.ZOOM_MAX_VALUE;
          if (pValue == 0) {
              if (mFinalPosition<(mSliderBottom-15)){
                  mFinalPosition=mFinalPosition+factor;
               }
         } else if (pValue == 1) {
             if(mFinalPosition>(mSliderTop+15)){
             mFinalPosition=mFinalPosition-factor;
             }
         } else if (pValue == -1) {
             mFinalPosition=mSliderTop+mSliderLength+15;

         }
          invalidate();

            }

}
