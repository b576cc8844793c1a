package com.motorola.camera.ui.v2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.motorola.camera.R;

/**
 * This layout is used as a view for selection of numerical values on a slider bar sort of way.<br>
 * It represents the number of steps available by the interface through {@link #setSliderMax(int)}. <br>
 * Steps of the slider can be aquired by calling it's {@link SliderBarWidget#getSliderBarMax()} value.<br>
 * To make it working it is necessary to have a <b>{@link SliderBarWidget#setProgressChangeListener(OnSliderProgressListener)} numeric listener</b>
 * to react by every step declared by {@link SliderBarWidget#setSliderMax(int)} from the widget being dragged by the user.
 */
public class SliderBarWidget extends RelativeLayout {
    private static final String TAG = "SliderBar";
    private int mSliderMax = 100;
    private boolean mInitialized = false;
    private int mInitialScale;
    private int mSliderPosition = 0;
    private int mHeight;
    /**
     * Stays 1 until the constructor reads the display density.
     */
    private float mPixelDensity = 1;
    private boolean mStartChanging;
    private int mLastPositionedScale = -1;
    private ImageView mBar;
    private int mSliderLength;
    protected ImageView mSlider;
    private OnSliderProgressListener mProgressListener;
    private final int THRESHOLD_FIRST_MOVE;

    /**
     * Listener for when the seekbar value changes. This might not be a direct reflection of in {@link SliderBarWidget#getSliderBarMax() the current position} <br>because calling
     * {@link com.motorola.camera.ui.v2.widgets.SliderBarWidget.OnSliderProgressListener#onSliderProgressChanged(SliderBarWidget, int) onSliderProgressChanged() }  may happen
     * more often than actually reached the ending Position value.
     */
    public interface OnSliderProgressListener {
        /**
         * Notification that the seek bar progress has changed. <br>
         * This might not be a direct reflection of in {@link SliderBarWidget#getSliderBarMax() the current position} <br>because calling
         * {@link com.motorola.camera.ui.v2.widgets.SliderBarWidget.OnSliderProgressListener#onSliderProgressChanged(SliderBarWidget, int) onSliderProgressChanged() }
         * may happen more often than actually reached the ending Position value.
         * 
         * @param sliderBar The SlidingBar whose progress has changed
         * @param progress The current progress.
         */
        void onSliderProgressChanged(SliderBarWidget sliderBar, int progress);

        /**
         * Notification that the SlidingBar is being dragged by the user
         * 
         * @param isActivated True if the user is dragging the slider and false if it is not
         */
        void onSliderBarActivated(boolean isActivated);
    }

    public SliderBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBar = new ImageView(context);
        mBar.setImageResource(R.drawable.zoom_slider_bar);
        mBar.setVisibility(View.VISIBLE);
        mBar.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams barLayout = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        barLayout.addRule(CENTER_HORIZONTAL);
        addView(mBar, barLayout);

