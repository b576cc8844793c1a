/*
 * Holds the camera focus areas, reading them and the maximum area count from camera parameters and
 * writing them back only when the camera supports areas. It can also build a single area from a
 * screen touch. setAreaFromTouch centers a density-scaled square on the touch point and maps it
 * into the camera's -1000..1000 area space through the inverted preview transform from getMatrix2.
 * It then clamps the square to that space and stores it as a one-element list. The rect fields are
 * scratch buffers reused across touches.
 */
package com.motorola.camera.settings;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FocusAreasSetting extends Setting<List<Camera.Area>> {
    /*
     * Size of the touch area in dp, scaled by the display density.
     */
    private static final int BRACKET_MDPI_SIZE = 80;

    /**
     * Zero means focus areas are unsupported; it stays zero until the first camera read.
     */
    private int mMaxFocusAreas;
    private final float mBracketSize;

    RectF mTouchRect = null;
    RectF mNormalizedTouchRectF = new RectF();

    Rect mIntermediateRect = new Rect();
    Rect mFinalRect = new Rect();

    /**
     * Bounds of the camera area coordinate space; touch rects are clipped to it.
     */
    private static final Rect MAX_RECT = new Rect(-1000, -1000, 1000, 1000);

    public FocusAreasSetting() {
        super(AppSettings.SETTING.FOCUS_AREAS);

        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters cameraParams, int cameraId) {
                mMaxFocusAreas = cameraParams.getMaxNumFocusAreas();
                // With no area support the read returns early and leaves the current value
                // untouched.
                if (mMaxFocusAreas == 0) {
                    if (Util.DEBUG) {
                        Log.d(FocusAreasSetting.this.TAG, "Focus Areas aren't supported");
                    }
                    return;
                }
                try {
                    FocusAreasSetting.this.setValue(cameraParams.getFocusAreas());
                } catch (NumberFormatException ex) {
                    if (Util.DEBUG) {
                        Log.d(FocusAreasSetting.this.TAG, "Exception caught", ex);
                    }
                    FocusAreasSetting.this.setValue(null);
                }
            }

            @Override
            protected void performWrite(Camera.Parameters cameraParams, int cameraId) {
                // Skipped when areas are unsupported, so no value is pushed to a camera that has
                // no focus areas.
                if (mMaxFocusAreas > 0) {
                    cameraParams.setFocusAreas(FocusAreasSetting.this.getValue());
                }
            }
        });

        Resources resources = CameraApp.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        mBracketSize = BRACKET_MDPI_SIZE * metrics.density;
    }

    public int getMaxFocusAreas() {
        return mMaxFocusAreas;
    }

    public void setAreaFromTouch(PointF point) {
        // A null point, or a camera without area support, clears both the value and the touch
        // rect.
        if (mMaxFocusAreas == 0 || point == null) {
            setValue(null);
            mTouchRect = null;
        } else {
            if (mTouchRect == null) {
                mTouchRect = new RectF();
            }

            // Square of side mBracketSize centered on the touch. Example: bracket 160 and touch
            // (500, 500) give (420, 420, 580, 580) in preview coordinates.
            mTouchRect.set(point.x - mBracketSize / 2, point.y - mBracketSize / 2,
                    point.x + mBracketSize / 2, point.y + mBracketSize / 2);

            getMatrix2().mapRect(mNormalizedTouchRectF, mTouchRect);

            // The casts truncate toward zero, so fractional camera coordinates are dropped, not
            // rounded.
            mIntermediateRect.set(
                    (int) mNormalizedTouchRectF.left,
                    (int) mNormalizedTouchRectF.top,
                    (int) mNormalizedTouchRectF.right,
                    (int) mNormalizedTouchRectF.bottom);

            // Clips to MAX_RECT so a touch near the preview edge cannot produce coordinates beyond
            // plus or minus 1000.
            mFinalRect.setIntersect(MAX_RECT, mIntermediateRect);

            if (Util.DEBUG) {
                Log.v(TAG, "Setting area: " + mFinalRect);
            }

            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            // Weight 1000 is the top of the range Camera.Area accepts, and only one area is set
            // whatever mMaxFocusAreas allows.
            areas.add(new Camera.Area(mFinalRect, 1000));
            setValue(areas);
        }
    }

    @Override
    public String getCheckValue() {
        // Produces "[(rect,weight),...]" with the trailing comma removed, or null when there is no
        // value.
        String retString = null;
        if(getValue() != null) {
            StringBuilder builder = new StringBuilder(128);
            builder.append('[');
            for (Camera.Area area : getValue()) {
                builder.append('(').append(area.rect).append(',').append(area.weight).append("),");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append(']');
            retString = builder.toString();
        }
        return retString;
    }

    /**
     * Maps preview coordinates to the -1000..1000 camera area space. Unused.
     *
     * @return Matrix
     */
    private Matrix getMatrix() {
        Matrix matrix = new Matrix();
        matrix.postRotate(-CameraApp.getInstance().getPreviewDisplayOrientation());
        Rect previewRect = CameraApp.getInstance().getPreviewRect();
        matrix.postScale(2000f / previewRect.width(), 2000f / previewRect.height());
        matrix.postTranslate(-1000f, -1000f);
        return matrix;
    }

    /**
     * Builds the camera area to preview transform and returns its inverse,
     * which maps preview coordinates to camera area coordinates.
     *
     * @return Matrix
     */
    private Matrix getMatrix2() {
        // Forward transform from camera area space to the screen: rotate by the display
        // orientation, mirror vertically for the front camera, and scale 2000 units to the preview
        // size. It then moves the origin to the preview center and adds the preview's screen
        // offset. Example: no rotation, back camera and preview (0, 0, 1080, 1920) map area point
        // (0, 0) to (540, 960), so the inverse maps a tap at (1080, 1920) to (1000, 1000).
        Matrix matrix = new Matrix();
        matrix.postRotate(CameraApp.getInstance().getPreviewDisplayOrientation());
        int camFacing = CameraApp.getInstance().getSettings().getCameraFacingSetting().getValue();
        if (camFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(1f, -1f);
        }
        Rect previewRect = CameraApp.getInstance().getPreviewRect();
        matrix.postScale((float) previewRect.width() / 2000, (float) previewRect.height() / 2000);
        matrix.postTranslate((float) previewRect.width() / 2f, (float) previewRect.height() / 2f);
        // Offset by the preview position on screen.
        matrix.postTranslate(previewRect.left, previewRect.top);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        return inverse;
    }

    @Override
    public List<Camera.Area> getDefaultValue() {
        // Null means no focus areas are requested.
        return null;
    }

    @Override
    public String toString() {
        StringBuilder valueString = new StringBuilder(128);
        if (getValue() != null) {
            valueString.append("[");
            for (Camera.Area area : getValue()) {
                valueString.append(area.rect);
            }
            valueString.append("]");
        } else {
            valueString.append("null");
        }
        // Pads the key to 20 columns and the value to 15; Locale.US keeps the digit formatting the
        // same in every locale.
        return String.format(Locale.US, "%-20s = %-15s maxFocusAreas:%d",
                getKey() == null ? "null" : getKey(),
                getValue() == null ? "null" : valueString.toString(),
                getMaxFocusAreas());
    }
}
