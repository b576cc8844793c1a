package com.motorola.camera.ui.v3.widgets.settings.drawbehaviors;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Button draw behavior that only accounts for anti-clockwise gulf
 * and clockwise borders without having to erase the extra flappy line
 * that is on the top of the white arc
 *
 */
public class AntiCWGulfCWRegularBoundaryButtonDrawBehavior extends RegularButtonDrawBehavior {
    protected final int GULF_WIDTH = 4;
    protected Paint mGapPaint;

    public AntiCWGulfCWRegularBoundaryButtonDrawBehavior() {
        //make a paint object for drawing the gulf
        mGapPaint = new Paint();
        mGapPaint.setAntiAlias(true);
        mGapPaint.setDither(true);
        mGapPaint.setStrokeJoin(Paint.Join.BEVEL);
        mGapPaint.setStrokeCap(Paint.Cap.SQUARE);
        mGapPaint.setStrokeWidth(mGulfSliceStrokeWidth);
        // Reads base-class fields, so they must already be set by the end of the
        // RegularButtonDrawBehavior constructor.
        mGapPaint.setColor(mArcColor);
        mGapPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void drawInnerArc(Canvas canvas) {
        //account for the gulf
        mInnerArcAngleLength -= 0;
        mInnerStartAngle += 0;

        super.drawInnerArc(canvas);
    }

    @Override
    protected void drawOuterArc(Canvas canvas) {
        //extend the arc to hide outer arc start corner
        mOuterArcAngleLength -= Math.abs(mOuterStartAngle - mInnerStartAngle);
        mOuterStartAngle = mInnerStartAngle;

        //call base implementation to render
        super.drawOuterArc(canvas);
    }

    @Override
    protected void drawAntiClockwiseBoundary(Canvas canvas) {
        //Restore canvas usage constants
        mPaint.setStrokeWidth(0);
        mPaint.setColor(mArcColor);
        mPaint.setStyle(Paint.Style.STROKE);

        // Positions must be refreshed first; the line uses mGapPaint, which has the arc color and
        // gulf stroke width.
        setupAntiCWParams();
        canvas.drawLine(mInnerAntiCWx, mInnerAntiCWy, mOuterAntiCWx, mOuterAntiCWy, mGapPaint);

        //Restore paint
        mPaint.setStrokeWidth(mGulfSliceStrokeWidth);
        mPaint.setColor(mSliceColor);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void setupAntiCWParams() {
        //calculate center positions
        int centerX = mOuterRadius + mCanvasPadding;
        int centerY = mOuterRadius + mCanvasPadding;
        double startAngle = 0;
        double xPos = 0;
        double yPos = 0;
        //calculate inner arc anti-CW position
        startAngle = 0 - mInnerStartAngle;
        xPos = mInnerRadius * Math.cos(Math.toRadians(startAngle));
        yPos = mInnerRadius * Math.sin(Math.toRadians(startAngle));

        mInnerAntiCWx = centerX + (float)xPos;
        mInnerAntiCWy = centerY - (float)yPos;

        //calculate outer arc anti-CW position
        startAngle = 0 - mOuterStartAngle;
        xPos = mOuterRadius * Math.cos(Math.toRadians(startAngle));
        yPos = mOuterRadius * Math.sin(Math.toRadians(startAngle));

        mOuterAntiCWx = centerX + (float)xPos;
        mOuterAntiCWy = centerY - (float)yPos;
    }
}
