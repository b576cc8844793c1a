/*
 * Draws a red outline of a rectangle after mapping it into view coordinates through a matrix.
 * initView creates the paint and the destination rect, setRectRegion fills that rect, and onDraw
 * strokes its four edges, so initView must run before the other two.
 */
package com.motorola.Camera.FaceTag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * It is used to draw Recognized Area
 */
public class RectView extends View {
	RectF dst;
	Paint mPaint;

	public RectView(Context context) {
		super(context);
	}

	public RectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRectRegion(Rect rect, Matrix bgMatrix) {
		RectF src = new RectF(rect);
		// mapRect writes the bounds of the transformed rectangle into dst, so a rotating matrix
		// yields the axis-aligned bounding box.
		bgMatrix.mapRect(dst, src);
	}

	public void initView() {
		mPaint = new Paint();
		dst = new RectF();
		mPaint.setColor(Color.RED);
		// A stroke width of 0 draws hairlines one pixel wide whatever the canvas scale.
		mPaint.setStrokeWidth(0);
	}

    @Override
	protected void onDraw(Canvas canvas) {
	    canvas.drawLine(dst.left, dst.top, dst.left, dst.bottom, mPaint);
	    canvas.drawLine(dst.left, dst.bottom, dst.right, dst.bottom, mPaint);
	    canvas.drawLine(dst.right, dst.bottom, dst.right, dst.top, mPaint);
	    canvas.drawLine(dst.right, dst.top, dst.left, dst.top, mPaint);
	    super.onDraw(canvas);
	}
}
