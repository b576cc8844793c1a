package com.motorola.camera.ui.v3.widgets.settings.drawbehaviors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;

/**
 * Button draw behavior that only accounts for anti-clockwise borders ending an anti-clockwise arc
 *
 */
public class AntiCWEndButtonDrawBehavior extends RegularButtonDrawBehavior {
    /**
     * All four angles are in degrees. The slice start moves 6.9° clockwise. The end marker starts
     * 4.75° past the original start and spans 1.6°, so it ends at 6.35° and stays inside the
     * removed 6.9°.
     */
    protected final double END_WHEEL_START_SEPARATION_ANGLE_LENGTH = 6.9;
    protected final double END_MARKER_SEPARATION_ANGLE_LENGTH = 1.6;
    protected final double END_MARKER_SEPARATION_ANGLE_OFFSET = 4.75;
    protected final double END_MARKER_SEPARATION_SPACE = 0.5;

    protected float mEndListMarkerInnerStartAngle;
    protected float mEndListMarkerInnerAngleLength;
    protected float mEndListMarkerOuterStartAngle;
    protected float mEndListMarkerOuterAngleLength;
    protected float mEndListMarkerSeparationAngleOffset;

    protected float mEndMarkerInnerCWx;
    protected float mEndMarkerInnerCWy;
    protected float mEndMarkerOuterCWx;
    protected float mEndMarkerOuterCWy;
    protected float mEndMarkerInnerAntiCWx;
    protected float mEndMarkerInnerAntiCWy;
    protected float mEndMarkerOuterAntiCWx;
    protected float mEndMarkerOuterAntiCWy;

    protected int mSettingsListEndColor;
    protected Paint mEndPaint;

    public AntiCWEndButtonDrawBehavior() {
        mSettingsListEndColor = CameraApp.getInstance().getResources().getColor(R.color.settings_wheel_list_end_color);
        //make a paint object for drawing the end marker
        mEndPaint = new Paint();
        mEndPaint.setAntiAlias(true);
        mEndPaint.setDither(true);
        mEndPaint.setStrokeWidth(0);
        mEndPaint.setColor(mSettingsListEndColor);
        mEndPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Only the inner angular length is fixed; the outer length is derived in drawOuterArc.
        mEndListMarkerInnerAngleLength = (float) END_MARKER_SEPARATION_ANGLE_LENGTH;
    }

    @Override
    protected void drawInnerArc(Canvas canvas) {
        //initial angle offset: differentiates button from each other plus separation slice angle
        mEndListMarkerInnerStartAngle = mInnerStartAngle + (float) END_MARKER_SEPARATION_ANGLE_OFFSET;

        // Shortening the length by the same amount as the start moves keeps the clockwise end
        // where it was.
        mInnerArcAngleLength -= (float) END_WHEEL_START_SEPARATION_ANGLE_LENGTH;
        mInnerStartAngle += (float) END_WHEEL_START_SEPARATION_ANGLE_LENGTH;
        super.drawInnerArc(canvas);
    }

