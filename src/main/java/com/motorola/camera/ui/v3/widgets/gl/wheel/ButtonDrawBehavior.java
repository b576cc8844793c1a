/*
 * Geometry and painting contract for one wheel button. setDimensions must run first, because the
 * positions, origin and size returned afterwards are derived from it. Tap overlays read these
 * getters to trace the same outline, and isTopButton tells them to mirror vertically.
 */
package com.motorola.camera.ui.v3.widgets.gl.wheel;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;

public interface ButtonDrawBehavior
{
    public void setDimensions(float innerStartAngle, float outerStartAngle, float innerArcAngleLength,
            float outerArcAngleLength, float innerRadius, float outerRadius, float originXOffset);

    public PointF getInnerPosCcw();

    public PointF getInnerPosCw();

    public PointF getOuterPosCcw();

    public PointF getOuterPosCw();

    public float getInnerStartAngle();

    public float getOuterStartAngle();

    public float getInnerArcAngleLength();

    public float getOuterArcAngleLength();

    public float getInnerRadius();

    public float getOuterRadius();

    public void draw(Canvas canvas);

    public PointF getOriginOffset();

    public Point getSize();

    public boolean isTopButton();

    public void setOffset(float offset);
}
