/*
 * Wraps a RectF for a coordinate space where y grows upwards, so top is numerically greater than
 * bottom. Its containment test, height and inset are adapted to that orientation, while width,
 * centers and offsets go straight to RectF.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.graphics.RectF;

public class RectWrapper {
	public RectF mRectF;

	public RectWrapper(RectF rect) {
		this.mRectF = rect;
	}

	public RectWrapper(float left, float top, float right, float bottom) {
		this.mRectF = new RectF(left, top, right, bottom);
	}

	public boolean contains(PointF point) {
		return contains(point.x, point.y);
	}

	// -- top lies above bottom here (y grows upwards)
	public boolean contains(float x, float y) {
		// Rejects an empty or inverted rect outright; otherwise the test includes points on the
		// edges.
		return this.mRectF.left < this.mRectF.right
				&& this.mRectF.top > this.mRectF.bottom
				&& x >= this.mRectF.left
				&& x <= this.mRectF.right
				&& y <= this.mRectF.top
				&& y >= this.mRectF.bottom;
	}

	public void offset(float dx, float dy) {
		this.mRectF.offset(dx, dy);
	}

	public void offsetTo(float newLeft, float newTop) {
		this.mRectF.offsetTo(newLeft, newTop);
	}

	public float centerX() {
		return this.mRectF.centerX();
	}

	public float centerY() {
		return this.mRectF.centerY();
	}

	public float width() {
		return this.mRectF.width();
	}

	public float height() {
		// Positive for a rect that is valid in this y-up space.
		return this.mRectF.top - this.mRectF.bottom;
	}

	/**
	 * Shrinks the rect on all sides in y-up terms: inset(1, 2) on left 0, top 10, right 10, bottom
	 * 0 gives 1, 8, 9, 2.
	 */
	public void inset(float dx, float dy) {
		this.mRectF.left += dx;
		this.mRectF.right -= dx;
		this.mRectF.top -= dy;
		this.mRectF.bottom += dy;
	}

	@Override
	public String toString() {
		return this.mRectF.toString();
	}
}
