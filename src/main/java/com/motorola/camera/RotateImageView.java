/*
 * Draws its image turned by a degree, and redraws only when the normalized degree changes.
 */
package com.motorola.Camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose picture is drawn turned by the given degree (the device orientation). */
public class RotateImageView extends ImageView {
    private int mDegree = 0;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegree(int degree) {
        // Brings any value, negative included, into 0 to 359, so -90 becomes 270.
        degree = ((degree % 360) + 360) % 360;
        if (degree != mDegree) {
            mDegree = degree;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Turns the canvas against the degree about the view's centre; save and restore keep the
        // rotation out of later drawing.
        canvas.rotate(-mDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
