/*
 * Draws a settings-wheel button like the regular one, but cuts its inner arc short and fills a
 * thin four-sided end-of-list marker just clockwise of it in the list-end color. It hooks into the
 * base draw sequence: drawInnerArc shortens the inner arc and places the marker's inner start,
 * then drawOuterArc recomputes the outer arc length to match, works out the marker's outer angles
 * and paints the marker. The offset given to setOffset is read by every modulo step, so it must be
 * set before draw.
 */
package com.motorola.camera.ui.v3.widgets.settings.drawbehaviors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;

/**
 * A {@link ButtonDrawBehavior} that defines how to draw a button with a
 * shortened inner arc followed by an end of list marker. Used for drawing
 * buttons to act as the clockwise end of a settings list.
 */
public class CWEndButtonDrawBehavior extends RegularButtonDrawBehavior {

    protected final double END_WHEEL_START_SEPARATION_ANGLE_LENGTH = 6.9;
    /**
     * Fixed inner angular width of the end marker, in degrees; the constructor copies it into
     * mEndListMarkerInnerAngleLength.
     */
    protected final double END_MARKER_SEPARATION_ANGLE_LENGTH = 1.6;
    protected final double END_MARKER_SEPARATION_ANGLE_OFFSET = 4.75;
    /**
     * Angular gap in degrees between the end of the shortened inner arc and the start of the
     * marker.
     */
    protected final double END_MARKER_SEPARATION_SPACE = .5;
    /**
     * Degrees cut from the inner arc length on each draw to make room for the gap and the marker.
     */
    protected final double OFFSET_CONSTANT = 8.321768;

    /**
     * Fill paint for the marker only; the button itself is still painted with the base class
     * paints.
     */
    protected Paint mEndPaint;
    protected int mSettingsListEndColor;
    /**
     * Marker angles in degrees, in the same clockwise convention as the button's arcs; the inner
     * ones are set in drawInnerArc and the constructor, the outer ones in drawOuterArc.
     */
    protected float mEndListMarkerInnerStartAngle, mEndListMarkerOuterStartAngle;
    protected float mEndListMarkerInnerAngleLength, mEndListMarkerOuterAngleLength;

    protected float mEndMarkerInnerAntiCWx;
    protected float mEndMarkerInnerAntiCWy;
    protected float mEndMarkerOuterAntiCWx;
    protected float mEndMarkerOuterAntiCWy;
    protected float mEndMarkerInnerCWx;
    protected float mEndMarkerInnerCWy;
    protected float mEndMarkerOuterCWx;
    protected float mEndMarkerOuterCWy;
    protected float mEndListMarkerSeparationAngleOffset;
    /**
     * Divider spacing in degrees, stored by setOffset. It is 0 until then, and a double modulo by
     * 0 yields NaN, which spreads into every outer angle.
     */
    protected float mOffset;

    public CWEndButtonDrawBehavior() {
        super();
        mSettingsListEndColor = CameraApp.getInstance().getResources().getColor(
            R.color.settings_wheel_list_end_color);

        mEndPaint = new Paint();
        mEndPaint.setAntiAlias(true);
        mEndPaint.setDither(true);
        mEndPaint.setStrokeWidth(0);
        mEndPaint.setColor(mSettingsListEndColor);
        mEndPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mEndListMarkerInnerAngleLength = (float) END_MARKER_SEPARATION_ANGLE_LENGTH;
    }

    /**
     * Set the offset in whatever units this Behavior is rendering in.
     */
    @Override
    public void setOffset(float offset) {
        mOffset = offset;
    }

    /**
     * Runs first in draw. The base draw reloads mInnerArcAngleLength from its argument each time,
     * so the cut does not build up across draws. Example: start 30 and length 40 give a length of
     * 31.678232 and a marker start of 62.178232.
     */
    @Override
    protected void drawInnerArc(Canvas canvas) {
        // Shorten the inner arc to leave room for the end of list marker.
        mInnerArcAngleLength -= (float) OFFSET_CONSTANT;

        // This is the start of the actual end of list marker.
        mEndListMarkerInnerStartAngle = mInnerStartAngle
            + mInnerArcAngleLength + (float)END_MARKER_SEPARATION_SPACE;
        // The base step only sets up the inner bounding rectangle; the shortened length is what
        // the clockwise corner, drawInside and drawShadow see later.
        super.drawInnerArc(canvas);
    }

