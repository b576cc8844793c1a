/*
 * Draws the normal ImageView content inside a rotated canvas, so only the picture turns while the
 * view's bounds and layout stay as they are.
 */
package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn turned by the UI orientation (degrees, counter-clockwise).
 */
public class RotateImageView extends ImageView {

    private int mOrientation;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int degree) {
        // Brings any int into 0..359: -90 becomes 270, and 450 becomes 90.
        degree = ((degree % 360) + 360) % 360;
        if (degree == mOrientation) return;
        mOrientation = degree;
        invalidate();
    }

    public int getOrientation() {
        return mOrientation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // Negative because Canvas.rotate turns clockwise; the pivot is the view centre.
        canvas.rotate(-mOrientation, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        // Restoring keeps the rotation from reaching anything drawn on this canvas afterwards.
        canvas.restoreToCount(saveCount);
    }
}
