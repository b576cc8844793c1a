/*
 * Draws one button of a circular settings wheel: the ring segment between two concentric arcs,
 * closed by straight boundary lines at each end. Each draw stores the angles and radii in fields,
 * then runs protected steps in a fixed order. The two arc steps set the paint and bounding
 * rectangles, the boundary steps compute the corner points and stroke lines, drawInside fills the
 * outline, and drawShadow adds shaded bands inside the ring. Subclasses override single steps, so
 * the fields act as shared state between them, and the getters report the geometry left by the
 * last draw.
 */
package com.motorola.camera.ui.v3.widgets.settings.drawbehaviors;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.ui.v3.widgets.settings.SettingsConstants;

/**
 * A {@link ButtonDrawBehavior} that defines how to draw a button with 2
 * boundary markers.
 */
public class RegularButtonDrawBehavior implements ButtonDrawBehavior {

    protected final String TAG=getClass().getSimpleName();

    protected Paint mPaint, mSkinPaint;
    protected Paint mShadowPaint;
    protected int mArcStrokeWidth, mSliceStrokeWidth, mGulfSliceStrokeWidth;
    protected int mShadowXAxis, mShadowBlurRadius;
    protected float mDensity;
    /**
     * Angles are in degrees, in the Path.arcTo convention where positive sweeps run clockwise on
     * screen. The inner and outer arcs have their own start and length because their ends need not
     * line up radially.
     */
    protected float mInnerStartAngle, mOuterStartAngle;
    protected float mInnerArcAngleLength, mOuterArcAngleLength;
    protected RectF mOuterRectF, mInnerRectF;
    protected int mOuterRadius, mInnerRadius;
    /**
     * Outer minus inner radius; it insets the inner circle's bounding box so both circles share a
     * center.
     */
    protected int mRadiusDelta;
    protected int mOrientation;
    protected int mArcColor, mSliceColor, mAntiCWBoundaryColor, mCWBoundaryColor;
    protected int mWheelBackgroundColor, mWheelShadowColor;
    protected BitmapDrawable mBitmapDrawable;
    protected Bitmap mBitmap;
    /**
     * Space left around the outer circle, so the center lies at outerRadius + padding on both
     * axes.
     */
    protected int mCanvasPadding;
    /**
     * Corner points of the button, set by setupAntiCWParams and setupCWParams and read by
     * drawInside, drawShadow and the getters. They keep the values from the previous draw until
     * those methods run again.
     */
    protected float mInnerAntiCWx;
    protected float mInnerAntiCWy;
    protected float mOuterAntiCWx;
    protected float mOuterAntiCWy;
    protected float mInnerCWx;
    protected float mInnerCWy;
    protected float mOuterCWx;
    protected float mOuterCWy;

