/*
 * Animates a bitmap shrinking from a centred start rectangle to a target rectangle over six
 * redraws, then notifies a Handler. onSizeChanged records the view size, setScreenSize centres the
 * start rectangle in it, and toRect takes per-step deltas from that start rectangle, so toRect
 * must follow setScreenSize. init sets the bitmap and handler, resets the step count and triggers
 * the first draw. Each onDraw draws the current rectangle, then moves one step and redraws until
 * the last step.
 */
package com.motorola.Camera.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.motorola.Camera.CameraGlobalType;

public class ThumbnailAnimationView extends View
{

    public static final String TAG = "ThumbnailAnimation";
    private Paint mPaint = new Paint();

    private RectF mFullSizeRect = new RectF( 0, 0, 10, 10 );

    private RectF mFinalRect = new RectF( 20, 20, 60, 60 );

    /**
     * Per-step change of each edge, set by toRect and subtracted in newRectSize.
     */
    private float mLeftDelta;
    private float mRightDelta;
    private float mTopDelta;
    private float mBottomDelta;

    /**
     * Declared float so the deltas in toRect are divided without integer truncation.
     */
    private static final float NO_OF_STEPS = 6;
    private int mCurrentStep = 0;
    private Handler mHandler;
    
    private Bitmap mBitmap;
    
    private int mDisplayWidth;
    private int mDisplayHeight;

    public ThumbnailAnimationView( Context context )
    {
        super( context );
    }

    public ThumbnailAnimationView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public ThumbnailAnimationView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    public void newRectSize()
    {
        // Subtracting the delta moves each edge toward the target. After six steps the rectangle
        // reaches the target, up to float rounding.
        float left = mFullSizeRect.left - mLeftDelta;
        float right = mFullSizeRect.right - mRightDelta;
        float top = mFullSizeRect.top - mTopDelta;
        float bottom = mFullSizeRect.bottom - mBottomDelta;
        mFullSizeRect.set( left, top, right, bottom );
        mCurrentStep++;
    }

    @Override
    protected void onFinishInflate()
    {
        if ( CameraGlobalType.cameraDebug )
        {
            Log.d( TAG, " onFinishInflate() ENTER" );
        }
        
        if ( mPaint != null )
        {
            mPaint.setFilterBitmap( true );
            mPaint.setDither( true );
        }
        // Without this a plain View skips onDraw, so the animation would never draw.
        setWillNotDraw( false );
        if ( CameraGlobalType.cameraDebug )
        {
            Log.d( TAG, " onFinishInflate() EXIT" );
        }
        super.onFinishInflate();
    }

    public void init( Bitmap bitmap, Handler handler )
    {
        if ( CameraGlobalType.cameraDebug )
        {
            Log.d( TAG, "Thumbnail Animation init() +" );
        }

        mBitmap = bitmap;
        mCurrentStep = 0;
        mHandler = handler;
        if ( CameraGlobalType.cameraDebug )
        {
            Log.d( TAG, "Thumbnail Animation init() -" );
        }
        invalidate();
    }
    
    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        mDisplayWidth = w;
        mDisplayHeight = h;
        if ( CameraGlobalType.cameraDebug )
        {
            Log.d( TAG, "Display Width: " + mDisplayWidth + " Display Height" + mDisplayHeight );
        }
        
    }
    
    public void setScreenSize( int w, int h )
    {
        if ( CameraGlobalType.cameraDebug )
        {
            Log.d( TAG, "setScreenSize w, h : " + w + "," + h );
        }
        // Integer division centres the rectangle: a 480x800 view with w=480 and h=640 gives
        // 0,80,480,720.
        mFullSizeRect.set( (mDisplayWidth - w) / 2,
                (mDisplayHeight - h) / 2,
                (mDisplayWidth - w) / 2 + w, 
                (mDisplayHeight - h) / 2 + h );
    }

    public void toRect( int left, int top, int right, int bottom )
    {
        mFinalRect.set( left, top, right, bottom );
        // Example: a start left of 0 and a target of 300 give a delta of -50, so each step moves
        // left by 50.
        mLeftDelta = ( mFullSizeRect.left - left ) / NO_OF_STEPS;
        mRightDelta = ( mFullSizeRect.right - right ) / NO_OF_STEPS;
        mTopDelta = ( mFullSizeRect.top - top ) / NO_OF_STEPS;
        mBottomDelta = ( mFullSizeRect.bottom - bottom ) / NO_OF_STEPS;
    }

    @Override
    public void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
        Log.d( TAG, "Canvas Drawing" );
        // A hidden view neither advances the animation nor sends the message.
        if (View.VISIBLE == getVisibility())
        {    
            if( !mBitmap.isRecycled() )
            {
                canvas.drawBitmap( mBitmap, null, mFullSizeRect, mPaint );
            }
            // Steps 0 to 5 each draw and advance, so there are seven draws in all and the last one
            // is at the target. The message is sent on that seventh draw.
            if ( mCurrentStep < NO_OF_STEPS )
            {
                newRectSize();
                invalidate();
            }
            else
            {
                // animation finished: tell the handler to hide the thumbnail animation
                mHandler.sendEmptyMessage( 75 );
            }
        }
    }
}
