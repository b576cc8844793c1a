package com.motorola.camera.ui.v2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.motorola.camera.R;

/**
 * Custom widget which provides a discrete bar of values to conveniently interact with the zoom control
 */
public class ZoomControlBar extends ZoomControl {
    private static final String TAG = "ZoomControlBar";
    private SliderBarWidget mSliderBar;
    private int mIconHeight;
    private int mTotalIconHeight;
    private int mHeight;
    // Spacing between the barset and the in/out buttons
    private final int ICON_SPACING;
    private float mPixelDensity = 1;
    private SliderBarWidget.OnSliderProgressListener mSliderProgressListener = new SliderBarWidget.OnSliderProgressListener() {

        @Override
        public void onSliderProgressChanged(SliderBarWidget sliderBar, int progress) {
            performZoom(progress);
        }

        @Override
        public void onSliderBarActivated(boolean isActivated) {
            // no-op
        }

    };

    public ZoomControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Get the pixel density for scaling
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        mPixelDensity = dm.density;
        // Must follow the density read, since dpToPixel uses mPixelDensity.
        ICON_SPACING = dpToPixel(1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With no zoom steps the children are not laid out again.
        if (mZoomMax != 0) {
            int myW = r - l;
            // the boundaries where the Zoom Bar for each side must fit, so his progress is correct in height and position
            mSliderBar.layout(0, mTotalIconHeight, myW, mHeight - mTotalIconHeight);
            mZoomIn.layout(0, 0, myW, mIconHeight);
            mZoomOut.layout(0, mHeight - mIconHeight, myW, mHeight);
        }
    }

    @Override
    public void onFinishInflate() {
        // mSliderBar is set here, and setZoomMax, setZoomIndex and setActivated use it without a
        // null check.
        mSliderBar = (SliderBarWidget) findViewById(R.id.slider_bar);
        mSliderBar.setProgressChangeListener(mSliderProgressListener);
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mHeight = h;
        // The zoom-in height is also used for the zoom-out icon's layout.
        mIconHeight = mZoomIn.getMeasuredHeight();
        mTotalIconHeight = mIconHeight + ICON_SPACING;
    }

    /** Sets the zoom maximum available value of this Control. <code>zoomMax</code> defines the number of steps that this Control will perform. */
    @Override
    public void setZoomMax(int zoomMax) {
        super.setZoomMax(zoomMax);
        mSliderBar.setSliderMax(zoomMax);
        // A new maximum moves the slider back to step 0.
        mSliderBar.setInitialScale(0);

        requestLayout();
    }

    /** Sets the Control Position. */
    @Override
    public void setZoomIndex(int zoomIndex) {
        super.setZoomIndex(zoomIndex);
        mSliderBar.setSliderPosition(zoomIndex);
        requestLayout();
    }

    private int dpToPixel(int dp) {
        return Math.round(mPixelDensity * dp);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        mSliderBar.setActivated(activated);
        // The slider takes touches only while activated, since a disabled SliderBarWidget ignores
        // them.
        mSliderBar.setEnabled(activated);
    }
}
