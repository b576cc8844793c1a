/*
 * Renders wheel buttons into bitmaps and holds the wheel geometry they share. setupDimensions must
 * run with the display density before getButton, getPositionOffset or getFirstButtonRotation,
 * since all three read the static DIMENSIONS, which stays null until then. getButton builds a
 * WheelButton for a WHEEL_BUTTON value, gives it an arc centered on zero, and paints it onto a
 * transparent bitmap sized by the button itself.
 */
package com.motorola.camera.ui.v3.widgets.gl.wheel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.settings.AppSettings;

/**
 * Factory for getting a wheel button.
 */
public class WheelButtonFactory {
    public enum POSITION {
        START,
        MID,
        END
    }

    public enum TYPE {
        LIST,
        TOGGLE
    }

    /**
     * Each of the twelve constants is one combination of position, type and on state, so every
     * combination appears exactly once.
     */
    public enum WHEEL_BUTTON {
            START_OPTIONS_ON(POSITION.START, TYPE.LIST, true),
            START_OPTIONS_OFF(POSITION.START, TYPE.LIST, false),

            START_TOGGLE_ON(POSITION.START, TYPE.TOGGLE, true),
            START_TOGGLE_OFF(POSITION.START, TYPE.TOGGLE, false),

            MID_OPTIONS_ON(POSITION.MID, TYPE.LIST, true),
            MID_OPTIONS_OFF(POSITION.MID, TYPE.LIST, false),

            MID_TOGGLE_ON(POSITION.MID, TYPE.TOGGLE, true),
            MID_TOGGLE_OFF(POSITION.MID, TYPE.TOGGLE, false),

            END_OPTIONS_ON(POSITION.END, TYPE.LIST, true),
            END_OPTIONS_OFF(POSITION.END, TYPE.LIST, false),

            END_TOGGLE_ON(POSITION.END, TYPE.TOGGLE, true),
            END_TOGGLE_OFF(POSITION.END, TYPE.TOGGLE, false);

        public POSITION mPosition;
        public TYPE mType;
        public boolean mOn;

        private WHEEL_BUTTON(POSITION position, TYPE type, boolean on) {
            mPosition = position;
            mType = type;
            mOn = on;
        }

        // returns the matching wheel button, or START_OPTIONS_ON if none matches
        public static WHEEL_BUTTON get(POSITION position, TYPE type, boolean on) {
            // A linear scan over all constants; since every combination exists, the
            // START_OPTIONS_ON fallback is reached only when an argument is null.
            for (WHEEL_BUTTON wheelButton : WHEEL_BUTTON.values()) {
                if (wheelButton.mPosition == position && wheelButton.mType == type
                        && wheelButton.mOn == on) {
                    return wheelButton;
                }
            }

            return START_OPTIONS_ON;
        }
    }
    private static final String TAG = WheelButtonFactory.class.getSimpleName();

    public static Dimensions DIMENSIONS;

    /** the number of degrees of the circle shown */
    private static final float INNER_ARC_ANGLE = 120f;

    public static void setupDimensions(final float density) {
        DIMENSIONS = new Dimensions(density);
    }

    public static Bitmap getButton(final WHEEL_BUTTON wheelButton) {
        if (Util.DEBUG) {
            Log.d(TAG, "draw");
        }
        WheelButton button = new WheelButton();
        // The tap layer always draws for CAMERA_FACING here, whichever WHEEL_BUTTON is requested.
        button.addDrawBehavior(wheelButton, AppSettings.SETTING.CAMERA_FACING);

        // need a consistent height/width
        float left = DIMENSIONS.mOuterAngleArcLength / -2f;

        // Inner and outer arcs both span from -L/2 to +L/2, where L is mOuterAngleArcLength, so
        // every bitmap is drawn around the same center angle; at density 1 L is about 27.6, giving
        // roughly -13.8 to +13.8 degrees.
        button.setDimensions(left, left, DIMENSIONS.mOuterAngleArcLength,
                DIMENSIONS.mOuterAngleArcLength, DIMENSIONS.mInnerRadius, DIMENSIONS.mOuterRadius,
                -60f,
                DIMENSIONS.mOriginXOffset);

        Point size = button.getSize();

        // Bitmap.createBitmap throws if either reported size is zero or negative.
        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // clear background to transparent
        canvas.drawColor(Color.argb(0, 255, 255, 255));

        // The on state comes from the enum constant and only reaches the tap layer, since the
        // shape draw takes no on flag.
        button.draw(canvas, wheelButton.mOn);
        return bitmap;
    }

