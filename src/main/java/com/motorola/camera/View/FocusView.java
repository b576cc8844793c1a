/*
 * Draws a focus indicator bitmap at a movable rectangle (the area) inside a bounding rectangle
 * (the region), and turns that area into integer coordinates for getFocusAreaForHal.
 * setFocusRegion stores the region and copies the indicator's intrinsic size into the shared
 * CommonCamSetting singleton. resetFocusArea and getFocusAreaForHal then read that size back from
 * the singleton. setFocusArea moves the area only inside the region, and updateFocusArea records
 * the focus flags and asks for a redraw only when something changed. initFocusView must load the
 * four bitmaps first, because onDraw draws nothing while any of them is null.
 */
package com.motorola.Camera.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.CameraGlobalType;
import com.motorola.Camera.R;

public class FocusView extends View
{
    public static final String TAG = "FocusView";

    /**
     * Focus state flags, written only by updateFocusArea and read by onDraw to pick the bitmap.
     */
    protected boolean mFocused = false;

    boolean mSelected = false;

    protected boolean mFocusFail = false;

    /**
     * Current indicator rectangle in view coordinates; onDraw draws the chosen bitmap with its
     * top-left corner here.
     */
    protected RectF mFocusArea = new RectF( 0, 0, 0, 0 );

    /**
     * Bounds for the area: setFocusArea rejects any rectangle not fully inside it, and
     * resetFocusArea centres the area within it.
     */
    protected RectF mFocusRegion = new RectF( 0, 0, 0, 0 );

    /**
     * Area position at the last accepted redraw, compared against mFocusArea by updateFocusArea's
     * 3 px threshold.
     */
    protected float mLastLeft = 0;

    protected float mLastTop = 0;

    protected Bitmap mFocusedImage = null;

    protected Bitmap mFocusFailImage = null;

    protected Bitmap mNonFocusedImage = null;

    protected Bitmap mSelectedFocusImage = null;

    protected Paint mPaint = new Paint();

    /**
     * Chooses the scaling branch in getFocusAreaForHal; starts true and is changed only by
     * setFocusRegion based on the region's bottom edge.
     */
    protected boolean campabilityChecked = true;

    protected boolean mInitialized = false;

    /**
     * Size of the normal indicator drawable, read once in each constructor and published to
     * CommonCamSetting by setFocusRegion.
     */
    protected int mIntrinsicHeight;

    protected int mIntrinsicWeight;

    private Context mContext;

    public FocusView( Context context )
    {
        super( context );
        mContext = context;
        // The size comes from the same drawable that initFocusView later decodes as the
        // non-focused bitmap.
        Drawable d = getResources().getDrawable( R.drawable.ic_focus_indicator_normal );
        mIntrinsicHeight = d.getIntrinsicHeight();
        mIntrinsicWeight = d.getIntrinsicWidth();
    }