        mSlider = new ImageView(context);
        mSlider.setImageResource(R.drawable.ic_zoom_slider);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.addRule(CENTER_HORIZONTAL);
        addView(mSlider, layout);
        // Get the pixel density for scaling
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        mPixelDensity = dm.density;
        // Must run after mPixelDensity is set, because dpToPixel scales by it.
        THRESHOLD_FIRST_MOVE = dpToPixel(10);
    }

    /** Sets a listener to receive notifications of changes to the SlidingBar's progress level. */
    public void setProgressChangeListener(OnSliderProgressListener progressChangeListener) {
        mProgressListener = progressChangeListener;
    }

    private int dpToPixel(int dp) {
        return Math.round(mPixelDensity * dp);
    }

    /**
     * Get the maximum value of this SlidingBar.<br>
     * Value defines the number of steps that this Widget will do.<br>
     * It can also represent the number of times that a {@link OnSliderProgressListener} will report any value change.
     */
    public int getSliderBarMax() {
        return mSliderMax;
    }

    /**
     * Sets the maximum value of this SlidingBar.<code>max</code> defines the number of steps that this Widget will perform.<br>
     * It can also represent the number of times that a {@link OnSliderProgressListener} will report any value change.
     */
    public void setSliderMax(int max) {
        mSliderMax = max;
    }

    /**
     * Sets the progress of this SlidingBar.
     * 
     * @param scale Sets the initial position of the slider bar into the z position specified.
     */
    public void setInitialScale(int scale) {
        setSliderPosition(scale);
    }

    /**
     * Sets the progress of this SlidingBar.
     * 
     * @param scale Sets the slider bar position into the z position specified.
     */
    public void setSliderPosition(int scale) {
        // without any steps there is nothing to position
        if (mSliderMax == 0) {
            return;
        }
        // Before onSizeChanged the travel length is 0, so the scale is stored and applied once on
        // the first size change. A later call before that replaces it.
        if (mSliderLength == 0) {
            // Not measured yet; applied once the size is known
            mInitialScale = scale;
        } else {
            // if bin will not change
            if (scale == mLastPositionedScale) {
                return;
            }

            // Integer division truncates. For example, length 300, max 100 and scale 33 give 99
            // px.
            int sliderPosition = (mSliderLength * scale) / mSliderMax;
            // if the resulting mSliderPosition will be the same as before
            if (mSliderPosition == sliderPosition) {
                sliderPosition = doMathematicalAdjustment(scale, sliderPosition);
            }

            mLastPositionedScale = scale;
            mSliderPosition = sliderPosition;
            requestLayout();
        }
    }

    /** @return The current slider position regarding the maximum step value possible for this widget. */
    public int getSliderPosition() {
        // If the layout was not generated yet, mLastPositionedScale has not been calculated, so need to re-calculate it
        if (mLastPositionedScale == -1) {
            // Not measured yet; report the scale that will be applied once the size is known
            if (mSliderLength == 0) {
                return mInitialScale;
            }
            // Recovers the step from the pixel position when no scale has been recorded. For
            // example, max 100, position 150 and length 300 give 50.
            return Math.round((mSliderMax * mSliderPosition) / mSliderLength);
        } else {
            return mLastPositionedScale;
        }
    }

    @Override
    public void setActivated(boolean activated) {
        // The listener is told on every call, including repeats of the same state.
        super.setActivated(activated);
        if (mProgressListener != null) {
            mProgressListener.onSliderBarActivated(activated);
        }
        mBar.setActivated(activated);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mHeight = h;
        // Travel is the height minus the slider icon, so the icon stays inside the view. Positions
        // run from 0 at the bottom to mSliderLength at the top.
        mSliderLength = mHeight - mSlider.getMeasuredHeight();
        // The stored initial scale is applied only on the first size change.
        if (!mInitialized) {
            setSliderPosition(mInitialScale);
            mInitialized = true;
        }
    }

    /** Gets the actual position of the slider by adding the indicator middle point height to it and making sure that it is not negative. */
    private int getSliderPosition(int eventY) {

        // The bar pressed position must be into its borders
        int barPos = ((mHeight - (mSlider.getMeasuredHeight() / 2)) - eventY);
        if (barPos < 0) {
            barPos = 0;
        }
        if (barPos > mSliderLength) {
            barPos = mSliderLength;
        }

        return barPos;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed while disabled or before sizing.
        if (!isEnabled() || mHeight == 0) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.setActivated(true);
                // Each new gesture must pass the threshold again before it changes anything.
                mStartChanging = false;
            // ACTION_DOWN falls through so the press point is processed like a move.
            case MotionEvent.ACTION_MOVE:
                int sliderPosition = getSliderPosition((int) event.getY());

                // Consider the first dragging action as valid only if it was at least this number of pixels from the previous click
                if (!mStartChanging) {
                    // The distance is measured from the current slider position. A touch within 10
                    // dp neither jumps nor reports progress. Once passed, the flag stays set until
                    // the next ACTION_DOWN.
                    int diff = mSliderPosition - sliderPosition;
                    if (diff > THRESHOLD_FIRST_MOVE || diff < -THRESHOLD_FIRST_MOVE) {
                        mStartChanging = true;
                    }
                }

                if (mStartChanging) {
                    // Notify the listener of the scale value for the new position
                    if (mProgressListener != null) {
                        // Progress is max * position / length, truncated. For example, 100 * 150 /
                        // 300 gives 50.
                        mProgressListener.onSliderProgressChanged(this, (mSliderMax * sliderPosition)
                                / mSliderLength);

                    }
                    // this could be off by one - consider changing up the formula or adding correction
                    mSliderPosition = sliderPosition;
                    mLastPositionedScale = Math.round((mSliderMax * mSliderPosition) / mSliderLength);
                }
                // Layout is requested even when the threshold was not passed.
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // The listener is told the slider is no longer activated.
                this.setActivated(false);
                mSlider.setPressed(false);
                break;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int myW = r - l;
        int indicatorHeight = mSlider.getMeasuredHeight();
        // The bar is inset by half the icon at each end, so its bottom is where position 0 places
        // the icon's centre.
        mBar.layout(0, indicatorHeight / 2, myW, mHeight - indicatorHeight / 2);
        int barTop = mBar.getBottom() - mSliderPosition;
        mSlider.layout(0, barTop - indicatorHeight / 2, myW, barTop + indicatorHeight / 2);
    }

    /**
     * Method created to keep the pattern of the indication slider bar, by forcing it to move even when the exactly coordinate it is not available for now. Useful in the first and last
     * positions.
     * 
     * @param scale ZoomControl zoom index.
     * @param sliderPosition Suggested mSliderPosition that will be the same as before, and it will be forced to move to one side.
     * @return The new sliderPosition the slider will have now.
     */
    private int doMathematicalAdjustment(int scale, int sliderPosition) {
        // Takes the last scale from the pixel position when none is recorded. It returns one pixel
        // higher if mLastPositionedScale < scale, otherwise one pixel lower.
        if (mLastPositionedScale == -1) {
            // derive the last scale from the current slider position
            mLastPositionedScale = Math.round((mSliderMax * mSliderPosition) / mSliderLength);
        }
        // Increasing case - otherwise if decreasing
        return mLastPositionedScale < scale ? sliderPosition + 1 : sliderPosition - 1;
    }
}
