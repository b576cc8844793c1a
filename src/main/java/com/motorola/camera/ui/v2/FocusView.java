package com.motorola.camera.ui.v2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.motorola.camera.FocusManager;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.Util;

import java.util.ArrayList;

/**
 *M: This class is used to handle the drawing of the human face or the focus region.
 * M: Human face has higher priority to focus region if both of them are found.
 * M: If there are no faces, the focus region is drawn.
 */
public class FocusView extends View {

  private Drawable mDrawableNormal;
  private Drawable mDrawableActive;
  private Drawable mDrawableFace;
  protected boolean mFocused = false;
  boolean mSelected = false;
  protected boolean mFocusFail = false;
  private Context mContext;

  // M: This used to store face list
  private ArrayList<Rect> mFocusAreas = new ArrayList<Rect>();

  // M: The last focus area
  protected RectF mFocusArea = new RectF(0, 0, 0, 0);

  // M: The focus view's region
  protected RectF mFocusRegion = new RectF(0, 0, 0, 0);

  protected float mLastLeft = 0;
  protected float mLastTop = 0;

  protected Paint mPaint = new Paint();

  protected boolean campabilityChecked = true;

  // M: Check whether finish the initialization work
  protected boolean mInitialized = false;

  // M: the intrinsic height of the focusview
  protected int mIntrinsicHeight;
  // M: the intrinsic width of the focusview
  protected int mIntrinsicWidth;

  private FocusViewUpdate mFocusViewUpdate = new FocusViewUpdate();

  public static final String TAG = "FocusView";