    @Override
    protected void drawOuterArc(Canvas canvas) {
        // Since we adjusted inner angle length we have to adjust outer angle
        // length to match.
        double ratio =
            ((0 - (mInnerStartAngle + mInnerArcAngleLength)) % mOffset);
        // Finds the outer-circle angle whose point has the same cosine projection as the inner
        // point at ratio degrees, that is acos(inner*cos(ratio)/outer). Example: inner 60, outer
        // 100, ratio 0 gives acos(0.6), about 53.13 degrees.
        double R = mInnerRadius * Math.cos(Math.toRadians(ratio));
        double r = Math.acos(R / mOuterRadius);
        float outerArcAngleLength = (float)(180 * r / Math.PI);
        // The new outer length is the distance between the outer start and that projected angle,
        // shifted back by one offset. Both are taken as absolute values, so the sign of mOffset
        // does not flip the result.
        mOuterArcAngleLength = Math.abs(
            Math.abs(mOuterStartAngle) -
                Math.abs((0 - outerArcAngleLength) + mOffset));
        super.drawOuterArc(canvas);

        // Outer start angle and angle length of the end of list marker.
        {
            // Same projection for the marker's inner start angle, shifted by one offset to give
            // the marker's outer start.
            ratio = (mEndListMarkerInnerStartAngle % mOffset);
            R = mInnerRadius * Math.cos(Math.toRadians(ratio));
            r = Math.acos(R / mOuterRadius);
            float outerStartAngle = (float)(180 * r / Math.PI);
            mEndListMarkerOuterStartAngle = outerStartAngle + Math.abs(mOffset);

            // Projects the marker's inner end (start plus its fixed width) the same way. The outer
            // length is the gap between that projected end and the outer start.
            ratio =
                ((mEndListMarkerInnerStartAngle + mEndListMarkerInnerAngleLength) %
                    mOffset);
            R = mInnerRadius * Math.cos(Math.toRadians(ratio));
            r = Math.acos(R / mOuterRadius);
            outerArcAngleLength = (float)(180 * r / Math.PI);
            mEndListMarkerOuterAngleLength = Math.abs(
                Math.abs(Math.abs(mOffset) + outerArcAngleLength) -
                Math.abs(mEndListMarkerOuterStartAngle));
        }
        // Must run after both marker angles above are set, since the corners are computed from
        // them.
        setupEndMarkerParams(canvas);
    }

    /**
     * Puts the four marker corners on the inner and outer circles around the shared center and
     * fills the quadrilateral between them with mEndPaint. Filling closes the path from the inner
     * clockwise corner back to the start.
     */
    protected void setupEndMarkerParams(Canvas canvas) {
        int x_center = mOuterRadius + mCanvasPadding;
        int y_center = mOuterRadius + mCanvasPadding;
        mEndMarkerInnerAntiCWx =
            x_center + (float)(mInnerRadius * Math.cos(Math.toRadians(0 - mEndListMarkerInnerStartAngle)));
        mEndMarkerInnerAntiCWy =
            y_center - (float)(mInnerRadius * Math.sin(Math.toRadians(0 - mEndListMarkerInnerStartAngle)));

        mEndMarkerOuterAntiCWx =
            x_center + (float)(mOuterRadius * Math.cos(Math.toRadians(0 - mEndListMarkerOuterStartAngle)));
        mEndMarkerOuterAntiCWy =
            y_center - (float)(mOuterRadius * Math.sin(Math.toRadians(0 - mEndListMarkerOuterStartAngle)));

        mEndMarkerInnerCWx =
            x_center + (float)(mInnerRadius * Math.cos(Math.toRadians(0 - mEndListMarkerInnerStartAngle - mEndListMarkerInnerAngleLength)));
        mEndMarkerInnerCWy =
            y_center - (float)(mInnerRadius * Math.sin(Math.toRadians(0 - mEndListMarkerInnerStartAngle - mEndListMarkerInnerAngleLength)));

        mEndMarkerOuterCWx =
            x_center + (float)(mOuterRadius * Math.cos(Math.toRadians(0 - mEndListMarkerOuterStartAngle - mEndListMarkerOuterAngleLength)));
        mEndMarkerOuterCWy =
            y_center - (float)(mOuterRadius * Math.sin(Math.toRadians(0 - mEndListMarkerOuterStartAngle - mEndListMarkerOuterAngleLength)));

        Path p = new Path();
        p.moveTo(mEndMarkerInnerAntiCWx, mEndMarkerInnerAntiCWy);
        p.lineTo(mEndMarkerOuterAntiCWx, mEndMarkerOuterAntiCWy);
        p.lineTo(mEndMarkerOuterCWx, mEndMarkerOuterCWy);
        p.lineTo(mEndMarkerInnerCWx, mEndMarkerInnerCWy);
        canvas.drawPath(p, mEndPaint);
    }
}
