/*
 * Immutable box of four floats, left, top, right and bottom, used here for padding and nine-patch
 * values. Equality uses Float.compare, so NaN matches NaN and 0.0 does not match -0.0. hashCode
 * uses floatToIntBits, which treats those cases the same way, so the two stay consistent.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

/**
 * Represents a 2d region
 */
public class Region {
    final float mLeft;
    final float mTop;
    final float mRight;
    final float mBottom;

    public Region() {
        this(0, 0, 0, 0);
    }

    public Region(Region region) {
        this(region.mLeft, region.mTop, region.mRight, region.mBottom);
    }

    public Region(float left, float top, float right, float bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        Region region = (Region) object;

        return Float.compare(region.mLeft, mLeft) == 0 && Float.compare(region.mRight, mRight) == 0 &&
                Float.compare(region.mTop, mTop) == 0 && Float.compare(region.mBottom, mBottom) == 0;

    }

    @Override
    public int hashCode() {
        int result = Float.floatToIntBits(mLeft);
        result = 31 * result + Float.floatToIntBits(mTop);
        result = 31 * result + Float.floatToIntBits(mRight);
        result = 31 * result + Float.floatToIntBits(mBottom);
        return result;
    }

    @Override
    public String toString() {
        return "Region{" +
                "left:" + mLeft +
                " top:" + mTop +
                " right:" + mRight +
                " bottom:" + mBottom;
    }

    /**
     * Returns a new scaled copy and leaves this one unchanged; (26, 11, 26, 11) at density 2
     * becomes (52, 22, 52, 22).
     */
    public Region adjustForDensity(float density) {
        return new Region(mLeft * density, mTop * density, mRight * density, mBottom * density);
    }
}
