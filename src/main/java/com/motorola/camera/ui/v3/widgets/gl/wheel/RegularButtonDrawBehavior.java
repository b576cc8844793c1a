/*
 * Builds and paints the shape of a regular wheel button: a ring sector between an inner and an
 * outer circle around a computed origin. setDimensions stores the angles, in degrees, and the
 * radii. It then computes the origin, builds both circle bounds from it, and finds the four corner
 * points. Because every later step reads mOrigin, the origin has to come first. draw fills that
 * sector on top of two shadow passes. Subclasses change the origin and arc math through
 * calculateOriginOffset.
 */
package com.motorola.camera.ui.v3.widgets.gl.wheel;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.trig.TrigHelper;

public class RegularButtonDrawBehavior implements ButtonDrawBehavior
{
    protected final String TAG = this.getClass().getSimpleName();

    public static final float PAINT_STROKE_WIDTH = 2.0f;

    protected float mInnerRadius;
    protected float mOuterRadius;

    /**
     * Canvas Rect for inner and outer circles
     */
    protected RectF mInnerRectF;
    /**
     * Bounds of the inner and outer circles around mOrigin, passed to arcTo. They are rebuilt on
     * each setDimensions call.
     */
    protected RectF mOuterRectF;

    protected float mDensity;

    protected float mInnerStartAngle;
    protected float mOuterStartAngle;
    protected float mInnerArcAngleLength;
    protected float mOuterArcAngleLength;

    /**
     * Paints for the menu...
     */
    protected Paint mSkinPaint;
    /**
     * Corner points of the sector, on the inner and outer circles at the start (Ccw) and end (Cw)
     * angles. They are null until setDimensions runs.
     */
    protected PointF mInnerPosCcw;
    protected PointF mInnerPosCw;
    protected PointF mOuterPosCcw;
    protected PointF mOuterPosCw;

    /**
     * Horizontal position of the origin. It also widens the size reported by getSize.
     */
    protected float mOriginXOffset;
    protected PointF mOrigin;
    protected int mBackgroundColor;
    protected int mShadowColor1;
    protected int mShadowColor2;
    protected boolean mTop;

    public RegularButtonDrawBehavior(boolean isTop)
    {
        mTop = isTop;
        Resources res = CameraApp.getInstance().getResources();
        mDensity = res.getDisplayMetrics().density;

        mOuterRectF = new RectF();
        mInnerRectF = new RectF();

        mSkinPaint = new Paint();
        mSkinPaint.setDither(true);
        mSkinPaint.setAntiAlias(true);
        mSkinPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mSkinPaint.setStrokeWidth(PAINT_STROKE_WIDTH);
        // DST_ATOP keeps what is already on the canvas where this paint draws, so the shadow
        // passes and the fill combine with the existing pixels instead of simply covering them.
        mSkinPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        mBackgroundColor = res.getColor(R.color.wheel_background);
        mShadowColor1 = res.getColor(R.color.wheel_shadow_1);
        mShadowColor2 = res.getColor(R.color.wheel_shadow_2);
    }

    public RegularButtonDrawBehavior()
    {
        this(false);
    }

    protected void setupInnerArc()
    {
        // Inner
        mInnerRectF.setEmpty();
        // After setEmpty the rect is zero-sized at the origin, and the negative inset grows it to
        // radius mInnerRadius on every side.
        mInnerRectF.offsetTo(mOrigin.x, mOrigin.y);
        mInnerRectF.inset(-(mInnerRadius),
                -(mInnerRadius));
        if (Util.VERBOSE) Log.v(TAG, "mInnerRectF:" + mInnerRectF);
    }

    protected void setupOuterArc()
    {
        // Outer arc
        mOuterRectF.setEmpty();
        mOuterRectF.offsetTo(mOrigin.x, mOrigin.y);
        mOuterRectF.inset(-(mOuterRadius), -(mOuterRadius));

        if (Util.VERBOSE) Log.v(TAG, "mOuterRectF:" + mOuterRectF);
    }

    protected void drawInside(final Canvas canvas)
    {
        Path insidePath = new Path();
        // The outline goes inner start, outer start, along the outer arc, inner end, then back
        // along the inner arc with a negative sweep, which closes the sector.
        insidePath.moveTo(mInnerPosCcw.x, mInnerPosCcw.y);
        insidePath.lineTo(mOuterPosCcw.x, mOuterPosCcw.y);
        insidePath.arcTo(mOuterRectF, mOuterStartAngle, mOuterArcAngleLength);
        insidePath.lineTo(mInnerPosCw.x, mInnerPosCw.y);
        insidePath.arcTo(mInnerRectF, mInnerStartAngle + mInnerArcAngleLength,
                (0.0f - mInnerArcAngleLength));

        // The first two passes draw a transparent body carrying shadows of 8 and 4 dp in the two
        // shadow colours. The last pass fills the background with no shadow, so the body sits on
        // top of both shadows.
        mSkinPaint.setColor(Color.TRANSPARENT);
        mSkinPaint.setShadowLayer(8.0f * mDensity, 0.0f, 0.0f, mShadowColor1);
        canvas.drawPath(insidePath, mSkinPaint);

        mSkinPaint.setShadowLayer(4.0f * mDensity, 0.0f, 0.0f, mShadowColor2);
        canvas.drawPath(insidePath, mSkinPaint);

        mSkinPaint.setColor(mBackgroundColor);
        // The shadow is cleared before the final fill, so the fill casts no shadow and the paint
        // starts the next draw without one.
        mSkinPaint.clearShadowLayer();
        canvas.drawPath(insidePath, mSkinPaint);
    }

