package com.motorola.camera.ui.v3.widgets.settings.drawbehaviors;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Button draw behavior that only accounts for anti-clockwise regular arc entry
 * and clockwise gulf running outside the clockwise borders
 *
 */
public class AntiCWRegularBoundaryCWGulfButtonDrawBehavior extends RegularButtonDrawBehavior {
    protected final int GULF_WIDTH = 4;
    protected Paint mGapPaint;

    public AntiCWRegularBoundaryCWGulfButtonDrawBehavior() {
        //make a paint object for drawing the gulf
        mGapPaint = new Paint();
        mGapPaint.setAntiAlias(true);
        mGapPaint.setDither(true);
        mGapPaint.setStrokeJoin(Paint.Join.BEVEL);
        mGapPaint.setStrokeCap(Paint.Cap.SQUARE);
        mGapPaint.setStrokeWidth(mGulfSliceStrokeWidth);
        mGapPaint.setColor(mArcColor);
        mGapPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void drawInnerArc(Canvas canvas) {
        // The inner arc keeps its full length here, unlike the variant with no anticlockwise
        // boundary and a clockwise gulf.
        super.drawInnerArc(canvas);
    }

    @Override
    protected void drawClockwiseBoundary(Canvas canvas) {
        //Restore canvas usage constants
        mPaint.setStrokeWidth(mGulfSliceStrokeWidth);
        mPaint.setColor(mArcColor);
        mPaint.setStyle(Paint.Style.STROKE);

        // The line is drawn with mGapPaint, which has the arc color and gulf stroke width.
        setupCWParams();
        canvas.drawLine(mInnerCWx, mInnerCWy, mOuterCWx, mOuterCWy, mGapPaint);

        //Restore paint
        mPaint.setStrokeWidth(mSliceStrokeWidth);
        mPaint.setColor(mSliceColor);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void setupCWParams() {
        //calculate center positions
        int centerX = mOuterRadius + mCanvasPadding;
        int centerY = mOuterRadius + mCanvasPadding;
        double startAngle = 0;
        double xPos = 0;
        double yPos = 0;
        //calculate inner arc CW position
        startAngle = 0 - mInnerStartAngle - mInnerArcAngleLength;
        xPos = mInnerRadius * Math.cos(Math.toRadians(startAngle));
        yPos = mInnerRadius * Math.sin(Math.toRadians(startAngle));

        mInnerCWx = centerX + (float)xPos;
        mInnerCWy = centerY - (float)yPos;

        //calculate outer arc CW position
        startAngle = 0 - mOuterStartAngle - mOuterArcAngleLength;
        xPos = mOuterRadius * Math.cos(Math.toRadians(startAngle));
        yPos = mOuterRadius * Math.sin(Math.toRadians(startAngle));

        mOuterCWx = centerX + (float)xPos;
        mOuterCWy = centerY - (float)yPos;
    }
}
