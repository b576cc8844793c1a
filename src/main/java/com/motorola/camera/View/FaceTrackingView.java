/*
 * A transparent overlay that draws bracket drawables over detected face rectangles and lets a
 * touch pick one face. setFocusAreas takes the caller's list and shifts its rectangles by the
 * offset from setOffset, so setOffset must come first. updateFocusAreas records the autofocus
 * result and triggers the redraw, while setFocusAreas and clearFocusAreas do not invalidate.
 * onTouchEvent sets or clears the selected face, and onDraw gives it the selected brackets and
 * every other face the normal or half-press ones.
 */
package com.motorola.Camera.View;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.Camera.CameraGlobalType;
import com.motorola.Camera.R;

import java.util.ArrayList;

/*
 *  Draws face brackets around the detected faces; the touched face gets the selected brackets.
 */
public class FaceTrackingView extends View
{
    private static final String TAG = "FaceTrackingView";

    /**
     * Mirrors the list size; zero makes onDraw clear the view instead of drawing.
     */
    int mFocusNum = 0;

    boolean mFocused = false;

    private ArrayList<Rect> mFocusAreas = new ArrayList<Rect>();

    private final Paint mPaint = new Paint();
    Resources res;
    /**
     * Swapped in onDraw for the normal or half-press brackets, depending on mFocused.
     */
    Drawable myImage;

    private int mOffsetLeft = 0;
    private int mOffsetTop = 0;

    private static final float FOCUS_LINE_WIDTH = 4.0f;
    private static final int FOCUS_SEGMENT_LENGTH = 20;

    private Drawable mTouchedFace;

    /**
     * Null until the first touch or clear, and an empty Rect after clearFocusAreas; both mean no
     * face is selected.
     */
    private Rect mFocusedFace;
    
    public FaceTrackingView(Context context)
    {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);

        res = context.getResources();
        myImage = res.getDrawable(R.drawable.ic_face_brackets_half_press);
        mTouchedFace = res.getDrawable(R.drawable.ic_face_brackets_selected);
    }

    public FaceTrackingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);

        res = context.getResources();
        myImage = res.getDrawable(R.drawable.ic_face_brackets_half_press);
        mTouchedFace = res.getDrawable(R.drawable.ic_face_brackets_selected);
    }

    public FaceTrackingView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.TRANSPARENT);

        res = context.getResources();
        myImage = res.getDrawable(R.drawable.ic_face_brackets_half_press);
        mTouchedFace = res.getDrawable(R.drawable.ic_face_brackets_selected);
    }

    /**
     * The second argument is stored as the vertical offset.
     */
    public void setOffset(int left, int right)
    {
        mOffsetLeft = left;
        mOffsetTop = right;
    }

    public void setFocusAreas(ArrayList<Rect> focus)
    {
    	if(CameraGlobalType.cameraDebug)
    		Log.d(TAG, "setFocusAreas() - Enter");
    	
        // An empty list is ignored, so the previous faces stay on screen.
        if (focus.size() != 0)
        {
            // Set our focus areas
            mFocusNum = focus.size();

            Log.i(TAG, "found faces=" + mFocusNum);
            // Keeps the caller's list itself and shifts its Rects in place, so passing the same
            // list twice shifts it twice. Example: offset (40, 0) turns (10, 20, 110, 120) into
            // (50, 20, 150, 120).
            mFocusAreas = focus;

            for (Rect f : mFocusAreas)
            {
                f.left += mOffsetLeft;
                f.right += mOffsetLeft;
                f.top += mOffsetTop;
                f.bottom += mOffsetTop;
            }
        }
    }

    public void updateFocusAreas(boolean focused)
    {
        // Store the autofocus state and redraw
        mFocused = focused;

        Log.i(TAG, "updating focus area=" + mFocused + "num faces=" + mFocusNum);        
        this.invalidate();
    }

    public void clearFocusAreas()
    {
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "clearing face tracking focus areas");

        // Clears the list last passed to setFocusAreas, since only its reference is held.
        mFocusedFace = new Rect();
        mFocusAreas.clear();
        mFocusNum = 0;
    }	

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // clear view if there are no faces to draw
        if (mFocusNum == 0)
        {
            if (CameraGlobalType.cameraDebug)
                Log.d(TAG, "clear face view onDraw");
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        else
        {
            if (!mFocused)
            {
                mPaint.setColor(Color.WHITE);
                myImage = res.getDrawable(R.drawable.ic_face_brackets_normal);
            }
            else
            {
                mPaint.setColor(Color.GREEN);
                myImage = res.getDrawable(R.drawable.ic_face_brackets_half_press);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(FOCUS_LINE_WIDTH);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));

            Log.i(TAG, "drawing faces" + mFocusNum);
            // Canvas width and height act as the starting "best distance" for the search below.
            int l1 = canvas.getWidth();
            int t1 = canvas.getHeight();
            for (Rect f : mFocusAreas)
            {
                if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "Rectangle f is:" + f + "mFocusedFace is: " + mFocusedFace);

                // Only faces lying fully inside the canvas can take over the selection.
                if ((f.left >= 0) && (f.right <= canvas.getWidth()) && (f.top >= 0) && (f.bottom <= canvas.getHeight()))
                {
                    // Among faces overlapping the old selection, the one whose left and top are
                    // both strictly closer than the best so far wins. Example: selected (100, 100,
                    // 200, 200) and a face at (110, 105, ...) gives distances 10 and 5, so that
                    // face becomes the selection.
                    if (mFocusedFace != null && true != mFocusedFace.isEmpty() && Rect.intersects(f, mFocusedFace))
                    {
                        int l2 = Math.abs(f.left - mFocusedFace.left);
                        int t2 = Math.abs(f.top - mFocusedFace.top);
                        if (l1 > l2 && t1 > t2)
                        {
                            l1 = l2;
                            t1 = t2;
                            // Copied, so the selection no longer refers to a list element.
                            mFocusedFace = new Rect(f);
                            if (CameraGlobalType.cameraDebug)
                                Log.d(TAG, "l1:" + l1 + "t1:" + t1);
                        }
                    }
                }
            }

            for (Rect f : mFocusAreas)
            {
                // Compared by value, so the copy made above still matches its face in the list.
                if (mFocusedFace != null && true != mFocusedFace.isEmpty() && mFocusedFace.equals(f))
                {
                    if (CameraGlobalType.cameraDebug)
                        Log.d(TAG, "NEW FOCUSED FACE is: " + f);

                    // Draw the touched face with the selected brackets
                    mTouchedFace.setBounds(f);
                    mTouchedFace.draw(canvas);
                }
                else if (myImage != null)
                {
                    // Draw the rest of the faces depending on whether autofocus
                    // has been achieved or not
                    myImage.setBounds(f);
                    myImage.draw(canvas);
                }
                else
                {
                    Log.e(TAG, "myImage is NULL - null point dereference error");
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only a visible view reacts. With overlapping faces the last one containing the touch
        // wins, and a touch outside all faces clears every face.
        if (this.getVisibility() == VISIBLE)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();
            boolean clear = true;

            if (CameraGlobalType.cameraDebug)
                Log.d(TAG, "Touch event at" + x + "," + y);

            for (Rect f : mFocusAreas)
            {
                if (f.contains(x, y))
                {
                    clear = false;
                    if (CameraGlobalType.cameraDebug)
                        Log.d(TAG, "onTouchEvent() - Setting focus to face area " + f);
                    // Stores the list element itself, so onDraw's equality check matches it.
                    mFocusedFace = f;
                }
            }

            if (clear) 
                clearFocusAreas();
        }
        
        return super.onTouchEvent(event);
    }
}