    /**
     * Returns the midpoint between the origin offset and the outer radius plus shadow, relative to
     * the origin offset; at density 1 that is (210 + 10 + -140) / 2 = 40, minus -140, giving 180.
     */
    public static float getPositionOffset() {
        // center of the button between the origin offset and the outer radius plus shadow,
        // measured from the origin offset
        float centerOffset = ((DIMENSIONS.mOuterRadius + DIMENSIONS.mDropShadowOffset +
                DIMENSIONS.mOriginXOffset) / 2f) - DIMENSIONS.mOriginXOffset;

        if (Util.DEBUG) {
            Log.d(TAG, "getPositionOffset:" + centerOffset);
        }
        return centerOffset;
    }

    /**
     * Two arc lengths back from zero: at density 1 about -2 × 27.63, so roughly -55.3 degrees.
     */
    public static float getFirstButtonRotation() {
        return DIMENSIONS.mOuterAngleArcLength * -2f;
    }

    // makes it easier to get each dimensions local to the class
    public static class Dimensions {
        /**
         * Every pixel value below is its fixed constant multiplied by this density.
         */
        public final float mDensity;

        private static final int OUTER_RADIUS = 210;
        private static final int RADIUS_DELTA = 60;
        private static final int CANVAS_PADDING = 8;
        // RADIUS_DELTA is how far the button comes into the circle
        // meaning where the inner circle = OUTER_RADIUS - RADIUS_DELTA
        private static final int INNER_RADIUS = OUTER_RADIUS - RADIUS_DELTA;
        private static final float NUM_OF_BUTTONS_TO_DISPLAY = 5f;
        private static final float ORIGIN_X_OFFSET = -140f;
        // how much space we should leave for the drop shadow above the circle
        private static final float DROP_SHADOW_OFFSET = 10f;

        /**
         * At density 1 these come to outer radius 210, inner radius 150, origin offset -140 and
         * shadow 10, with mSize a 436 by 436 square from (210 + 8) × 2, truncated to int.
         */
        public final float mOuterRadius;
        public final float mInnerRadius;
        public final float mOuterAngleArcLength;
        public final Point mSize;
        public final float mOriginXOffset;
        public final float mDropShadowOffset;

        private Dimensions(float density) {
            mDensity = density;
            if (Util.DEBUG) {
                Log.v(TAG, "density:" + mDensity);
            }
            // get the outer angle of the arc we show based upon half of the
            // INNER_ARC_ANGLE and the ratio of the radii
            double innerArcDegree = Math.toRadians(INNER_ARC_ANGLE / 2f);
            int innerRadius = INNER_RADIUS;
            int outerRadius = OUTER_RADIUS;
            // The ratio uses the unscaled constants, so density cancels out and the arc angle is
            // the same on every screen.
            double innerArcRatio = innerRadius / (double) outerRadius;
            // With a half-angle of 60 degrees and ratio 150/210, this is 2 × acos(0.5 × 0.714),
            // about 2 × 69.08 = 138.2 degrees, which over five buttons gives about 27.63 each.
            float innerAngle = (float) Math.toDegrees(
                    2 * Math.acos(Math.cos(innerArcDegree) * innerArcRatio));

            mOuterRadius = getDensityAdjFloat(OUTER_RADIUS);
            mInnerRadius = mOuterRadius - getDensityAdjFloat(RADIUS_DELTA);
            mOuterAngleArcLength = innerAngle / NUM_OF_BUTTONS_TO_DISPLAY;
            // padding around the outer radius
            int height = (int) ((mOuterRadius + getDensityAdjFloat(CANVAS_PADDING)) * 2f);
            mSize = new Point(height, height);
            mOriginXOffset = getDensityAdjFloat(ORIGIN_X_OFFSET);
            mDropShadowOffset = getDensityAdjFloat(DROP_SHADOW_OFFSET);

            if (Util.DEBUG) {
                Log.d(TAG, toString());
            }
        }

        /**
         * Converts a constant to pixels by plain multiplication with no rounding; the mSize height
         * is truncated only where an int is needed.
         */
        private float getDensityAdjFloat(float scale) {
            return mDensity * scale;
        }

        @Override
        public String toString() {
            return "Dimensions[mOuterRadius:" + mOuterRadius + ", mInnerRadius:" + mInnerRadius
                    + ", mOuterAngleArcLength:" + mOuterAngleArcLength + ", mSize:" + mSize
                    + ", mOriginXOffset:" + mOriginXOffset + ", mDropShadowOffset:"
                    + mDropShadowOffset;
        }
    }
}
