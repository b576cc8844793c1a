/*
 * Lays out the camera preview screen and keeps the focus indicators over the area the preview
 * actually covers. After inflation it finds the child views and hides whichever focus views the
 * capabilities reported by CommonCamSetting do not use. Each layout pass derives the preview's
 * drawn size and its offset inside this view. Then, depending on dynamic focus support and the
 * current app mode, it either centers the fixed focus view on that area or hands a focus region to
 * the drawing focus views. centerVFNow and restoreVFNow change the portrait vertical reservations
 * and trigger a new layout.
 */
package com.motorola.Camera.View;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.CameraGlobalType;
import com.motorola.Camera.R;

public class CameraContentView extends RelativeLayout {
    
    public static final String TAG = "MotoCameraContentView";
    private View mCameraView;
    private View mRemaining;
    private View mFocusView;
    private FocusView mDrawFocusView;
    private CAFocusView mDrawCAFocusView;
    private View mFaceTracker;
    private Context mContext;
    private static final int OFFSET_BOTTOM = 120;
    private static final int OFFSET_STATUS = 43;
    /**
     * Space reserved below the preview when centering it vertically in portrait; onLayout
     * subtracts it from the height.
     */
    private int mOffset_Right = OFFSET_BOTTOM;
    private int mOffset_Status = OFFSET_STATUS;
    /**
     * Last region given to the focus views in mode 0; it starts empty, so the first real layout
     * always pushes one.
     */
    private RectF mLastFocusRegion = new RectF(0, 0, 0, 0) ;

    public CameraContentView(Context c) {
        super(c);
        mContext = c;
    }

    public CameraContentView(Context c, AttributeSet attrs) {
        super(c, attrs);
        mContext = c;
    }