    @Override
    protected void drawOuterArc(Canvas canvas) {
        // Projects the inner start point onto the outer circle at the same x. This makes the
        // anticlockwise edge a straight vertical cut. Requires mInnerRadius <= mOuterRadius;
        // otherwise the acos argument can exceed 1 and yields NaN. Example: inner 100, outer 150,
        // inner start -60° gives arc 50, acos(1/3) = 70.53°, outer start -70.53°.
        double arc = 0;
        double startAngle = 0;
        float sanitizedStartAngle = 0;

        //calculate outer arc start from the new inner arc start
        //trasform start angle into cartesian coordinates
        startAngle = 0 - mInnerStartAngle;
        //calculate the anticlockwise break in distance
        arc = mInnerRadius * Math.cos(Math.toRadians(startAngle));
        //calculate the angle using the distance as corner
        startAngle = Math.acos(arc / mOuterRadius);
        //transform the result from radians to degrees
        sanitizedStartAngle = (float) (startAngle * 180 / Math.PI);
        //adjust arc angle length for new start angle
        //start angle offset
        mOuterArcAngleLength -= Math.abs(Math.abs(mOuterStartAngle) - Math.abs(sanitizedStartAngle));
        //apply offset
        mOuterStartAngle = 0 - sanitizedStartAngle;
        //render anti clockwise wheel slice arc now using the offset info
        super.drawOuterArc(canvas);

        //calculate the end marker outer start from its inner start
        //trasform start angle into cartesian coordinates
        startAngle = 0 - mEndListMarkerInnerStartAngle;
        //calculate the anticlockwise break in distance
        arc = mInnerRadius * Math.cos(Math.toRadians(startAngle));
        //calculate the angle using the distance as corner
        startAngle = Math.acos(arc / mOuterRadius);
        //transform the result from radians to degrees
        sanitizedStartAngle = (float) (startAngle * 180 / Math.PI);

        // The marker's outer start uses the same vertical projection as the slice edge.
        mEndListMarkerOuterStartAngle = 0 - sanitizedStartAngle;

        //calculate the end angle
        double endAngle = 0 - (mEndListMarkerInnerStartAngle + mEndListMarkerInnerAngleLength);
        //calculate the clockwise break in distance
        arc = mInnerRadius * Math.cos(Math.toRadians(endAngle));
        //calculate the angle using the distance as corner
        endAngle = Math.acos(arc / mOuterRadius);
        //transform the result from radians to degrees
        float sanitizedEndAngle = (float) (endAngle * 180 / Math.PI);
        //calculate clockwise length
        mEndListMarkerOuterAngleLength =
                Math.abs(Math.abs(sanitizedEndAngle) - Math.abs(mEndListMarkerOuterStartAngle));

        // Must run after both marker outer angles are computed above; it also draws the marker.
        setupEndMarkerParams(canvas);
    }

    /**
     * Finds the four marker corners and fills the quadrilateral between them. Angles are negated
     * to get counterclockwise maths angles, and y is subtracted because canvas y grows downward.
     * The fill closes the path implicitly.
     */
    protected void setupEndMarkerParams(Canvas canvas) {
        double startAngle = 0;
        double xPos = 0;
        double yPos = 0;

        int centerX = mOuterRadius + mCanvasPadding;
        int centerY = mOuterRadius + mCanvasPadding;

        //calculate marker start position and draw marker
        startAngle = 0 - mEndListMarkerInnerStartAngle;
        xPos = mInnerRadius * Math.cos(Math.toRadians(startAngle));
        yPos = mInnerRadius * Math.sin(Math.toRadians(startAngle));
        mEndMarkerInnerAntiCWx = centerX + (float)xPos;
        mEndMarkerInnerAntiCWy = centerY - (float)yPos;

        startAngle = 0 - mEndListMarkerOuterStartAngle;
        xPos = mOuterRadius * Math.cos(Math.toRadians(startAngle));
        yPos = mOuterRadius * Math.sin(Math.toRadians(startAngle));
        mEndMarkerOuterAntiCWx = centerX + (float)xPos;
        mEndMarkerOuterAntiCWy = centerY - (float)yPos;

        startAngle = 0 - mEndListMarkerInnerStartAngle - mEndListMarkerInnerAngleLength;
        xPos = mInnerRadius * Math.cos(Math.toRadians(startAngle));
        yPos = mInnerRadius * Math.sin(Math.toRadians(startAngle));
        mEndMarkerInnerCWx = centerX + (float)xPos;
        mEndMarkerInnerCWy = centerY - (float)yPos;

        startAngle = 0 - mEndListMarkerOuterStartAngle - mEndListMarkerOuterAngleLength;
        xPos = mOuterRadius * Math.cos(Math.toRadians(startAngle));
        yPos = mOuterRadius * Math.sin(Math.toRadians(startAngle));
        mEndMarkerOuterCWx = centerX + (float)xPos;
        mEndMarkerOuterCWy = centerY - (float)yPos;

        Path markerEndRectangle = new Path();
        markerEndRectangle.moveTo(mEndMarkerInnerAntiCWx, mEndMarkerInnerAntiCWy);
        markerEndRectangle.lineTo(mEndMarkerOuterAntiCWx, mEndMarkerOuterAntiCWy);
        markerEndRectangle.lineTo(mEndMarkerOuterCWx, mEndMarkerOuterCWy);
        markerEndRectangle.lineTo(mEndMarkerInnerCWx, mEndMarkerInnerCWy);
        canvas.drawPath(markerEndRectangle, mEndPaint);
    }
}
