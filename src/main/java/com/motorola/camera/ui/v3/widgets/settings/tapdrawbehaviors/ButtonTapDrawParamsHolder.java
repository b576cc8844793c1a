/*
 * Mutable holder for one segment's arc geometry. Callers fill it through the setters, and the
 * behaviors in this package read its protected fields directly. No value is checked or derived
 * here, and any field left unset stays 0.
 */
package com.motorola.camera.ui.v3.widgets.settings.tapdrawbehaviors;

/**
 * A container of the arc geometry (inner and outer start & arc angle lengths,
 * radii and corner coordinates) used to draw a segment of a button.
 */
public class ButtonTapDrawParamsHolder {
    /**
     * Corners of the segment's counterclockwise edge, in canvas pixels. The indicator band in
     * OnOffButtonTapDrawBehavior starts its outer edge at the outer corner.
     */
    protected float mInnerAntiCWx;
    protected float mInnerAntiCWy;
    protected float mOuterAntiCWx;
    protected float mOuterAntiCWy;

    /**
     * Corners of the clockwise edge, in canvas pixels.
     */
    protected float mInnerCWx;
    protected float mInnerCWy;
    protected float mOuterCWx;
    protected float mOuterCWy;

    /**
     * Start angles and lengths are in degrees, clockwise from the positive x axis. drawIcon
     * converts them with Math.toRadians.
     */
    protected float mInnerStartAngle;
    protected float mOuterStartAngle;
    protected float mInnerArcAngleLength;
    protected float mOuterArcAngleLength;

    /**
     * Radii in pixels about the circle center; drawIcon places that center at outerRadius plus the
     * canvas padding.
     */
    protected int mInnerRadius;
    protected int mOuterRadius;

    /**
     * OnOffButtonTapDrawBehavior checks only for 180 and 270, which move its angles into the range
     * -2π to 0.
     */
    protected int mOrientation;

    public ButtonTapDrawParamsHolder() {
    }

    public void setInnerAntiCWx(float value) {
        mInnerAntiCWx = value;
    }

    public void setInnerAntiCWy(float value) {
        mInnerAntiCWy = value;
    }

    public void setOuterAntiCWx(float value) {
        mOuterAntiCWx = value;
    }

    public void setOuterAntiCWy(float value) {
        mOuterAntiCWy = value;
    }

    public void setInnerCWx(float value) {
        mInnerCWx = value;
    }

    public void setInnerCWy(float value) {
        mInnerCWy = value;
    }

    public void setOuterCWx(float value) {
        mOuterCWx = value;
    }

    public void setOuterCWy(float value) {
        mOuterCWy = value;
    }

    public void setInnerStartAngle(float value) {
        mInnerStartAngle = value;
    }

    public void setOuterStartAngle(float value) {
        mOuterStartAngle = value;
    }

    public void setInnerArcAngleLength(float value) {
        mInnerArcAngleLength = value;
    }

    public void setOuterArcAngleLength(float value) {
        mOuterArcAngleLength = value;
    }

    public void setInnerRadius(int value) {
        mInnerRadius = value;
    }

    public void setOuterRadius(int value) {
        mOuterRadius = value;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }
}
