/*
 * Draws the button at each end of the wheel. A top button is a vertical mirror of a bottom one.
 * Before the origin is placed, the arc lengths are reshaped from the offset given to setOffset, so
 * setOffset must be called before setDimensions.
 */
package com.motorola.camera.ui.v3.widgets.gl.wheel;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

public class EndButtonDrawBehavior extends RegularButtonDrawBehavior
{
    protected float mOffset;
    /**
     * Amount, in degrees, trimmed from the inner arc length before the outer arc is recomputed.
     */
    protected static final double OFFSET_CONSTANT = 8.0;

    public EndButtonDrawBehavior(boolean isTop)
    {
        super(isTop);
    }

    public void setOffset(float value)
    {
        mOffset = value;
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (mTop)
        {
            Matrix matrix = new Matrix();
            // Flips y about the origin's height so a top button reuses the bottom geometry,
            // mirrored.
            matrix.postScale(1.0f, -1.0f, 0, mOrigin.y);
            canvas.setMatrix(matrix);
        }
        super.draw(canvas);
        if (mTop)
        {
            // An identity matrix is set afterwards so that later draws on this canvas are not
            // flipped.
            canvas.setMatrix(new Matrix());
        }
    }

    @Override
    protected int getCWBoundaryColor()
    {
        int color;
        // The vertical flip reverses the direction of travel, so a top button swaps its clockwise
        // and counter-clockwise colours.
        if (mTop)
            color = super.getCCWBoundaryColor();
        else
            color = super.getCWBoundaryColor();

        return color;
    }

    @Override
    protected int getCCWBoundaryColor()
    {
        int color;
        if (mTop)
            color = super.getCWBoundaryColor();
        else
            color = super.getCCWBoundaryColor();

        return color;
    }

    @Override
    protected PointF calculateOriginOffset()
    {
        // The arc lengths are adjusted first, since the origin is derived from them
        calculateArcAngleLengths();

        // Unlike the regular button, y comes from the end of the outer arc and gets no drop-shadow
        // offset.
        return new PointF(mOriginXOffset, mOuterRadius *
                        (float) Math.tan(Math.toRadians(Math.abs(mOuterStartAngle + mOuterArcAngleLength))));
    }

    private void calculateArcAngleLengths()
    {
        mInnerArcAngleLength -= OFFSET_CONSTANT;
        // innerStart plus the inner length gives innerEnd equal to |mOffset|. Example: length 38
        // becomes 30 after trimming, and offset 60 gives innerStart 30 and innerEnd 60 degrees.
        double innerStart = Math.abs(mOffset) - Math.abs(mInnerArcAngleLength);
        double innerEnd = innerStart + Math.abs(mInnerArcAngleLength);
        innerEnd = Math.toRadians(innerEnd);

        double topLength = mInnerRadius * Math.cos(innerEnd);
        // With inner radius 60 and outer radius 100, topLength is 30, acos(0.3) is about 72.54
        // degrees, and the outer length comes out at about 72.54 - 30 - 0.75 = 41.79. If
        // innerRadius is larger than outerRadius, the ratio can leave [-1, 1] and acos returns
        // NaN.
        double topAngle = Math.toDegrees(Math.acos(topLength / mOuterRadius));
        mOuterArcAngleLength = (float) (topAngle - innerStart - 0.75);
    }
}
