/*
 * Draws the options overlay: it fills the button's whole ring sector in the active colour when
 * currentlyShowing and the inactive colour otherwise. It takes the circle bounds, corners and
 * angles from the ButtonDrawBehavior, so the fill matches the button's outline. For top buttons it
 * mirrors the canvas about its midline and resets to identity afterwards.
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

public class ShowOptionsTapDrawBehavior extends BaseButtonTapDrawBehavior
{
    private final Paint mPaint;
    private final int mEnabledColor;
    private final int mDisabledColor;

    public ShowOptionsTapDrawBehavior(final AppSettings.SETTING setting)
    {
        super(setting);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // This stroke style is replaced by FILL on every draw, so it only holds before the first
        // draw.
        mPaint.setStyle(Paint.Style.STROKE);

        Resources res = CameraApp.getInstance().getResources();
        mEnabledColor = res.getColor(R.color.button_active_color);
        mDisabledColor = res.getColor(R.color.button_inactive_color);
    }

    @Override
    public void draw(Canvas canvas, ButtonDrawBehavior buttonDrawBehavior, boolean currentlyShowing,
            boolean isInnerArc)
    {
        if (buttonDrawBehavior.isTopButton())
        {
            Matrix matrix = new Matrix();
            // A top button is drawn flipped, so the overlay is flipped about the canvas midline to
            // land on it.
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
        RectF outerRectF = new RectF();
        RectF innerRectF = new RectF();

        PointF origin = buttonDrawBehavior.getOriginOffset();

        float innerRadius = buttonDrawBehavior.getInnerRadius();
        float outerRadius = buttonDrawBehavior.getOuterRadius();
        PointF posOuterCcw = buttonDrawBehavior.getOuterPosCcw();

        PointF posInnerCcw = buttonDrawBehavior.getInnerPosCcw();
        PointF posInnerCw = buttonDrawBehavior.getInnerPosCw();
        float arcLength = buttonDrawBehavior.getInnerArcAngleLength();
        // Inner arc
        innerRectF.setEmpty();
        // The bounds are rebuilt from the button's own origin and radii rather than shared with
        // it, and they match the button's circles.
        innerRectF.offsetTo(origin.x, origin.y);
        innerRectF.inset(-(innerRadius), -(innerRadius));

        // Outer arc
        outerRectF.setEmpty();
        outerRectF.offsetTo(origin.x, origin.y);
        outerRectF.inset(-(outerRadius), -(outerRadius));

        mPaint.setColor(currentlyShowing ? mEnabledColor : mDisabledColor);
        mPaint.setStyle(Paint.Style.FILL);

        Path path = new Path();
        // This is the same outline that RegularButtonDrawBehavior.drawInside builds: out along the
        // start edge, along the outer arc, in along the end edge, and back along the inner arc
        // with a negative sweep.
        path.moveTo(posInnerCcw.x, posInnerCcw.y);
        path.lineTo(posOuterCcw.x, posOuterCcw.y);
        path.arcTo(outerRectF, buttonDrawBehavior.getOuterStartAngle(), buttonDrawBehavior
                .getOuterArcAngleLength());
        path.lineTo(posInnerCw.x, posInnerCw.y);
        path.arcTo(innerRectF, buttonDrawBehavior.getInnerStartAngle() + arcLength,
                (0.0f - arcLength));
        // With even-odd filling, any region the path crosses twice is left unpainted.
        path.setFillType(Path.FillType.EVEN_ODD);

        canvas.drawPath(path, mPaint);
    }
}
