/*
 * Once given a width:height ratio, measures to the largest size with that ratio inside the size
 * the parent offers. Without a ratio, or with a zero offered size, it measures as a plain
 * SurfaceView.
 */
package com.motorola.Camera.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The preview surface; it keeps the preview's aspect ratio inside the space it is given. */
public class CameraView extends SurfaceView {
    private double mAspectRatio = 0;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        double ratio = (double) width / height;
        // Relayout is requested only when the ratio changes.
        if (ratio != mAspectRatio) {
            mAspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        if (mAspectRatio > 0 && width > 0 && height > 0) {
            // With 1080x1920 offered and ratio 4/3, 1080 is not above 2560, so the height shrinks
            // to 1080 / 1.333 = 810, giving 1080x810.
            if (width > height * mAspectRatio) {
                width = (int) (height * mAspectRatio);
            } else {
                height = (int) (width / mAspectRatio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }
}