    public CameraContentView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        mContext = c;
    }

    @Override
    protected void onFinishInflate() {
        mCameraView = findViewById(R.id.camera_preview);
        mRemaining = findViewById(R.id.remain_count);
        mFocusView = findViewById(R.id.focusView);
        mDrawFocusView = (FocusView)findViewById(R.id.draw_focus_view);
        // With autofocus but no dynamic focus, the drawing view is hidden; with dynamic focus, the
        // fixed view is hidden; in the remaining cases, including a missing view, both are hidden.
        CommonCamSetting mCamSetting = CommonCamSetting.getInstance(mContext);
        mDrawCAFocusView = (CAFocusView)findViewById(R.id.draw_cafocus_view);
        // no dynamic focus but has autofocus
        if ((!mCamSetting.isDynamicFocusSupported()) && (mDrawFocusView != null)
                && (mCamSetting.isAutoFocusSupported())) {
            mDrawFocusView.setVisibility(View.GONE);
        } else if (mCamSetting.isDynamicFocusSupported() && (mFocusView != null)) {
            mFocusView.setVisibility(View.GONE);
        } else {
            if (mDrawFocusView != null) {
               mDrawFocusView.setVisibility(View.GONE);
            }

            if (mFocusView != null) {
                mFocusView.setVisibility(View.GONE);
            }
        }
        mFaceTracker = findViewById(R.id.face_tracker);
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        // The measured preview size bounds the area the focus views may cover.
        int cv_width = mCameraView.getMeasuredWidth();
        int cv_height = mCameraView.getMeasuredHeight();
        
        int offsetW = 0;
        int offsetH = 0;
        
        int realwidth = r - l;
        int realheight = b - t;
        int resolved_width = r - l;
        int resolved_height = b - t;
        
        Log.d(TAG,"OnLayout width = "+ realwidth 
                + ", height = " + realheight
                + ", cv_width = " + cv_width + ", cv_height = " + cv_height);
        
        // In Landscape layout
        if (realwidth > realheight) {
            // Example: an 800x480 view with a 640-wide preview gives resolved_width 640 and, since
            // 640 > 480, offsetW = (800 - 640) / 2 = 80.
            if (cv_width < realwidth) {
                resolved_width = cv_width;
            }
            
            if (cv_width > realheight) {
                offsetW = (realwidth - cv_width) / 2;
                if (offsetW < 0) {
                    offsetW = 0;
                }
            }
        }
        
        // In Portrait (or square) layout
        if (realheight >= realwidth) {
            if (cv_height < realheight) {
                resolved_height = cv_height;
            }

            // Centers the preview in the height left after both reservations, then shifts it below
            // the status area: height 854 and preview 640 give (854 - 640 - 120 - 43) / 2 + 43 =
            // 68, or (854 - 640) / 2 = 107 after centerVFNow.
            if (realheight > realwidth && cv_height < realheight) {
                offsetH = (realheight - cv_height - mOffset_Right - mOffset_Status) / 2 + mOffset_Status;
                if (offsetH < 0) {
                    offsetH = 0;
                }
            }
        }
        
        // no dynamic focus
        if (!CommonCamSetting.getInstance(mContext).isDynamicFocusSupported()) {
            // Without dynamic focus, the fixed view is placed only in mode 0, centered on the
            // preview area by its own measured size.
            if ((CommonCamSetting.getInstance(mContext).getCurrentAppMode() == 0)
                    && (mFocusView != null)) {
                int focus_width = mFocusView.getMeasuredWidth();
                int focus_height = mFocusView.getMeasuredHeight();
                
                mFocusView.layout((resolved_width - focus_width) / 2 + offsetW,
                                  (resolved_height - focus_height) / 2 + offsetH,
                                  (resolved_width + focus_width) / 2 + offsetW,
                                  (resolved_height + focus_height) / 2 + offsetH);
            }
        } else if  (CommonCamSetting.getInstance(mContext).getCurrentAppMode() == 1) {
            // The region is the central half of the preview in each axis, e.g. 640x480 gives (160,
            // 120, 480, 360); it ignores the centering offsets and is reset on every layout.
            float offset = .25f;
            float left = offset * resolved_width;
            float top = offset * resolved_height;
            final RectF focusRegion = new RectF(left, top, (resolved_width - left), (resolved_height - top));
            Log.d(TAG, "onLayout(): focusRegion in Video Mode" + focusRegion);
            if (mDrawCAFocusView != null) {
                mDrawCAFocusView.setFocusRegion(focusRegion);
                mDrawCAFocusView.resetFocusArea();
            }
        } else if (CommonCamSetting.getInstance(mContext).getCurrentAppMode() == 0) {
            if (mDrawFocusView != null) {
                final RectF focusRegion =
                        new RectF(offsetW, offsetH, resolved_width + offsetW, resolved_height + offsetH);

                // Comparing rounded rectangles means the focus views are reset only when the
                // covered pixel area changes, so repeated layouts keep their current focus area.
                Rect tempRegion1 = new Rect();
                Rect tempRegion2 = new Rect();
                focusRegion.round(tempRegion1);
                mLastFocusRegion.round(tempRegion2);

                if (!tempRegion1.equals(tempRegion2)) {
                    if (mDrawFocusView != null) {
                        mDrawFocusView.setFocusRegion(focusRegion);
                        // mDrawFocusView here stands for dynamic focus view
                        mDrawFocusView.resetFocusArea();
                    }

                    if (mDrawCAFocusView != null) {
                        mDrawCAFocusView.setFocusRegion(focusRegion);
                        mDrawCAFocusView.resetFocusArea();
                    }

                    if (CameraGlobalType.cameraDebug) {
                        Log.d(TAG, "CameraContentView, onLayout: left = " + offsetW
                                + " top = " + offsetH
                                + "right = " + (resolved_width+offsetW)
                                + " bottom = " + (resolved_height + offsetH));
                    }
                    mLastFocusRegion = focusRegion;
                }
            }
        }
    }
    
    // Center the viewfinder by dropping the bottom and status bar offsets
    public void centerVFNow() {
        // requestLayout reruns onLayout so the new offsets take effect.
        mOffset_Right = 0;
        mOffset_Status = 0;
        requestLayout();
    }
    
    // Restore the default viewfinder offsets
    public void restoreVFNow() {
        mOffset_Right = OFFSET_BOTTOM;
        mOffset_Status = OFFSET_STATUS;
        requestLayout();
    }
}
