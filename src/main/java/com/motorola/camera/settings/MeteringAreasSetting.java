/*
 * Holds the camera's metering areas as a list of Camera.Area, read from and written to
 * Camera.Parameters through an anonymous CameraParamBehavior. A screen touch point becomes a
 * bracket-sized square. The square is mapped through the inverse of a metering-grid-to-screen
 * matrix into the (-1000,-1000)-(1000,1000) camera grid, clipped to that grid, and stored as one
 * weighted area. The area count read from the parameters gates both writes and touch handling.
 * That count starts at 0, so until performRead has seen a non-zero count, every touch clears the
 * value instead of setting an area.
 */
package com.motorola.camera.settings;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MeteringAreasSetting extends Setting<List<Camera.Area>> {

    /**
     * Touch area size in 160 DPI
     */
    private static final int BRACKET_MDPI_SIZE = 80;

    /**
     * The display size of the bracket in pixels DPI adjusted.  Set once on init, can't change
     */
    private final float mBracketSize;

    /**
     * The maximum metering areas allowed by the HAL
     */
    private int mMaxMeteringAreas;

    /**
     * The max area
     */
    private static final Rect MAX_RECT = new Rect(-1000, -1000, 1000, 1000);

    /**
     * Null until a touch is accepted, and reset to null whenever a touch is rejected, so
     * getTouchRect returns null in both cases.
     */
    RectF mTouchRect = null;
    /**
     * Scratch objects reused and overwritten by every setAreaFromTouch call rather than allocated
     * per touch.
     */
    RectF mNormalizedTouchRectF = new RectF();
    Rect mIntermediateRect = new Rect();
    Rect mFinalRect = new Rect();

	public MeteringAreasSetting() {
		super(AppSettings.SETTING.METERING_AREAS);

        CameraParamBehavior camBehavior = new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                mMaxMeteringAreas = params.getMaxNumMeteringAreas();

                // With no supported areas the method returns early and leaves the stored value as
                // it was.
                if (mMaxMeteringAreas == 0) {
                    if (Util.DEBUG) {
                        Log.d(TAG, "Metering Areas aren't supported");
                    }
                    return;
                }

                try {
                    setValue(params.getMeteringAreas());
                } catch (NumberFormatException nfe) {
                    if (Util.DEBUG) {
                        Log.d(TAG, "Exception caught", nfe);
                    }
                    setValue(null);
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {

                // A stored list is sent only when the camera reports at least one supported area.
                if (mMaxMeteringAreas > 0) {
                    params.setMeteringAreas(getValue());
                }
            }

        };

        setCameraBehavior(camBehavior);

        // On a device with density 3.0 the bracket is 3.0 * 80 = 240 px, so the touch square
        // extends 120 px each way from the touch point.
        mBracketSize = CameraApp.getInstance().getResources().getDisplayMetrics().density
                * BRACKET_MDPI_SIZE;
	}

    public int getMaxMeteringAreas() {
        return mMaxMeteringAreas;
    }

    public void setAreaFromTouch(PointF touchCenterOnScreen) {
        // A zero area count or a null point clears both the value and the touch rectangle.
        if (mMaxMeteringAreas != 0 && touchCenterOnScreen != null) {
            if (mTouchRect == null) {
                mTouchRect = new RectF();
            }

            // Set a rect around the touch point that is the size of a bracket
            mTouchRect.set(touchCenterOnScreen.x - (mBracketSize / 2.0f),
                    touchCenterOnScreen.y - (mBracketSize / 2.0f),
                    touchCenterOnScreen.x + (mBracketSize / 2.0f),
                    touchCenterOnScreen.y + (mBracketSize / 2.0f));

            // The camera areas are bounded by (-1000, -1000, 1000, 1000), so map the touch rect
            // from screen coordinates into these bounds.
            Matrix m = getMatrix2();
            // After a 90-degree rotation, mapRect yields the axis-aligned bounding box of the
            // mapped corners, so left/top stay the smaller edges.
            m.mapRect(mNormalizedTouchRectF, mTouchRect);

            // The int casts truncate toward zero, for example -12.7 becomes -12 and 12.7 becomes
            // 12.
            mIntermediateRect.set((int) mNormalizedTouchRectF.left,
                    (int) mNormalizedTouchRectF.top,
                    (int) mNormalizedTouchRectF.right,
                    (int) mNormalizedTouchRectF.bottom);

            mFinalRect.setIntersect(MAX_RECT, mIntermediateRect);

            if (Util.DEBUG) Log.v(TAG, "Setting area: " + mFinalRect);

            List<Camera.Area> area = new ArrayList<Camera.Area>();
            // Only one area is ever added, whatever the maximum count; its weight is ten times the
            // exposure weight setting, for example 5 gives 50.
            int weight = CameraApp.getInstance().getSettings().getExposureWeightSetting()
                    .getValue();

            area.add(new Camera.Area(mFinalRect, 10 * weight));
            setValue(area);
        } else {
            setValue(null);
            mTouchRect = null;
        }
    }

    public RectF getTouchRect() {
        return mTouchRect;
    }

    public RectWrapper getDefaultTouchRect(float yOffset) {

        // A bracket-sized square centred on the origin whose top holds the larger y value; with a
        // 240 px bracket it is (-120, 120, 120, -120) before the vertical shift by yOffset.
        RectF defaultRect = new RectF(-1 * (mBracketSize / 2.0f), (mBracketSize / 2.0f),
                (mBracketSize / 2.0f), -1 * (mBracketSize / 2.0f));

        defaultRect.offset(0, yOffset);

        return new RectWrapper(defaultRect);
    }

    @Override
    public String getCheckValue() {
        if (getValue() != null) {
            StringBuilder ret = new StringBuilder(128);
            ret.append('[');
            for (Camera.Area area : getValue()) {
                // For one area the result reads like "[(Rect(-60, -40 - 60, 40),50)]", with the
                // last comma replaced by the closing bracket.
                ret.append('(').append(area.rect).append(',').append(area.weight).append("),");
            }
            // remove that trailing ','
            ret.deleteCharAt(ret.length() - 1);
            ret.append(']');
            return ret.toString();
        }
        return null;
    }

    private Matrix getMatrix() {
        Matrix meteringAreaMatrix = new Matrix();

        // Metering areas are always specified in canonical orientation
        meteringAreaMatrix.postRotate(-CameraApp.getInstance().getPreviewDisplayOrientation());

        // Metering areas are bounded by (-1000, -1000, 1000, 1000)
        Rect textureParams = CameraApp.getInstance().getPreviewRect();

        meteringAreaMatrix.postScale(
                2000.0f / (float) textureParams.width(),
                2000.0f / (float) textureParams.height());

        meteringAreaMatrix.postTranslate(-1000.0f, -1000.0f);

        return meteringAreaMatrix;
    }

    /**
     * Builds the transform from metering grid to screen and then inverts it. For example, with a
     * 1080x1920 preview at (0,0), grid point (0,0) is rotated, scaled and moved to (540,960), so
     * the inverse maps the screen centre back to grid (0,0).
     */
    private Matrix getMatrix2() {

        int previewOrientation = CameraApp.getInstance().getPreviewDisplayOrientation();

        boolean flip = CameraApp.getInstance().getSettings()
                .getCameraFacingSetting().getValue() == Camera.CameraInfo.CAMERA_FACING_FRONT;

        Matrix previewToMeteringAreaMatrix = new Matrix();

        Rect previewRect = CameraApp.getInstance().getPreviewRect();

        // Metering areas are always specified in canonical orientation
        previewToMeteringAreaMatrix.postRotate(previewOrientation);

        // The front camera is mirrored about the x-axis
        if (flip) {
            // Applied after the rotation, so the flip acts in screen space and negates the y
            // coordinate.
            previewToMeteringAreaMatrix.postScale(1.0f, -1.0f);
        }

        // Bounds of the camera metering areas.
        float meteringAreaBoundingRectSide = 2000.0f;

        // Scale the metering area bounds (2000 x 2000) to the preview size
        previewToMeteringAreaMatrix.postScale(
                (float) previewRect.width() / meteringAreaBoundingRectSide,
                (float) previewRect.height() / meteringAreaBoundingRectSide);

        // Move the metering area origin to the center of the preview
        float dx = previewRect.width() / 2.0f;
        float dy = previewRect.height() / 2.0f;
        previewToMeteringAreaMatrix.postTranslate(dx, dy);

        // Offset by the position of the preview on screen
        previewToMeteringAreaMatrix.postTranslate(previewRect.left, previewRect.top);

        // Get the inverse, mapping screen coordinates to metering area coordinates
        Matrix meteringGridToCanonicalCameraGrid = new Matrix();
        // With a zero-width or zero-height preview the matrix has no inverse; Matrix.invert then
        // leaves the new identity matrix untouched, and that identity is returned.
        previewToMeteringAreaMatrix.invert(meteringGridToCanonicalCameraGrid);

        return meteringGridToCanonicalCameraGrid;
    }

    @Override
    public List<Camera.Area> getDefaultValue() {
		// Null means no metering area until one is read from the camera or set by a touch.
		return null;
	}

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        if (getValue() != null) {
            sb.append("[");
            // Only the rectangles are printed, back to back with no separator; weights are left
            // out.
            for (Camera.Area area : getValue()) {
                sb.append(area.rect);
            }
            sb.append("]");
        } else {
            sb.append("null");
        }
        return String.format(Locale.US, "%-20s = %-15s maxFocusAreas:%d",
                (getKey() != null) ? getKey() : "null",
                (getValue() != null) ? sb.toString() : "null",
                getMaxMeteringAreas());
    }

}
