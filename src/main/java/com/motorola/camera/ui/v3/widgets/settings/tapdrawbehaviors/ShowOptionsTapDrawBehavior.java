/*
 * Draws a settings button that carries an indicator ring segment, a filled band between an outer
 * and an inner circle. draw() first runs the base drawing, then paints the ring segment, then
 * paints the button over it. The segment turns the active or inactive colour by the pressed state.
 * Its shape comes from the radii and angles in ButtonTapDrawParamsHolder and from corner points
 * inherited from the base class.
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

public class ShowOptionsTapDrawBehavior extends BaseButtonTapDrawBehavior {

    /**
     * Pixel width scaled by screen density; the code uses it as a margin that pulls the outer
     * bound in and pushes the inner bound out.
     */
    private int mArcStrokeWidth = (int)(SettingsConstants.ARC_STROKE_WIDTH * mDensity);
    private RectF mOuterRectF = new RectF();
    private RectF mInnerRectF = new RectF();
    protected Paint mPaint = new Paint();
    private int mEnabledColor, mDisabledColor;
    /**
     * Density-scaled amount that pushes both arc bounds back outward, by undoing part of the
     * stroke margin on each side.
     */
    private int mFlushOffset;

    public ShowOptionsTapDrawBehavior(AppSettings.SETTING mode) {

        super(mode);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);

        Resources res = CameraApp.getInstance().getResources();
        mEnabledColor = res.getColor(R.color.button_active_color);
        mDisabledColor = res.getColor(R.color.button_inactive_color);
        mFlushOffset = (int)(SettingsConstants.FLUSH_OFFSET * mDensity);
    }

    @Override
    public void draw(Canvas canvas, Drawable drawable,
            ButtonTapDrawParamsHolder buttonTapDrawParamsHolder, boolean buttonState,
            boolean buttonEnableState, int mColorIndex) {

        // The order sets the layering: base drawing first, the ring segment over it, and the
        // button last so it sits on top of the ring.
        super.draw(canvas, drawable, buttonTapDrawParamsHolder, buttonState, buttonEnableState,
                mColorIndex);

        drawIndicatorArc(canvas, buttonTapDrawParamsHolder, buttonState);
        super.drawButton(canvas, drawable, buttonTapDrawParamsHolder, buttonState,
                buttonEnableState);
    }

    protected void drawIndicatorArc(Canvas canvas,
            ButtonTapDrawParamsHolder buttonTapDrawParamsHolder, boolean buttonState) {

        // The outer bound works out to the canvas centre ± (outerRadius − stroke + flush). For
        // example, width 200, outer radius 80, stroke 4, flush 2 gives outerLeft 24, rect left 22,
        // right 178, that is 100 ± 78.
        int outerLeft = canvas.getWidth() / 2 - buttonTapDrawParamsHolder.mOuterRadius
                + mArcStrokeWidth;
        int outerTop = canvas.getHeight() / 2 - buttonTapDrawParamsHolder.mOuterRadius
                + mArcStrokeWidth;
        int innerLeft = canvas.getWidth() / 2 - buttonTapDrawParamsHolder.mInnerRadius
                - mArcStrokeWidth;
        int innerTop = canvas.getHeight() / 2 - buttonTapDrawParamsHolder.mInnerRadius
                - mArcStrokeWidth;

        mOuterRectF
                .set(
                        outerLeft - mFlushOffset,
                        outerTop - mFlushOffset,
                        ((buttonTapDrawParamsHolder.mOuterRadius * 2) + outerLeft)
                                - (mArcStrokeWidth * 2)
                                + mFlushOffset,
                        ((buttonTapDrawParamsHolder.mOuterRadius * 2) + outerTop)
                                - (mArcStrokeWidth * 2)
                                + mFlushOffset);

        // The inner bound is the centre ± (innerRadius + stroke − flush). With inner radius 30,
        // stroke 4 and flush 2 it runs from 68 to 132, that is 100 ± 32.
        mInnerRectF
                .set(
                        innerLeft + mFlushOffset,
                        innerTop + mFlushOffset,
                        ((buttonTapDrawParamsHolder.mInnerRadius * 2) + innerLeft)
                                + (mArcStrokeWidth * 2)
                                - mFlushOffset,
                        ((buttonTapDrawParamsHolder.mInnerRadius * 2) + innerTop)
                                + (mArcStrokeWidth * 2)
                                - mFlushOffset);

        if (buttonState == true) {
            mPaint.setColor(mEnabledColor);
        } else {
            mPaint.setColor(mDisabledColor);
        }

        // The style is set to FILL on every call, replacing the STROKE set in the constructor, so
        // the closed path is painted solid.
        mPaint.setStyle(Paint.Style.FILL);

        // Closed ring segment: along the outer arc, then back along the inner arc in reverse
        Path p = new Path();

        p.moveTo(mInnerAntiCWx, mInnerAntiCWy);
        p.lineTo(mOuterAntiCWx, mOuterAntiCWy);
        p.arcTo(mOuterRectF, buttonTapDrawParamsHolder.mOuterStartAngle,
                buttonTapDrawParamsHolder.mOuterArcAngleLength);
        p.lineTo(mInnerCWx, mInnerCWy);
        // The inner arc starts at its far end and sweeps back by a negative length. The path
        // therefore runs opposite to the outer arc and closes as one band.
        p.arcTo(mInnerRectF,
                buttonTapDrawParamsHolder.mInnerStartAngle
                        + buttonTapDrawParamsHolder.mInnerArcAngleLength, 0f
                        - buttonTapDrawParamsHolder.mInnerArcAngleLength);
        // With even-odd filling, only the area enclosed by the band is painted.
        p.setFillType(Path.FillType.EVEN_ODD);

        canvas.drawPath(p, mPaint);
    }
}
