/*
 * Draws a filled band whose length is the progress as a share of the view width, plus an indicator
 * band at its leading end. The setters only store a value and invalidate; onDraw rebuilds both
 * bands from the stored state on every pass.
 */
package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal panorama progress bar: the done part grows from the left for a positive progress
 * and from the right for a negative one, with an indicator at its end.
 */
public class PanoProgressBar extends View {

    private final Paint mDonePaint = new Paint();
    private final Paint mIndicatorPaint = new Paint();
    /**
     * setProgress clamps against the maximum in force at that call; setMaxProgress does not
     * re-clamp a stored progress.
     */
    private int mMaxProgress = 100;
    private int mProgress;
    private float mIndicatorWidth;

    public PanoProgressBar(Context context) {
        this(context, null);
    }

    public PanoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDonePaint.setColor(Color.GREEN);
        mIndicatorPaint.setColor(Color.BLUE);
    }

    public void setDoneColor(int color) {
        mDonePaint.setColor(color);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorWidth(float width) {
        mIndicatorWidth = width;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    /** Signed progress; its magnitude is capped at the maximum. */
    public void setProgress(int progress) {
        // Clamps to -max..max: with a maximum of 100, setProgress(-150) stores -100.
        mProgress = Math.max(-mMaxProgress, Math.min(mMaxProgress, progress));
        invalidate();
    }

    public void reset() {
        mProgress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero or negative maximum draws nothing, which also keeps the division below from
        // dividing by zero.
        if (mMaxProgress <= 0) return;
        int width = getWidth();
        int height = getHeight();
        // Length of the band in pixels: progress -25, maximum 100 and width 400 give 100.
        float done = (float) Math.abs(mProgress) / mMaxProgress * width;
        if (mProgress >= 0) {
            canvas.drawRect(0, 0, done, height, mDonePaint);
            // The indicator covers the last mIndicatorWidth pixels of the band and is cut off at
            // the left edge when the band is shorter.
            canvas.drawRect(Math.max(0, done - mIndicatorWidth), 0, done, height, mIndicatorPaint);
        } else {
            canvas.drawRect(width - done, 0, width, height, mDonePaint);
            // Mirrored case: the band runs leftwards from the right edge, and the indicator sits
            // at its left end, cut off at the right edge.
            canvas.drawRect(width - done, 0, Math.min(width, width - done + mIndicatorWidth), height,
                    mIndicatorPaint);
        }
    }
}