    public FocusView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        mContext = context;
        Drawable d = getResources().getDrawable( R.drawable.ic_focus_indicator_normal );
        mIntrinsicHeight = d.getIntrinsicHeight();
        mIntrinsicWeight = d.getIntrinsicWidth();
    }

    public FocusView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        mContext = context;
        Drawable d = getResources().getDrawable( R.drawable.ic_focus_indicator_normal );
        mIntrinsicHeight = d.getIntrinsicHeight();
        mIntrinsicWeight = d.getIntrinsicWidth();

    }

    /*
     * This method set the focus region we moved the focus area
     * within this region
     */
    public void setFocusRegion( RectF focusRect )
    {
        // Keeps the caller's RectF object rather than a copy, so later changes to that object move
        // the region too.
        mFocusRegion = focusRect;
        CommonCamSetting commonCS = CommonCamSetting.getInstance( mContext );
        if ( CameraGlobalType.cameraDebug )
        {
            Log.d( TAG, "setFocusRegion FocusView width = " + mIntrinsicWeight + " height = " + mIntrinsicHeight );
        }
        // Locking the singleton lets getFocusAreaForHal and resetFocusArea, which lock it as well,
        // read width and height as a matching pair.
        synchronized ( commonCS )
        {
            commonCS.setFocusViewWidth( mIntrinsicWeight );
            commonCS.setFocusViewHeight( mIntrinsicHeight );  
        }

        // A bottom within 5 of 480 (say 478) turns scaling off, and one within 5 of 320 turns it
        // on. Any other bottom leaves the previous value in place.
        if ( Math.abs( mFocusRegion.bottom - 480 ) < 5 )
        {
            campabilityChecked = false;
        }
        else if ( Math.abs( mFocusRegion.bottom - 320 ) < 5 )
        {
            campabilityChecked = true;
        }

    }

    public RectF getFocusRegion()
    {
        // Returns a copy so callers cannot change the stored region.
        return new RectF( mFocusRegion );
    }

    /*
     * This method set the focus area within focus region
     */
    public void setFocusArea( RectF focusRect )
    {
        // contains needs the whole rectangle inside the region; otherwise the call is silently
        // ignored and the old area stays.
        if ( mFocusRegion.contains( focusRect ) )
        {
            mFocusArea = focusRect;
        }
    }

    public RectF getFocusArea()
    {
        return new RectF( mFocusArea );
    }

    public Rect getFocusAreaForHal()
    {
        // Offsets are relative to the region's origin, not the view's.
        float leftPos = mFocusArea.left - mFocusRegion.left;
        float topPos = mFocusArea.top - mFocusRegion.top;
        float width;
        float height;

        // The size comes from the shared settings rather than from mFocusArea, so it matches what
        // resetFocusArea used.
        CommonCamSetting commonCS = CommonCamSetting.getInstance( mContext );
        synchronized ( commonCS )
        {
            width = commonCS.getFocusViewWidth();
            height = commonCS.getFocusViewHeight();
        }

        // Example: with region 0,0,533,320 the ratio is 1.67, within 0.1 of 1.7. An area at
        // 266,160 gives top 160/320*480 = 240 and left 266/533*848 ≈ 423.2. A 60 px indicator
        // grows to 90, which rounds to 423,240,513,330.
        if ( campabilityChecked )
        {
            topPos = topPos / mFocusRegion.height() * 480;

            if ( Math.abs( mFocusRegion.width() / mFocusRegion.height() - 1.7 ) < 0.1 )
            {
                leftPos = leftPos / mFocusRegion.width() * 848;
            }
            else
            {
                leftPos = leftPos / mFocusRegion.width() * 640;
            }
            RectF tempRegionF = new RectF( leftPos, topPos, leftPos + width * 1.5f, topPos + height * 1.5f );
            Rect tempRegion = new Rect();
            // round sets each edge to the nearest integer.
            tempRegionF.round( tempRegion );
            if ( CameraGlobalType.cameraDebug )
            {
                Log.d( TAG, "getFocusAreaForHal, left = " + tempRegion.left + " top = " + tempRegion.top + " right = "
                        + tempRegion.right + " bottom = " + tempRegion.bottom );
            }
            return tempRegion;
        }
        else
        {
            // Unscaled branch: the offsets are used as they are, and the size is not enlarged.
            RectF tempRegionF = new RectF( leftPos, topPos, leftPos + width, topPos + height );
            Rect tempRegion = new Rect();
            tempRegionF.round( tempRegion );
            if ( CameraGlobalType.cameraDebug )
            {
                Log.d( TAG, "getFocusAreaForHal, left = " + tempRegion.left + " top = " + tempRegion.top + " right = "
                        + tempRegion.right + " bottom = " + tempRegion.bottom );
            }
            return tempRegion;
        }

    }

    public boolean updateFocusArea( boolean focused, boolean selected, boolean focusfail )
    {

        if ( CameraGlobalType.cameraDebug )
        {
            Log.v( TAG, "updateFocusArea mLastLeft: " + mLastLeft + " mLastTop: " + mLastTop + " mFocusArea.left: "
                    + mFocusArea.left + " mFocusArea.top: " + mFocusArea.top + " mFocused: " + mFocused + " focused: "
                    + focused + " mSelected: " + mSelected + " selected: " + selected + " mFocusFail: " + mFocusFail
                    + " focusfail: " + focusfail );
        }

        boolean result;
        // Small moves do not update mLastLeft and mLastTop, so 2 px drifts add up until the total
        // passes 3 px. Then the redraw happens and the method returns true.
        if ( Math.abs( mLastLeft - mFocusArea.left ) > 3 || Math.abs( mLastTop - mFocusArea.top ) > 3
                || mFocused != focused || mSelected != selected || mFocusFail != focusfail )
        {

            mLastLeft = mFocusArea.left;
            mLastTop = mFocusArea.top;
            mFocused = focused;
            mSelected = selected;
            mFocusFail = focusfail;

            invalidate();
            result = true;
        }
        else
        {
            result = false;
        }
        return result;
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {

        final int width = MeasureSpec.getSize( widthMeasureSpec );
        final int height = MeasureSpec.getSize( heightMeasureSpec );

        if ( CameraGlobalType.cameraDebug )
        {
            Log.d( TAG, "onMeasure width = " + width + " height = " + height );
        }

        // Only logs; the sizing itself is left to View.
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }

    public void resetFocusArea()
    {
        CommonCamSetting commonCS = CommonCamSetting.getInstance( mContext );
        synchronized ( commonCS )
        {
            // Centres the shared size in the region. For a region 0..480 wide and width 60, left
            // is (480+0-60)/2 = 210 and right is 270. This edits mFocusArea in place, which also
            // changes any object passed earlier to setFocusArea.
            mFocusArea.left = (mFocusRegion.right + mFocusRegion.left - commonCS.getFocusViewWidth()) / 2;
            mFocusArea.top = (mFocusRegion.bottom + mFocusRegion.top - commonCS.getFocusViewHeight()) / 2;

            mFocusArea.right = mFocusArea.left + commonCS.getFocusViewWidth();
            mFocusArea.bottom = mFocusArea.top + commonCS.getFocusViewHeight();
        }

        if ( CameraGlobalType.cameraDebug )
        {
            Log.d( TAG, "resetFocusArea: left = " + mFocusArea.left + " top = " + mFocusArea.top + " right = "
                    + mFocusArea.right + "bottom = " + mFocusArea.bottom );
        }

    }

    public boolean initFocusView()
    {
        // No downsampling, with dithering, for all four decodes.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        opts.inDither = true;

        if ( mPaint != null )
        {
            mPaint.setFilterBitmap( true );
            mPaint.setDither( true );
            mPaint.setAlpha( 255 );
        }
        // Each bitmap is decoded only if it is still null, so repeated calls load only what is
        // missing.
        if ( mFocusedImage == null )
        {
            mFocusedImage = BitmapFactory.decodeResource( this.getResources(), R.drawable.ic_focus_indicator_active,
                    opts );
        }
        if ( mFocusFailImage == null )
        {
            mFocusFailImage = BitmapFactory.decodeResource( this.getResources(), R.drawable.ic_focus_indicator_red,
                    opts );
        }
        if ( mNonFocusedImage == null )
        {
            mNonFocusedImage = BitmapFactory.decodeResource( this.getResources(), R.drawable.ic_focus_indicator_normal,
                    opts );
        }
        if ( mSelectedFocusImage == null )
        {
            mSelectedFocusImage = BitmapFactory.decodeResource( this.getResources(),
                    R.drawable.ic_focus_indicator_pressed, opts );
        }

        // Set even if a decode returned null: isInitialized reports that this ran, and the return
        // value reports whether every bitmap loaded.
        mInitialized = true;

        if ( CameraGlobalType.cameraDebug )
        {
            Log.d( TAG, "in initFocusView, mFocusedImage = " + mFocusedImage );
            Log.d( TAG, "in initFocusView, mFocusFailImage = " + mFocusFailImage );
            Log.d( TAG, "in initFocusView, mNonFocusedImage = " + mNonFocusedImage );
            Log.d( TAG, "in initFocusView, mFocusedImage.width = " + mFocusedImage.getWidth()
                    + "mFocusedImage.height = " + mFocusedImage.getHeight() + "hasAlpha = "
                    + mFocusedImage.hasAlpha() + " getConfig = " + mFocusedImage.getConfig() );
            Log.d( TAG, "in initFocusView, mNonFocusedImage.width = " + mNonFocusedImage.getWidth()
                    + "mNonFocusedImage.height = " + mNonFocusedImage.getHeight() + "hasAlpha = "
                    + mNonFocusedImage.hasAlpha() + " getConfig = " + mNonFocusedImage.getConfig() );

            Log.d( TAG, "in initFocusView, mSelectedFocusImage.width = " + mSelectedFocusImage.getWidth()
                    + "mSelectedFocusImage.height = " + mSelectedFocusImage.getHeight() + "hasAlpha = "
                    + mSelectedFocusImage.hasAlpha() + " getConfig = " + mSelectedFocusImage.getConfig() );
        }

        return (mPaint != null && mFocusedImage != null && mFocusFailImage != null && mNonFocusedImage != null && mSelectedFocusImage != null);
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        if ( (mFocusedImage != null) && (mFocusFailImage != null) && (mNonFocusedImage != null)
                && (mSelectedFocusImage != null) )
        {
            // Priority order: focused over selected over failed over normal.
            if ( mFocused )
            {
                canvas.drawBitmap( mFocusedImage, mFocusArea.left, mFocusArea.top, mPaint );
            }
            else if ( mSelected )
            {
                canvas.drawBitmap( mSelectedFocusImage, mFocusArea.left, mFocusArea.top, mPaint );
            }
            else if ( mFocusFail )
            {
                // Shifts by half the size difference between the fail and normal bitmaps so
                // both share one centre. For 80 against 60 px, it moves 10 px up and left.
                canvas.drawBitmap(
                        mFocusFailImage,
                        mFocusArea.left - (mFocusFailImage.getWidth() - mNonFocusedImage.getWidth()) / 2,
                        mFocusArea.top - (mFocusFailImage.getHeight() - mNonFocusedImage.getHeight()) / 2, mPaint );
            }
            else
            {
                // Normal indicator at the area's top-left, the same anchor the fail bitmap is
                // centred against.
                canvas.drawBitmap( mNonFocusedImage, mFocusArea.left, mFocusArea.top, mPaint );
            }
        }
        super.onDraw( canvas );
    }

    public boolean isInitialized()
    {
        return mInitialized;
    }

}
