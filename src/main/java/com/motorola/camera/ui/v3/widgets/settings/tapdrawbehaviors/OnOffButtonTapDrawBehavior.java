/*
 * Draws an on/off setting segment as a filled band along the outer rim of the circle, colored by
 * the button state. draw first runs the base draw, which copies the segment's corners into fields,
 * and then drawIndicatorArc builds the band from those corners. The band's outer edge follows a
 * circle slightly beyond the outer radius, its inner edge lies one indicator width further in, and
 * its ends run along the segment's edges. getArcLength turns pairs of atan2 angles into the sweep
 * lengths that Path.arcTo needs.
 */
package com.motorola.camera.ui.v3.widgets.settings.tapdrawbehaviors;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.ui.v3.widgets.settings.SettingsConstants;

public class OnOffButtonTapDrawBehavior extends BaseButtonTapDrawBehavior {

    private int mEnabledColor;
    private int mDisabledColor;
    /**
     * Field initializers run after super(setting), so mDensity already holds the display density.
     * Multiplying by 0 makes this width 0 px, so it drops out of every radius below.
     */
    private int mOuterRadiusStrokeWidth = (int) (0.0f * mDensity);
    /**
     * Thickness of the band in pixels: its inner edge sits this far inside the outer radius.
     */
    private int mIndicatorRadiusStrokeWidth = (int) (SettingsConstants.INDICATOR_STROKE_WIDTH * mDensity);
    /**
     * Bounds reused on each call for the outer and inner circles of the band, both centered on the
     * canvas.
     */
    private RectF mOuterRectF = new RectF();
    private RectF mInnerRectF = new RectF();
    /**
     * The constructor sets FILL_AND_STROKE, but drawIndicatorArc resets the style to FILL before
     * each fill.
     */
    protected Paint mPaint = new Paint();
    private int mFlushOffset;   //extra margin around the outer arc bounds

    public OnOffButtonTapDrawBehavior(AppSettings.SETTING setting) {
        super(setting);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeWidth(0.0f);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        CameraApp cameraApp = CameraApp.getInstance();
        Resources res = cameraApp.getResources();
        mEnabledColor = res.getColor(R.color.button_active_slice_color);
        mDisabledColor = res.getColor(R.color.button_inactive_slice_color);
        mFlushOffset = (int) (SettingsConstants.FLUSH_OFFSET * mDensity);
    }


