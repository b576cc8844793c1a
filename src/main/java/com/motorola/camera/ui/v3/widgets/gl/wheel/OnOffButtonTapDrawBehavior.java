/*
 * Draws the on/off indicator: a band of fixed thickness along the outer edge of a button, in the
 * active colour when currentlyShowing and the inactive colour otherwise. The band is built from
 * the button's own outer corners, the outer arc, and a smaller concentric circle. The edge lines
 * are intersected with that smaller circle and a side-side-side triangle gives its sweep. For top
 * buttons the canvas is mirrored first and reset to identity afterwards.
 */
package com.motorola.camera.ui.v3.widgets.gl.wheel;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.ui.v3.widgets.gl.trig.CircleLine;
import com.motorola.camera.ui.v3.widgets.gl.trig.TriangleSolver;

public class OnOffButtonTapDrawBehavior extends BaseButtonTapDrawBehavior
{
    /**
     * Band thickness in dp. It is scaled by mDensity, so a density of 2 gives a band 10 px thick.
     */
    public static final int INDICATOR_STROKE_WIDTH = 5;

    private final float mIndicatorRadiusStrokeWidth;
    protected final Paint mPaint;
    private final int mEnabledColor;
    private final int mDisabledColor;

    public OnOffButtonTapDrawBehavior(final AppSettings.SETTING setting)
    {
        super(setting);

        mIndicatorRadiusStrokeWidth = mDensity * INDICATOR_STROKE_WIDTH;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Resources res = CameraApp.getInstance().getResources();
        mEnabledColor = res.getColor(R.color.button_active_slice_color);
        mDisabledColor = res.getColor(R.color.button_inactive_slice_color);
    }

    @Override
    public int getSelectedIndex(boolean showingSubButton, AppSettings.SETTING setting)
    {
        // Index 1 is used while the sub-button shows and 0 otherwise, so the icon list is read as
        // [off, on].
        return showingSubButton ? 1 : 0;
    }

    @Override
    public void draw(Canvas canvas, ButtonDrawBehavior buttonDrawBehavior, boolean currentlyShowing,
            boolean isInnerArc)
    {
        if (buttonDrawBehavior.isTopButton())
        {
            Matrix matrix = new Matrix();
            // Mirrors about the canvas's horizontal midline so that a top button's band lands on
            // its flipped shape.
            matrix.postScale(1.0f, -1.0f, 0, canvas.getHeight() / 2.0f);
            canvas.setMatrix(matrix);
        }
        drawIndicatorArc(canvas, buttonDrawBehavior, currentlyShowing);
        if (buttonDrawBehavior.isTopButton())
        {
            canvas.setMatrix(new Matrix());
        }
    }

    protected void drawIndicatorArc(Canvas canvas, ButtonDrawBehavior buttonDrawBehavior,
            boolean currentlyShowing)
    {
        RectF oval = new RectF();
        RectF ovalIndicator = new RectF();

        PointF origin = buttonDrawBehavior.getOriginOffset();
        float outerRadius = buttonDrawBehavior.getOuterRadius();

        PointF posOuterCcw = buttonDrawBehavior.getOuterPosCcw();
        PointF posOuterCw = buttonDrawBehavior.getOuterPosCw();

        // Get the proper top/bottom by using the origin arc radius
        ovalIndicator.offsetTo(origin.x, origin.y);
        // The fresh RectF is empty at the origin, so a negative inset grows it into the bounds of
        // a circle of radius outerRadius minus the band thickness.
        ovalIndicator.inset(-(outerRadius - mIndicatorRadiusStrokeWidth),
                -(outerRadius - mIndicatorRadiusStrokeWidth));

        oval.offsetTo(origin.x, origin.y);
        oval.inset(-(outerRadius), -(outerRadius));

        // Finds where the counter-clockwise edge line, from the outer corner toward the inner
        // corner, crosses the smaller circle. Of the two crossings, the one nearest the outer
        // corner is kept, because it lies on the same side as the band.
        PointF innerIntersectCcw =
                CircleLine.chooseClosestIntersection(CircleLine.getCircleLineIntersectionPoint(posOuterCcw,
                        buttonDrawBehavior.getInnerPosCcw(), origin, outerRadius
                                - mIndicatorRadiusStrokeWidth), posOuterCcw);
        PointF innerIntersectCw =
                CircleLine.chooseClosestIntersection(CircleLine.getCircleLineIntersectionPoint(posOuterCw,
                        buttonDrawBehavior.getInnerPosCw(), origin, outerRadius
                                - mIndicatorRadiusStrokeWidth), posOuterCw);

        // The sides are the chord between the two crossings and their two distances from the
        // origin. Its mAngleA is the sweep used for the band's inner edge below.
        TriangleSolver.Result triangle =
                TriangleSolver.solveSideSideSide(CircleLine.distance(innerIntersectCcw, innerIntersectCw),
                        CircleLine.distance(origin, innerIntersectCcw),
                        CircleLine.distance(origin, innerIntersectCw));

        // atan2 gives radians measured from the origin. They are converted to degrees before being
        // passed to arcTo.
        float startAngle = (float) Math.atan2(innerIntersectCcw.y - origin.y, innerIntersectCcw.x -
                origin.x);

        mPaint.setColor(currentlyShowing ? mEnabledColor : mDisabledColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Path path = new Path();
        // The path runs from the inner crossing out to the outer corner, along the outer arc, back
        // in to the other crossing, then returns along the smaller circle by sweeping -mAngleA
        // from startAngle + mAngleA.
        path.moveTo(innerIntersectCcw.x, innerIntersectCcw.y);
        path.lineTo(posOuterCcw.x, posOuterCcw.y);
        path.arcTo(oval, buttonDrawBehavior.getOuterStartAngle(), buttonDrawBehavior
                .getOuterArcAngleLength());
        path.lineTo(innerIntersectCw.x, innerIntersectCw.y);
        path.arcTo(ovalIndicator, (float) (Math.toDegrees(startAngle) + triangle.mAngleA),
                (float) (0.0 - triangle.mAngleA));

        path.setFillType(Path.FillType.EVEN_ODD);

        canvas.drawPath(path, mPaint);
    }
}