    /**
     * Reads density and colors from the application's resources, so CameraApp must be ready before
     * any behavior is built.
     */
    public RegularButtonDrawBehavior() {
        Resources res = CameraApp.getInstance().getResources();
        mDensity = res.getDisplayMetrics().density;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mSkinPaint = new Paint();
        mSkinPaint.setDither(true);
        mSkinPaint.setAntiAlias(true);

        // Sizes from SettingsConstants are scaled by density and truncated to int; for example 2.6
        // at density 1.5 gives 3.9, stored as 3.
        mArcStrokeWidth = (int)(SettingsConstants.ARC_STROKE_WIDTH * mDensity);
        mSliceStrokeWidth = (int)(SettingsConstants.SLICE_STROKE_WIDTH * mDensity);
        mGulfSliceStrokeWidth = (int)(SettingsConstants.GULF_SLICE_STROKE_WIDTH * mDensity);
        mShadowXAxis = (int)(SettingsConstants.SHADOW_X_AXIS * mDensity);
        mShadowBlurRadius = (int)(SettingsConstants.SHADOW_BLUR_RADIUS * mDensity);

        mOuterRectF = new RectF();
        mInnerRectF = new RectF();

        mArcColor = res.getColor(R.color.arc_color);
        mSliceColor = res.getColor(R.color.slice_color);
        mAntiCWBoundaryColor = res.getColor(R.color.anticw_boundary_color);
        mCWBoundaryColor = res.getColor(R.color.cw_boundary_color);
        mWheelBackgroundColor = res.getColor(R.color.wheel_background);
        mWheelShadowColor = res.getColor(R.color.wheel_shadow);
        // mSkinPaint fills the button body in drawInside with the wheel background color.
        mSkinPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mSkinPaint.setColor(mWheelBackgroundColor);

        mDensity = res.getDisplayMetrics().density;
        mCanvasPadding = (int) (SettingsConstants.CANVAS_PADDING * mDensity);

        mShadowPaint = new Paint();
        mShadowPaint.setDither(true);
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setStrokeWidth(0);
        // The shadow color and blur are set per path inside drawShadow, not here.
        mShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Get the bitmap drawable for this Button.
     *
     * @return the button's bitmap drawable
     */
    @Override
    public Drawable getDrawable() {
        return mBitmapDrawable;
    }

    /**
     * Reloads every field from the arguments, so overrides that change a field, such as the inner
     * length, only affect the current draw.
     */
    @Override
    public void draw(Canvas canvas,
        float innerStartAngle, float outerStartAngle,
        float innerArcAngleLength, float outerArcAngleLength,
        int innerRadius, int outerRadius,
        int orientation){

        mInnerStartAngle = innerStartAngle;
        mOuterStartAngle = outerStartAngle;
        mInnerArcAngleLength = innerArcAngleLength;
        mOuterArcAngleLength = outerArcAngleLength;
        mOrientation = orientation;
        mInnerRadius = innerRadius;
        mOuterRadius = outerRadius;
        mRadiusDelta = mOuterRadius - mInnerRadius;

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        // The order matters: the rectangles come from the arc steps, the corners from the boundary
        // steps, and drawInside and drawShadow need both. Drawing the shadow last puts it on top
        // of the filled body.
        drawInnerArc(canvas);
        drawOuterArc(canvas);
        drawAntiClockwiseBoundary(canvas);
        drawClockwiseBoundary(canvas);
        drawInside(canvas);
        drawShadow(canvas);
    }


    /**
     * Draws nothing itself; it sets the stroke paint and the inner bounding box. Example: outer
     * 100, inner 60, padding 10 give a box from 50 to 170, centered at 110 like the outer circle.
     */
    protected void drawInnerArc(Canvas canvas) {
        mPaint.setStrokeWidth(mArcStrokeWidth);

        mPaint.setColor(mWheelBackgroundColor);
        mPaint.setStyle(Paint.Style.STROKE);
        int innerArcLeft = mCanvasPadding + mRadiusDelta;
        int innerArcTop = mCanvasPadding + mRadiusDelta;
        mInnerRectF.set(innerArcLeft, innerArcTop, innerArcLeft + 2*mInnerRadius, innerArcTop + 2*mInnerRadius);
    }

    /**
     * The outer box starts at the padding and is 2*outerRadius wide, which fixes the center used
     * by every point calculation.
     */
    protected void drawOuterArc(Canvas canvas) {
        mPaint.setStrokeWidth(mArcStrokeWidth);

        mPaint.setColor(mWheelBackgroundColor);
        mPaint.setStyle(Paint.Style.STROKE);
        int outerArcLeft = mCanvasPadding;
        int outerArcTop = mCanvasPadding;
        mOuterRectF.set(outerArcLeft, outerArcTop, outerArcLeft + 2*mOuterRadius, outerArcTop + 2*mOuterRadius);
    }

    /**
     * Draw the anti-clockwise boundary line between the inner and outer arcs.
     */
    protected void drawAntiClockwiseBoundary(Canvas canvas) {
        mPaint.setStrokeWidth(mSliceStrokeWidth);
        mPaint.setColor(mAntiCWBoundaryColor);
        mPaint.setStyle(Paint.Style.STROKE);
        // The corners must be computed before the line is drawn, and drawInside and drawShadow
        // reuse them later.
        setupAntiCWParams();
        canvas.drawLine(mInnerAntiCWx, mInnerAntiCWy, mOuterAntiCWx, mOuterAntiCWy, mPaint);
    }

    /**
     * Draw the clockwise boundary line between the inner and outer arcs.
     */
    protected void drawClockwiseBoundary(Canvas canvas) {
        mPaint.setStrokeWidth(mSliceStrokeWidth);
        mPaint.setColor(mCWBoundaryColor);
        mPaint.setStyle(Paint.Style.STROKE);
        setupCWParams();
        canvas.drawLine(mInnerCWx, mInnerCWy, mOuterCWx, mOuterCWy, mPaint);
    }

    /**
     * Traces the outline: the anti-clockwise boundary, clockwise along the outer arc, the
     * clockwise boundary, then back along the inner arc with a negative sweep. The path is filled
     * with mSkinPaint, so the stroke settings on mPaint here do not affect it.
     */
    protected void drawInside(Canvas canvas) {
        mPaint.setStrokeWidth(mSliceStrokeWidth);
        mPaint.setColor(mSliceColor);
        mPaint.setStyle(Paint.Style.STROKE);

        Path p = new Path();
        p.moveTo(mInnerAntiCWx, mInnerAntiCWy);
        p.lineTo(mOuterAntiCWx, mOuterAntiCWy);
        p.arcTo(mOuterRectF, mOuterStartAngle, mOuterArcAngleLength);
        p.lineTo(mInnerCWx, mInnerCWy);
        // Starting at the inner arc's clockwise end and sweeping minus its length returns to the
        // inner start, which closes the outline.
        p.arcTo(mInnerRectF,
            mInnerStartAngle + mInnerArcAngleLength,
            0 - mInnerArcAngleLength);
        canvas.drawPath(p, mSkinPaint);
    }

    /**
     * Builds a smaller ring inside the button: the inner radius shrinks by 12 and the outer by 20.
     * Its corners and boxes are computed the same way as the button's own, then two paths are
     * filled.
     */
    protected void drawShadow(Canvas canvas){

        // The shadow is implemented as a ring on the disc, characterized by InnerRadius and the OuterRadius.
        // The outer radius is decreased (by shadowOuterDelta) and the inner radius
        // is decreased by a smaller amount (by shadowInnerDelta).
        int shadowOuterDelta = 20;
        // These deltas are raw pixels and are not scaled by mDensity.
        int shadowInnerDelta = 12;

        int x_center = mOuterRadius + mCanvasPadding;
        int y_center = mOuterRadius + mCanvasPadding;
        float innerAntiClockWiseShadowX =
            x_center + (float)((mInnerRadius-shadowInnerDelta) * Math.cos(Math.toRadians(0 - mInnerStartAngle)));
        float innerAntiClockWiseShadowY =
            y_center - (float)((mInnerRadius-shadowInnerDelta) * Math.sin(Math.toRadians(0 - mInnerStartAngle)));

        float outerAntiClockWiseShadowX =
            x_center + (float)((mOuterRadius-shadowOuterDelta) * Math.cos(Math.toRadians(0 - mOuterStartAngle)));
        float outerAntiClockWiseShadowY =
            y_center - (float)((mOuterRadius-shadowOuterDelta) * Math.sin(Math.toRadians(0 - mOuterStartAngle)));

        float innerClockWiseShadowX =
            x_center + (float)((mInnerRadius-shadowInnerDelta) * Math.cos(Math.toRadians(0 - mInnerStartAngle - mInnerArcAngleLength)));
        float innerClockWiseShadowY =
            y_center - (float)((mInnerRadius-shadowInnerDelta) * Math.sin(Math.toRadians(0 - mInnerStartAngle - mInnerArcAngleLength)));

        float outerClockWiseShadowX =
            x_center + (float)((mOuterRadius-shadowOuterDelta) * Math.cos(Math.toRadians(0 - mOuterStartAngle - mOuterArcAngleLength)));
        float outerClockWiseShadowY =
            y_center - (float)((mOuterRadius-shadowOuterDelta) * Math.sin(Math.toRadians(0 - mOuterStartAngle - mOuterArcAngleLength)));

        RectF outerArcRectF = new RectF();
        RectF innerArcRectF = new RectF();

        int shadowInnerArcLeft = mCanvasPadding + mRadiusDelta + shadowInnerDelta;
        int shadowInnerArcTop = mCanvasPadding + mRadiusDelta + shadowInnerDelta;
        innerArcRectF.set(shadowInnerArcLeft, shadowInnerArcTop, shadowInnerArcLeft + 2*(mInnerRadius-shadowInnerDelta), shadowInnerArcTop + 2*(mInnerRadius-shadowInnerDelta));
        int shadowArcLeft = mCanvasPadding + shadowOuterDelta;
        int shadowArcTop = mCanvasPadding + shadowOuterDelta;
        outerArcRectF.set(shadowArcLeft, shadowArcTop, shadowArcLeft + 2*(mOuterRadius-shadowOuterDelta), shadowArcTop + 2*(mOuterRadius-shadowOuterDelta));

        // First a faint fill of the whole shrunken ring, drawn without a mask filter.
        mShadowPaint.setColor(0x0D000000);
        Path path = new Path();
        path.moveTo(innerAntiClockWiseShadowX, innerAntiClockWiseShadowY);

        path.lineTo(outerAntiClockWiseShadowX, outerAntiClockWiseShadowY);

        path.arcTo(outerArcRectF, mOuterStartAngle, mOuterArcAngleLength);

        path.lineTo(innerClockWiseShadowX, innerClockWiseShadowY);
        path.arcTo(
            innerArcRectF,
            mInnerStartAngle + mInnerArcAngleLength,
            0 - mInnerArcAngleLength);
        canvas.drawPath(path, mShadowPaint);

        // Add one more blurred shadow between the inner arc and the inner shadow arc.
        mShadowPaint.setColor(0x60000000);
        // The blur filter is cleared after the path below is drawn, so the first shadow path of
        // the next draw stays sharp.
        mShadowPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

        // A second path covers only the band between the real inner arc and the shrunken inner
        // arc. It uses mInnerAntiCW and mInnerRectF, so it depends on the boundary and arc steps
        // having run.
        Path clockWiseShadowPath = new Path();
        clockWiseShadowPath.moveTo(innerAntiClockWiseShadowX, innerAntiClockWiseShadowY);

        clockWiseShadowPath.lineTo(mInnerAntiCWx, mInnerAntiCWy);
        clockWiseShadowPath.arcTo(mInnerRectF, mInnerStartAngle, mInnerArcAngleLength);

        clockWiseShadowPath.lineTo(innerClockWiseShadowX, innerClockWiseShadowY);
        clockWiseShadowPath.arcTo(innerArcRectF,
            mInnerStartAngle + mInnerArcAngleLength,
            0 - mInnerArcAngleLength);
        canvas.drawPath(clockWiseShadowPath, mShadowPaint);
        mShadowPaint.setMaskFilter(null);
    }

    /**
     * Puts the anti-clockwise ends on both circles: x = cx + r*cos(-a), y = cy - r*sin(-a), which
     * equals cy + r*sin(a). Example: outer 100, padding 10, angle 90 give (110, 210), straight
     * below the center.
     */
    protected void setupAntiCWParams(){
        int x_center = mOuterRadius + mCanvasPadding;
        int y_center = mOuterRadius + mCanvasPadding;
        mInnerAntiCWx =
            x_center + (float)(mInnerRadius * Math.cos(Math.toRadians(0 - mInnerStartAngle)));
        mInnerAntiCWy =
            y_center - (float)(mInnerRadius * Math.sin(Math.toRadians(0 - mInnerStartAngle)));

        mOuterAntiCWx =
            x_center + (float)(mOuterRadius * Math.cos(Math.toRadians(0 - mOuterStartAngle)));
        mOuterAntiCWy =
            y_center - (float)(mOuterRadius * Math.sin(Math.toRadians(0 - mOuterStartAngle)));
    }

    /**
     * Same formula at each arc's clockwise end, start plus length. Overrides that change a length
     * first shift these points.
     */
    protected void setupCWParams(){
        int x_center = mOuterRadius + mCanvasPadding;
        int y_center = mOuterRadius + mCanvasPadding;
        mInnerCWx =
            x_center + (float)(mInnerRadius * Math.cos(Math.toRadians(0 - mInnerStartAngle - mInnerArcAngleLength)));
        mInnerCWy =
            y_center - (float)(mInnerRadius * Math.sin(Math.toRadians(0 - mInnerStartAngle - mInnerArcAngleLength)));

        mOuterCWx =
            x_center + (float)(mOuterRadius * Math.cos(Math.toRadians(0 - mOuterStartAngle - mOuterArcAngleLength)));
        mOuterCWy =
            y_center - (float)(mOuterRadius * Math.sin(Math.toRadians(0 - mOuterStartAngle - mOuterArcAngleLength)));
    }

    /**
     * The getters return whatever the last draw left, including changes made by subclasses. They
     * return 0 before the first draw.
     */
    @Override
    public float getInnerAntiCWx() {
        return mInnerAntiCWx;
    }

    @Override
    public float getInnerAntiCWy() {
        return mInnerAntiCWy;
    }

    @Override
    public float getInnerCWx() {
        return mInnerCWx;
    }

    @Override
    public float getInnerCWy() {
        return mInnerCWy;
    }

    @Override
    public float getOuterAntiCWx() {
        return mOuterAntiCWx;
    }

    @Override
    public float getOuterAntiCWy() {
        return mOuterAntiCWy;
    }

    @Override
    public float getOuterCWx() {
        return mOuterCWx;
    }

    @Override
    public float getOuterCWy() {
        return mOuterCWy;
    }

    @Override
    public float getInnerStartAngle() {
        return mInnerStartAngle;
    }

    @Override
    public float getOuterStartAngle() {
        return mOuterStartAngle;
    }

    @Override
    public float getInnerArcAngleLength() {
        return mInnerArcAngleLength;
    }

    @Override
    public float getOuterArcAngleLength() {
        return mOuterArcAngleLength;
    }

    /**
     * The base behavior does not use divider spacing; CWEndButtonDrawBehavior overrides this to
     * keep it.
     */
    @Override
    public void setOffset(float offset) {
        //Do nothing.
    }
}