    /**
     * The setting argument is ignored: on maps to position 1 and off to 0. A behavior built from a
     * setting has empty icon lists, so getIcon returns the default icon for either position.
     */
    @Override
    public int getSelectedIndex(boolean isOn, AppSettings.SETTING setting) {
        // Logic to determine highlighted button
        if(isOn) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void draw(Canvas canvas, Drawable rotateDrawable,
                            ButtonTapDrawParamsHolder buttonTapDrawParamsHolder,
                            boolean buttonState,
                            boolean buttonEnableState,
                            int selectedPosition) {
        // super.draw must run first, because drawIndicatorArc reads the corner fields it copies.
        super.draw(canvas, rotateDrawable, buttonTapDrawParamsHolder, buttonState, buttonEnableState, selectedPosition);
        drawIndicatorArc(canvas, buttonTapDrawParamsHolder, buttonState);
    }

    /**
     * Works from the corner fields set by the last draw and builds a new Path on each call.
     */
    protected void drawIndicatorArc(Canvas canvas,
                                    ButtonTapDrawParamsHolder buttonTapDrawParamsHolder,
                                    boolean buttonState) {


        //
        // Outer Indicator Diameter
        //
        int outerIndicatorRadius = 2 *
                (buttonTapDrawParamsHolder.mOuterRadius - mOuterRadiusStrokeWidth);

        //
        // Inner Indicator Diameter
        //
        int innerIndicatorRadius = 2 *
                (buttonTapDrawParamsHolder.mOuterRadius -
                        (mIndicatorRadiusStrokeWidth + mOuterRadiusStrokeWidth));

        //
        // Top Left Corners of the outer and inner indicator bounds
        //
        int outerRadiusOriginX =
                (canvas.getWidth() / 2) - buttonTapDrawParamsHolder.mOuterRadius +
                        mOuterRadiusStrokeWidth;

        int outerRadiusOriginY =
                (canvas.getHeight() / 2) - buttonTapDrawParamsHolder.mOuterRadius +
                        mOuterRadiusStrokeWidth;

        // These are the top-left corners of the squares bounding circles of radius outerRadius and
        // outerRadius minus the stroke. Together with the diameters above, both squares are
        // centered on the canvas.
        int innerRadiusOriginX = (canvas.getWidth() / 2) -
                buttonTapDrawParamsHolder.mOuterRadius + mOuterRadiusStrokeWidth +
                mIndicatorRadiusStrokeWidth;

        int innerRadiusOriginY = (canvas.getHeight() / 2) -
                buttonTapDrawParamsHolder.mOuterRadius + mOuterRadiusStrokeWidth +
                mIndicatorRadiusStrokeWidth;

        // The outer bounds grow by mFlushOffset on every side. Example: a 300×300 canvas, radius
        // 120, stroke 12 and offset 2 give outer bounds (28, 28, 272, 272), radius 122, and inner
        // bounds (42, 42, 258, 258), radius 108.
        mOuterRectF.set(outerRadiusOriginX - mFlushOffset,
                    outerRadiusOriginY - mFlushOffset,
                    outerRadiusOriginX + outerIndicatorRadius + mFlushOffset,
                    outerRadiusOriginY + outerIndicatorRadius + mFlushOffset);

        mInnerRectF.set(innerRadiusOriginX, innerRadiusOriginY,
                innerRadiusOriginX + innerIndicatorRadius,
                innerRadiusOriginY + innerIndicatorRadius);

        // The band is built around the canvas center, while drawIcon uses outerRadius + padding.
        // The two agree when the canvas is 2 × (outerRadius + padding) on each side.
        int cOx = canvas.getWidth() / 2; // Center X Origin
        int cOy = canvas.getHeight() / 2; // Center Y Origin


        //
        // Angles in RADIANS are measured against the X axis of the canvas.
        //

        //
        // Direction from the inner to the outer CCW corner
        //
        float outerIndicatorArcCCWAngleStart = (float)Math.atan2((
                mOuterAntiCWy - mInnerAntiCWy),
                (mOuterAntiCWx - mInnerAntiCWx));

        //
        // Direction from the inner to the outer CW corner
        //
        float outerIndicatorArcCWAngleStart = (float)Math.atan2((
                mOuterCWy - mInnerCWy),
                (mOuterCWx - mInnerCWx));

        //
        // Outermost Arc Length Coordinates (Mutually Inclusive)
        //
        float outerIndicatorArcAntiCWx = mOuterAntiCWx;
        float outerIndicatorArcAntiCWy = mOuterAntiCWy;
        // atan2 about the canvas center gives radians in -π..π, positive below the x axis because
        // canvas y grows downward.
        float outerIndicatorArcStartAngle = (float)Math.atan2((outerIndicatorArcAntiCWy - cOy),
                (outerIndicatorArcAntiCWx - cOx));

        // For orientations 180 and 270, positive angles move down by 2π, so the range becomes
        // -2π..0 and its jump sits at 0 instead of at ±π. Example: corners at 170° and -170°
        // become -190° and -170°, and getArcLength gives 20°.
        if((buttonTapDrawParamsHolder.mOrientation == 180 ||
            buttonTapDrawParamsHolder.mOrientation == 270) &&
           outerIndicatorArcStartAngle > 0.0f) {
            outerIndicatorArcStartAngle = outerIndicatorArcStartAngle - (2 * (float)Math.PI);
        }

        float outerIndicatorArcCWx = mOuterCWx;
        float outerIndicatorArcCWy = mOuterCWy;
        float outerIndicatorArcEndAngle = (float)Math.atan2((outerIndicatorArcCWy - cOy),
                (outerIndicatorArcCWx - cOx));

        if((buttonTapDrawParamsHolder.mOrientation == 180 ||
            buttonTapDrawParamsHolder.mOrientation == 270) &&
           outerIndicatorArcEndAngle > 0.0f) {
            outerIndicatorArcEndAngle = outerIndicatorArcEndAngle - (2 * (float)Math.PI);
        }

        // Sweep from the counterclockwise corner to the clockwise corner; it runs clockwise when
        // positive.
        float outerIndicatorArcAngleLength = getArcLength(outerIndicatorArcStartAngle,
                outerIndicatorArcEndAngle);

        //
        // Given the position of the outermost coordinates for a arc the code below calculates
        // the coordinates of innerIndicatorArcCCWx, innerIndicatorArcCCWy, innerIndicatorArcCWx,
        // innerIndicatorArcCWy, and the angle length of the inner indicator arc.
        //

        //
        // Inner indicator coordinates
        //
        float innerIndicatorArcCCWx = 0.0f,
                innerIndicatorArcCCWy = 0.0f,
                innerIndicatorArcCWx = 0.0f,
                innerIndicatorArcCWy = 0.0f,
                innerIndicatorArcStartAngle = 0.0f,
                innerIndicatorArcEndAngle = 0.0f,
                innerIndicatorArcAngleLength = 0.0f;

        //
        // Unit direction along the CCW edge of the indicator arc
        //
        float relativeIndicatorArcCenterCCWx = 0.0f, relativeIndicatorArcCenterCCWy = 0.0f;

        //
        // Unit direction along the CW edge of the indicator arc
        //
        float relativeIndicatorArcCenterCWx = 0.0f, relativeIndicatorArcCenterCWy = 0.0f;
        float innerRadius = 0.0f;
        float indicatorArcRadiusWidthAdj = 0.0f;

        //
        // The radius of the inner indicator edge is given by:
        //      outerRadius - mOuterRadiusStrokeWidth - mIndicatorRadiusStrokeWidth
        //
        innerRadius = buttonTapDrawParamsHolder.mOuterRadius - mOuterRadiusStrokeWidth -
                mIndicatorRadiusStrokeWidth;

        // Compute the coordinate for the inner indicators mutually exclusive mCCW point
        relativeIndicatorArcCenterCCWx = (float)(Math.cos(outerIndicatorArcCCWAngleStart));
        relativeIndicatorArcCenterCCWy = (float)(Math.sin(outerIndicatorArcCCWAngleStart));
        // Distance along the segment's edge from the inner arc out to the band's inner edge. With
        // a radial edge, this puts the point at radius innerRadius. Example: inner radius 60 and
        // band radius 108 give 48 px.
        indicatorArcRadiusWidthAdj = innerRadius - buttonTapDrawParamsHolder.mInnerRadius;
        innerIndicatorArcCCWx = indicatorArcRadiusWidthAdj * relativeIndicatorArcCenterCCWx;
        innerIndicatorArcCCWy = indicatorArcRadiusWidthAdj * relativeIndicatorArcCenterCCWy;
        // The CCW end of the inner edge is the inner CCW corner moved that distance along the unit
        // direction of the CCW edge.
        innerIndicatorArcCCWx = innerIndicatorArcCCWx + mInnerAntiCWx;
        innerIndicatorArcCCWy = innerIndicatorArcCCWy + mInnerAntiCWy;
        innerIndicatorArcStartAngle = (float)Math.atan2((innerIndicatorArcCCWy - cOy),
                (innerIndicatorArcCCWx - cOx));
        if((buttonTapDrawParamsHolder.mOrientation == 180 ||
                buttonTapDrawParamsHolder.mOrientation == 270) &&
                innerIndicatorArcStartAngle > 0.0f) {
            innerIndicatorArcStartAngle = innerIndicatorArcStartAngle - (2 * (float)Math.PI);
        }

        // Compute the coordinate for the inner indicator's mutually exclusive mCW point
        int dx =  (int)((Math.abs(mOuterCWy) -
                   Math.abs(mInnerCWy)) *
                  (Math.abs(mOuterCWy) -
                   Math.abs(mInnerCWy)));

        // With non-negative coordinates the abs calls change nothing, so after the square root dx
        // is the CW edge's length truncated to whole pixels, e.g. offsets of 30 and 40 px give 50.
        dx += (int)((Math.abs(mOuterCWx) -
                    Math.abs(mInnerCWx)) *
                   (Math.abs(mOuterCWx) -
                    Math.abs(mInnerCWx)));

        dx = (int)Math.sqrt(dx);

        float widthAdjX =
                (float)(mIndicatorRadiusStrokeWidth / Math.cos(outerIndicatorArcCWAngleStart));

        // Only a distance longer than the CW edge is replaced; otherwise the CW end uses the same
        // distance as the CCW end.
        if(indicatorArcRadiusWidthAdj > dx) {
            indicatorArcRadiusWidthAdj = dx + widthAdjX;
        }

        relativeIndicatorArcCenterCWx = (float)(Math.cos(outerIndicatorArcCWAngleStart));
        relativeIndicatorArcCenterCWy = (float)(Math.sin(outerIndicatorArcCWAngleStart));
        innerIndicatorArcCWx = indicatorArcRadiusWidthAdj * relativeIndicatorArcCenterCWx;
        innerIndicatorArcCWy = indicatorArcRadiusWidthAdj * relativeIndicatorArcCenterCWy;
        innerIndicatorArcCWx = innerIndicatorArcCWx + mInnerCWx;
        innerIndicatorArcCWy = innerIndicatorArcCWy + mInnerCWy;
        innerIndicatorArcEndAngle = (float)Math.atan2((innerIndicatorArcCWy - cOy),
                (innerIndicatorArcCWx - cOx));

        if((buttonTapDrawParamsHolder.mOrientation == 180 ||
                buttonTapDrawParamsHolder.mOrientation == 270) &&
                innerIndicatorArcEndAngle > 0.0f) {
            innerIndicatorArcEndAngle = innerIndicatorArcEndAngle - (2 * (float)Math.PI);
        }

        //
        // Inner indicator arc's length
        //
        innerIndicatorArcAngleLength = getArcLength(innerIndicatorArcStartAngle,
                innerIndicatorArcEndAngle);

        if (buttonState) {
            mPaint.setColor(mEnabledColor);
        } else {
            mPaint.setColor(mDisabledColor);
        }

        mPaint.setStyle(Paint.Style.FILL);

        //
        // Draw clockwise indicator arc - Preconditions:
        //
        // 1) outerIndicatorArcStartAngle, outerIndicatorArcAngleLength
        //    and innerIndicatorArcAngleLength are measure in RADIANS
        //
        //

        Path path = new Path();

        // The outline runs from the inner CCW point out along the CCW edge, clockwise along the
        // outer circle, in along the CW edge, then back along the inner circle. drawPath closes
        // and fills it.
        path.moveTo(innerIndicatorArcCCWx, innerIndicatorArcCCWy);

        path.lineTo(outerIndicatorArcAntiCWx, outerIndicatorArcAntiCWy);

        // arcTo takes degrees, hence 180·rad/π. Because the outer bounds are inflated by
        // mFlushOffset, the arc starts just beyond the corner, and arcTo joins the two with a
        // short straight line.
        path.arcTo(mOuterRectF,
                (float) (180.0f * outerIndicatorArcStartAngle / Math.PI),
                (float) (180.0f * outerIndicatorArcAngleLength / Math.PI));

        path.lineTo(innerIndicatorArcCWx, innerIndicatorArcCWy);

        // Starts at the inner end angle (start + length) with a negative sweep, so the inner edge
        // is traced from the CW end back to the CCW end.
        path.arcTo(mInnerRectF,
                (float) ((180.0f * innerIndicatorArcStartAngle / Math.PI) +
                 (180.0f * innerIndicatorArcAngleLength / Math.PI)),
                (float) (0.0 - (180.0f * innerIndicatorArcAngleLength / Math.PI)));

        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, mPaint);
    }


