/*
 * Holds a width and height pair for camera preview dimensions and compares sizes by aspect ratio
 * and by area. A size can be built from two numbers, from a "WxH" string, or from a camera size or
 * point, where a null source gives 0x0. The aspect ratio is always the long side over the short
 * side, so portrait and landscape sizes match, and two ratios count as the same when they are
 * within ASPECT_TOLERANCE of each other. toString() writes the same form the string constructor
 * parses, except that a size with a zero side prints as an empty string.
 */
package com.motorola.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PreviewSize {

    private static final String TAG = PreviewSize.class.getSimpleName();

    /**
     * An absolute tolerance on the ratio: 4:3 is about 1.333, so ratios strictly between about
     * 1.303 and 1.363 match it.
     */
    public static final float ASPECT_TOLERANCE = 0.03f;

    public static final PreviewSize STANDARD_PREVIEW_SIZE = new PreviewSize(4, 3);
    public static final PreviewSize HD_WIDESCREEN_PREVIEW_SIZE = new PreviewSize(16, 9);

    /**
     * Used both for parsing in the string constructor and for output in toString().
     */
    private static final String SEPERATOR = "x";

    public int width;
    public int height;

    public enum AspectRatio {
        STANDARD, HD_WIDESCREEN
    }

    public PreviewSize() {
        this.width = 0;
        this.height = 0;
    }

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public PreviewSize(String size, String delimiter) {
        super();
        try {
            // split() treats the delimiter as a regular expression; "1920x1080" yields 1920 and
            // 1080. A null string throws NullPointerException, which is rethrown below as
            // IllegalArgumentException.
            String[] dims = size.split(delimiter);
            // Inputs such as "1920" or "1920x1080x2" give the wrong number of parts and are
            // rejected.
            if (dims.length != 2) {
                throw new IllegalArgumentException();
            }
            width = Integer.parseInt(dims[0]);
            height = Integer.parseInt(dims[1]);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public PreviewSize(String size) {
        this(size, SEPERATOR);
    }

    public PreviewSize(Camera.Size size) {
        if (size != null) {
            this.width = size.width;
            this.height = size.height;
        } else {
            this.width = 0;
            this.height = 0;
            if (Util.DEBUG) {
                Log.e(TAG, "PreviewSize was constructed with a NULL Camera.Size");
            }
        }
    }

    public PreviewSize(Point size) {
        if (size != null) {
        this.width = size.x;
        this.height = size.y;
        } else {
            this.width = 0;
            this.height = 0;
            if (Util.DEBUG) {
                Log.d(TAG, "PreviewSize was constructed with a NULL Point");
            }
        }
    }

    public void set(PreviewSize other) {
        this.width = other.width;
        this.height = other.height;
    }

    public float getAspectRatio() {
        if (getMin() != 0) {
            // Example: 1080x1920 and 1920x1080 both give 1920 / 1080, about 1.778.
            return (float) getMax() / getMin();
        } else {
            // A zero side throws; isSameAspectRatio() lets this propagate for either operand.
            throw new IllegalArgumentException("dimension is zero");
        }
    }

    public int getMax() {
        return Math.max(this.width, this.height);
    }

    public int getMin() {
        return Math.min(this.width, this.height);
    }

    public float getSize() {
        return (float) this.width * (float) this.height;
    }

    public boolean isSameAspectRatio(PreviewSize other) {
        float myRatio = getAspectRatio();
        float otherRatio = other.getAspectRatio();

        // Both bounds are strict, so a difference of exactly ASPECT_TOLERANCE does not count as a
        // match.
        return ((myRatio - ASPECT_TOLERANCE) < otherRatio && (myRatio + ASPECT_TOLERANCE) > otherRatio);
    }

    public static boolean isAspectRatio(PreviewSize size, AspectRatio aspectRatio) {
        boolean isAspectRatio = false;
        // A null size or zero area returns false before getAspectRatio() can throw.
        if (size == null || size.getSize() == 0f) {
            return isAspectRatio;
        }
        float myRatio = size.getAspectRatio();
        float targetRatio = 0f;
        switch (aspectRatio) {
            case STANDARD:
                targetRatio = STANDARD_PREVIEW_SIZE.getAspectRatio();
                break;
            case HD_WIDESCREEN:
                targetRatio = HD_WIDESCREEN_PREVIEW_SIZE.getAspectRatio();
                break;
            default:
                return isAspectRatio;
        }
        isAspectRatio = ((targetRatio - ASPECT_TOLERANCE) < myRatio && (targetRatio + ASPECT_TOLERANCE) > myRatio);
        return isAspectRatio;
    }

    /**
     * Sorts by area in ascending order: 640x480 (307200) comes before 1280x720 (921600). Different
     * shapes with equal area compare as equal.
     */
    public static final Comparator<PreviewSize> SIZE_COMPARATOR = new Comparator<PreviewSize>() {
        @Override
        public int compare(PreviewSize lhs, PreviewSize rhs) {
            float lhsRatio = lhs.getSize();
            float rhsRatio = rhs.getSize();
            return (lhsRatio == rhsRatio) ? 0 : (lhsRatio < rhsRatio) ? -1 : 1;
        }
    };

    public static List<PreviewSize> transformFrom(List<Camera.Size> sizeList) {
        if (sizeList == null) {
            // A null list becomes an immutable empty list; a null element inside the list becomes
            // a 0x0 size.
            return Collections.emptyList();
        }

        List<PreviewSize> result = new ArrayList<PreviewSize>(sizeList.size());
        for (Camera.Size s : sizeList) {
            result.add(new PreviewSize(s));
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PreviewSize)) {
            return false;
        }
        PreviewSize other = (PreviewSize)obj;
        return this.width == other.width && this.height == other.height;
    }

    @Override
    public int hashCode() {
        // Depends only on the two fields compared in equals(), so equal sizes always hash alike.
        return (width + 1386) * 42 + height;
    }

    @Override
    public String toString() {
        String str = "";
        // Empty when either side is 0; the string constructor would reject such an empty string.
        if (this.width != 0 && this.height != 0) {
            str = this.width + SEPERATOR + this.height;
        }
        return str;
    }
}