    protected void setupCCWParams()
    {
        // TrigHelper.getPosition receives the negated angle, while the arcs are drawn with the
        // angle as given, so these corners line up with the arc ends.
        mInnerPosCcw = TrigHelper.getPosition(mOrigin, mInnerRadius, -(mInnerStartAngle));
        mOuterPosCcw = TrigHelper.getPosition(mOrigin, mOuterRadius, -(mOuterStartAngle));
    }

    protected void setupCWParams()
    {
        // The end corners use start plus length. A subclass that changes the lengths inside
        // calculateOriginOffset therefore moves these points too.
        mInnerPosCw = TrigHelper.getPosition(
                mOrigin,
                mInnerRadius,
                -(mInnerStartAngle + mInnerArcAngleLength));
        mOuterPosCw = TrigHelper.getPosition(
                mOrigin,
                mOuterRadius,
                -(mOuterStartAngle + mOuterArcAngleLength));
    }

    protected int getCWBoundaryColor()
    {
        return CameraApp.getInstance().getResources().getColor(R.color.cw_boundary_color);
    }

    protected int getCCWBoundaryColor()
    {
        return CameraApp.getInstance().getResources().getColor(R.color.anticw_boundary_color);
    }

    protected PointF calculateOriginOffset()
    {
        // y is outerRadius times tan(|outerStartAngle|) plus the drop-shadow offset. For example,
        // radius 100 and start angle -45 give y = 100 plus the offset.
        return new PointF(mOriginXOffset, mOuterRadius * (float) Math.tan(Math.toRadians(Math
                        .abs(mOuterStartAngle))) + WheelButtonFactory.DIMENSIONS.mDropShadowOffset);
    }

    @Override
    public PointF getInnerPosCcw()
    {
        return mInnerPosCcw;
    }

    @Override
    public PointF getInnerPosCw()
    {
        return mInnerPosCw;
    }

    @Override
    public PointF getOuterPosCcw()
    {
        return mOuterPosCcw;
    }

    @Override
    public PointF getOuterPosCw()
    {
        return mOuterPosCw;
    }

    @Override
    public float getInnerStartAngle()
    {
        return mInnerStartAngle;
    }

    @Override
    public float getOuterStartAngle()
    {
        return mOuterStartAngle;
    }

    @Override
    public float getInnerArcAngleLength()
    {
        return mInnerArcAngleLength;
    }

    @Override
    public float getOuterArcAngleLength()
    {
        return mOuterArcAngleLength;
    }

    @Override
    public void setOffset(float offset)
    {

    }

    @Override
    public float getInnerRadius()
    {
        return mInnerRadius;
    }

    @Override
    public float getOuterRadius()
    {
        return mOuterRadius;
    }

    @Override
    public void setDimensions(float innerStartAngle, float outerStartAngle,
            float innerArcAngleLength, float outerArcAngleLength, float innerRadius,
            float outerRadius, float originXOffset)
    {
        mInnerStartAngle = innerStartAngle;
        mOuterStartAngle = outerStartAngle;
        mInnerArcAngleLength = innerArcAngleLength;
        mOuterArcAngleLength = outerArcAngleLength;
        mInnerRadius = innerRadius;
        mOuterRadius = outerRadius;
        mOriginXOffset = originXOffset;

        // Must run before the four setup calls, which all read mOrigin. In a subclass it may also
        // rewrite the arc lengths used by setupCWParams.
        mOrigin = calculateOriginOffset();
        if (Util.DEBUG) Log.d(TAG, "origin:" + mOrigin);

        setupInnerArc();
        setupOuterArc();
        setupCCWParams();
        setupCWParams();
    }

    @Override
    public PointF getOriginOffset()
    {
        return mOrigin;
    }

    @Override
    public Point getSize()
    {
        // Width is the outer radius plus stroke, x offset and drop shadow. Height is twice the
        // origin's y, so the origin sits at mid-height, which is why top buttons can mirror about
        // y = mOrigin.y.
        return new Point((int) (mOuterRadius + PAINT_STROKE_WIDTH + mOriginXOffset
                        + WheelButtonFactory.DIMENSIONS.mDropShadowOffset), ((int) mOrigin.y) * 2);
    }

    @Override
    public void draw(Canvas canvas)
    {
        drawInside(canvas);
    }

    public boolean isTopButton()
    {
        return mTop;
    }
}