    /**
     * Returns the clockwise sweep in radians between two atan2 angles. When the signs match or
     * either angle is 0, and when start is negative and end positive, the result is end − start,
     * e.g. -10° to 10° gives 20°. When start is positive and end negative, the arc crosses ±π and
     * the two pieces are added: 170° to -170° gives (−170+180)+(180−170) = 20°.
     */
    private float getArcLength(float startAngle, float endAngle) {
        float arcLength = 0.0f;

        // TRUE IF BOTH START & END ANGLES ARE IN THE SAME HALF
        boolean startAndEndAnglesAreInTheSameHalf = true;

        // TRUE IF ANGLE SPAN THROUGH/ABOUT 0 RADIANS
        boolean startAndEndAnglesSpan0 = false;

        // TRUE IF ANGLE SPAN THROUGH/ABOUT PI RADIANS
        boolean startAndEndAnglesSpan180 = false;

        //
        // Compute DELTA !
        //

        if (endAngle < 0.0f && startAngle > 0.0f) {
            startAndEndAnglesAreInTheSameHalf = false;
            startAndEndAnglesSpan180 = true;
        }

        if (endAngle > 0.0f && startAngle < 0.0f) {
            startAndEndAnglesAreInTheSameHalf = false;
            startAndEndAnglesSpan0 = true;
        }

        if (startAndEndAnglesAreInTheSameHalf) {
            arcLength = endAngle - startAngle;
        } else if (startAndEndAnglesSpan0) {
            arcLength = endAngle - startAngle;
        } else if (startAndEndAnglesSpan180) {
            arcLength = (float)(endAngle + Math.PI) +
                    (float)(Math.PI - startAngle);
        }

        return arcLength;
    }
}
