package com.motorola.camera.ui.v3.widgets.settings.drawbehaviors;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An interface for button draw behavior classes.
 */
public interface ButtonDrawBehavior {
    /**
     * Draw a button.
     *
     * @param canvas the canvas onto which to draw the button
     * @param innerStartAngle the start angle of the inner arc
     * @param outerStartAngle the start angle of the outer arc
     * @param innerArcAngleLength the angle length of the inner arc
     * @param outerArcAngleLength the angle length of the outer arc
     * @param orientation the device's display orientation
     * @param innerRadius the radius of the inner circle
     * @param outerRadius the radius of the outer circle
     */
    public void draw(
        Canvas canvas,
        float innerStartAngle, float outerStartAngle,
        float innerArcAngleLength, float outerArcAngleLength,
        int innerRadius, int outerRadius,
        int orientation);

    public Drawable getDrawable();
    /**
     * These are corner coordinates from the last draw call, in canvas pixels. They are zero or
     * stale until draw has run.
     */
    public float getInnerAntiCWx();
    public float getInnerAntiCWy();
    public float getInnerCWx();
    public float getInnerCWy();
    public float getOuterAntiCWx();
    public float getOuterAntiCWy();
    public float getOuterCWx();
    public float getOuterCWy();
    /**
     * These are the angles and lengths as last used by draw. An implementation may adjust them
     * while drawing, so they can differ from the arguments passed in.
     */
    public float getInnerStartAngle();
    public float getOuterStartAngle();
    public float getInnerArcAngleLength();
    public float getOuterArcAngleLength();

    /**
     * Set the offset, in degrees, of a divider so the Behavior can use it
     * whenever draw is called.
     *
     * @param offset the offset, in degrees, of one divider to the next
     */
    public void setOffset(float offset);
}