  public FocusView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    mDrawableNormal = getResources().getDrawable(R.drawable.ic_focus_indicator_normal);
    mDrawableActive = getResources().getDrawable(R.drawable.ic_focus_indicator_active);
    mDrawableFace = getResources().getDrawable(R.drawable.ic_face_brackets_normal);
    mIntrinsicHeight = mDrawableNormal.getIntrinsicHeight();
    mIntrinsicWidth = mDrawableNormal.getIntrinsicWidth();
    if (mPaint != null) {
      mPaint.setFilterBitmap(true);
      mPaint.setDither(true);
      mPaint.setAlpha(255);
    }
  }

  public FocusView(Context context) {
    this(context, null);
  }

  public FocusView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Register and unregister use the same listener instance, so removal matches the earlier add.
   */
  public void registerListeners() {
    Notifier.getInstance().addListener(Notifier.TYPE.FOCUS, mFocusViewUpdate);
  }

  public void unregisterListeners() {
    Notifier.getInstance().removeListener(Notifier.TYPE.FOCUS, mFocusViewUpdate);
  }

  /**
   * M: Set the focus view's region
   * @param focusRegion The view's region
   */
  private void setFocusRegion(RectF focusRegion) {
    // M: Set it as current focus region
    mFocusRegion = focusRegion;
    if (Util.DEBUG) {
      Log.v(TAG, "setFocusRegion mFocusRegion:" + mFocusRegion.left + "," + mFocusRegion.right+ ","
          + mFocusRegion.top + "," + mFocusRegion.bottom);
    }
  }

  /**
   * M: Set a new focus area
   * @param focusArea The new focus area to set
   */
  private void setFocusArea(RectF focusArea) {
    // An area is kept only if it lies wholly inside the current region; otherwise the previous
    // area stays. Until the view is initialised the region is empty, and an empty RectF contains
    // nothing, so every area is rejected.
    if (mFocusRegion.contains(focusArea)) {
      mFocusArea = focusArea;
    }
  }

  private boolean updateFocusArea(boolean focused, boolean selected, boolean focusfail) {
    boolean changed = false;

    // Moves of 3 pixels or less on left and top are not a change. The last values are updated only
    // on a redraw, so small drifts add up until they pass 3 from the last drawn position. A change
    // in size alone never triggers a redraw.
    if (Math.abs(mLastLeft - mFocusArea.left) > 3) {
      changed = true;
    } else if (Math.abs(mLastTop - mFocusArea.top) > 3) {
      changed = true;
    } else if (mFocused != focused) {
      changed = true;
    } else if (mSelected != selected) {
      changed = true;
    } else if (mFocusFail != focusfail) {
      changed = true;
    }

    // M: Only if there's changed in the focus area, need to redraw it
    if (changed) {
      mLastLeft = mFocusArea.left;
      mLastTop = mFocusArea.top;
      mFocused = focused;
      mSelected = selected;
      mFocusFail = focusfail;

      // M: redraw it
      invalidate();
    }
    return changed;
  }

  /**
   * M: Reset the focus area
   */
  private void resetFocusArea() {
    // Centres a marker of the drawable's intrinsic size in the region, e.g. region 0..1080 wide
    // with a 120 px marker gives left (1080 + 0 - 120) / 2 = 480 and right 600. This does not
    // redraw; the next updateFocusArea picks up the move.
    mFocusArea.left = (mFocusRegion.right + mFocusRegion.left - mIntrinsicWidth) / 2;
    mFocusArea.top = (mFocusRegion.bottom + mFocusRegion.top - mIntrinsicHeight) / 2;
    mFocusArea.right = mFocusArea.left + mIntrinsicWidth;
    mFocusArea.bottom = mFocusArea.top + mIntrinsicHeight;
  }

  /**
   * M: Update the visibility of the focus view if it differs.
   * @param visible The visibility flag.
   */
  private void updateFocusAreaVisibility(int visible) {
    if (Util.DEBUG) {
      Log.d(TAG, "getVisibility():" + getVisibility());
      Log.d(TAG, "getBottom():" + getBottom());
    }    
    // setVisibility is only called when the visibility actually changes.
    if (getVisibility() != visible) {
      setVisibility(visible);
    }
  }

  /**
   * M: Initilize focus animation view
   * @param width The requested width of this view
   * @param height The requested height of this view
   * @return always true
   */
  private boolean initFocusView(int width, int height) {
    // set initilized flag to true
    mInitialized = true;

    // The region starts at the origin; UPDATE_FOCUS_REGION later moves it and keeps this size.
    RectF region = new RectF(0, 0, width, height);

    // set focus view region
    setFocusRegion(region);
    Log.v(TAG, "init focusview mFocusRegion:" + mFocusRegion.left + "," + mFocusRegion.right+ ","
        + mFocusRegion.top + "," + mFocusRegion.bottom);
    return true;
  }

  private void updateFocusRegion(int left, int top) {
    // Moves the region to (left, top) and keeps its width and height, e.g. 0,0,1080,1440 moved to
    // (100, 50) becomes 100,50,1180,1490.
    RectF region = new RectF(left, top, left + mFocusRegion.right - mFocusRegion.left, top
        + mFocusRegion.bottom - mFocusRegion.top);

    setFocusRegion(region);
  }

  private void updateFaces(int[] face) {
    // M: one Rect object need four int numbers
    if (face.length % 4 == 0) {
      mFocusAreas.clear();
      Rect rect;
      for (int i = 0; i < face.length; i += 4) {
        rect = new Rect(face[i], face[i + 1], face[i + 2], face[i + 3]);
        mFocusAreas.add(rect);
      }

      if (Util.DEBUG) {
        Log.d(TAG, "mFocusAreas.size():" + mFocusAreas.size());
      }

      // An empty array passes the length check; it clears the faces and hides the view.
      if (face.length != 0) {
        setVisibility(View.VISIBLE);
      } else {
        setVisibility(View.INVISIBLE);
        mFocusAreas.clear();
      }
      // redraw
      invalidate();
    } else {
      Log.e(TAG, "face list was not passed correctly.");
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    MeasureSpec.getSize(widthMeasureSpec);
    MeasureSpec.getSize(heightMeasureSpec);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (Util.DEBUG) {
      Log.d(TAG, "mFocusAreas.isEmpty():" + mFocusAreas.isEmpty());
    }
    // Faces take priority over the focus marker, and the active marker takes priority over the
    // normal one.
    if (!mFocusAreas.isEmpty()) {
      for (Rect faceRect : mFocusAreas) {
        mDrawableFace.setBounds(faceRect.left, faceRect.top, faceRect.right,
          faceRect.bottom);
        mDrawableFace.draw(canvas);
      }
    } else if (mFocused) {
      // The float area is truncated to int pixel bounds.
      mDrawableActive.setBounds((int) mFocusArea.left, (int) mFocusArea.top, (int) mFocusArea.right,
        (int) mFocusArea.bottom);
      mDrawableActive.draw(canvas);
    } else if (mSelected) {
      mDrawableNormal.setBounds((int) mFocusArea.left, (int) mFocusArea.top, (int) mFocusArea.right,
        (int) mFocusArea.bottom);
      mDrawableNormal.draw(canvas);
    }

    super.onDraw(canvas);
  }

  /**
   * M: This is use to handle the messages received from the focusmanager.
   */
  private class FocusViewUpdate implements Notifier.Listener {
    @Override
    public void onUpdate(Notifier.TYPE type, Object data) {
      Bundle bundle = (Bundle) data;
      RectF focusArea = new RectF();
      FOCUS_UPDATE_TYPE updateType;
      // The type is sent by name; a name with no constant makes valueOf throw. SET_FOCUS_REGION
      // has no case and is ignored.
      updateType = FOCUS_UPDATE_TYPE.valueOf(bundle.getString(FocusManager.mFocusViewUpdateTag));
      if (Util.DEBUG) {
        Log.d(TAG, "updateType:" + updateType);
      }
      switch (updateType) {
        case INIT_FOCUS_VIEW:
          // The array holds [width, height].
          int initWidth = bundle.getIntArray(FocusManager.mFocusViewSetRegionTag)[0];
          int initHeight = bundle.getIntArray(FocusManager.mFocusViewSetRegionTag)[1];
          initFocusView(initWidth, initHeight);
          break;
        case UPDATE_FOCUS_REGION:
          // The array holds the new [left, top] of the region.
          int updateLeft = bundle.getIntArray(FocusManager.mFocusViewUpdateRegionTag)[0];
          int updateTop = bundle.getIntArray(FocusManager.mFocusViewUpdateRegionTag)[1];
          updateFocusRegion(updateLeft, updateTop);
          break;
        case SET_FOCUS_AREA:
          // The array holds [left, top, right, bottom]. A new RectF is made per message, so the
          // stored area is not shared with later messages.
          focusArea.left = bundle.getFloatArray(FocusManager.mFocusViewSetAreaTag)[0];
          focusArea.top = bundle.getFloatArray(FocusManager.mFocusViewSetAreaTag)[1];
          focusArea.right = bundle.getFloatArray(FocusManager.mFocusViewSetAreaTag)[2];
          focusArea.bottom = bundle.getFloatArray(FocusManager.mFocusViewSetAreaTag)[3];
          setFocusArea(focusArea);
          break;
        case UPDATE_FOCUS_AREA:
          // The array holds [focused, selected, focusfail].
          boolean focused = bundle.getBooleanArray(FocusManager.mFocusViewUpdateAreaTag)[0];
          boolean selected = bundle.getBooleanArray(FocusManager.mFocusViewUpdateAreaTag)[1];
          boolean focusfail =  bundle.getBooleanArray(FocusManager.mFocusViewUpdateAreaTag)[2];
          updateFocusArea(focused, selected, focusfail);
          break;
        case RESET_FOCUS_AREA:
          resetFocusArea();
          break;
        case UPDATE_FOCUS_VISIBILITY:
          int visible = bundle.getInt(FocusManager.mFocusViewUpdateVisibilityTag);
          updateFocusAreaVisibility(visible);
          break;
        case UPDATE_FACES:
          int[] face = bundle.getIntArray(FocusManager.mFocusViewFacesTag);
          updateFaces(face);
          break;
        default:
          break;
      }
    }
  }

  public enum FOCUS_UPDATE_TYPE {
    INIT_FOCUS_VIEW, SET_FOCUS_REGION, UPDATE_FOCUS_REGION, SET_FOCUS_AREA, UPDATE_FOCUS_AREA, RESET_FOCUS_AREA, UPDATE_FOCUS_VISIBILITY, UPDATE_FACES
  }
}
