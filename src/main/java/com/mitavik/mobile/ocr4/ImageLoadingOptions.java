package com.mitavik.mobile.ocr4;

import android.graphics.Rect;

public class ImageLoadingOptions {

    private Rect _cropRect;
    private boolean _shouldCropUsingRelativeCoordinates;
    private boolean _shouldApplyExifOrientation;
    private boolean _shouldUseOriginalImageResolution;

    /**
     * Creates the image loading options with default parameters.
     * <br>
     * Default options:<ul>
     * <li>Do not crop when image loaded.</li>
     * <li>Do not take orientation indicated in EXIF Data into account.</li>
     * <li>Do not use the original image resolution.</li>
     * </ul>
     */
    public ImageLoadingOptions() {
        _cropRect = null;
        _shouldCropUsingRelativeCoordinates = false;
        _shouldApplyExifOrientation = false;
        _shouldUseOriginalImageResolution = false;
    }

    public ImageLoadingOptions(final ImageLoadingOptions imageLoadingOptions) {
        // The Rect is duplicated so that changing one options object's crop never shows in the
        // other.
        _cropRect = imageLoadingOptions._cropRect == null ? null : new Rect(imageLoadingOptions._cropRect);
        _shouldCropUsingRelativeCoordinates = imageLoadingOptions._shouldCropUsingRelativeCoordinates;
        _shouldApplyExifOrientation = imageLoadingOptions._shouldApplyExifOrientation;
        _shouldUseOriginalImageResolution = imageLoadingOptions._shouldUseOriginalImageResolution;
    }

    /**
     * @return Crop rectangle
     */
    public Rect getCropRect() {
        // Returns the stored Rect itself, not a copy, or null when no crop is set.
        return _cropRect;
    }

    /**
     * Bit mask of Flags values: EXIF orientation alone is 1, relative crop alone is 2, and both
     * are 3. The crop rectangle and the original-resolution setting are not part of it.
     */
    int getFlags() {
        return (_shouldApplyExifOrientation ? Flags.APPLY_EXIF_ORIENTATION : 0) |
                (_shouldCropUsingRelativeCoordinates ? Flags.SHOULD_CROP_USING_RELATIVE_COORDINATES : 0);
    }

    /**
     * Resets the current crop rectangle.
     */
    public void resetCrop() {
        // Only the rectangle is cleared. The relative-coordinates setting keeps its last value and
        // still appears in getFlags.
        _cropRect = null;
    }

    /**
     * Sets the crop rectangle.
     * @param cropRect New <code>cropRect</code>.
     * @param cropRectCoordinatesAreRelative Indicates whether crop rectangle coordinates should be considered
     * relative to the entire image.
     */
    public void setCropRect(final Rect cropRect, final boolean cropRectCoordinatesAreRelative)
            throws NullPointerException {
        if (cropRect == null) {
            throw new NullPointerException("cropRect is null."); //$NON-NLS-1$
        }

        // Rejects a negative left or top and empty or inverted rectangles. (0,0,10,10) passes, but
        // (5,0,5,10) fails because right must exceed left. No upper bound is checked.
        if ((cropRect.left < 0) || (cropRect.top < 0) || (cropRect.right <= cropRect.left) || (cropRect.bottom <= cropRect.top)) {
            throw new IllegalArgumentException("Invalid crop rectangle."); //$NON-NLS-1$
        }

        // Stored as a copy, so later changes to the caller's Rect have no effect.
        _cropRect = new Rect(cropRect);
        _shouldCropUsingRelativeCoordinates = cropRectCoordinatesAreRelative;
    }

    /**
     * Indicates whether image should be rotated according to exif orientation of the loaded image.
     * @param applyExifOrientation true to apply the EXIF orientation
     */
    public void setShouldApplyExifOrientation(final boolean applyExifOrientation) {
        _shouldApplyExifOrientation = applyExifOrientation;
    }

    /**
     * Indicate that loaded image bitmap should be as large as possible and not resized in any way.
     */
    public void setShouldUseOriginalImageResolution(final boolean shouldUseOriginalImageResolution) {
        _shouldUseOriginalImageResolution = shouldUseOriginalImageResolution;
    }

    /**
     * @return Whether or not image should be rotated according to EXIF orientation of the loading image.
     */
    public boolean shouldApplyExifOrientation() {
        return _shouldApplyExifOrientation;
    }

    /**
     * @return Whether or not crop rectangle coordinates are relative to the entire image.
     */
    public boolean shouldCropUsingRelativeCoordinates() {
        return _shouldCropUsingRelativeCoordinates;
    }

    /**
     * @return Whether or not the loaded image bitmap will be as large as possible and not resized in any way.
     */
    public boolean shouldUseOriginalImageResolution() {
        return _shouldUseOriginalImageResolution;
    }

    /**
     * Each value must stay a distinct power of two so that getFlags can OR them together.
     */
    final static class Flags {

        public static final int APPLY_EXIF_ORIENTATION = 1;
        public static final int SHOULD_CROP_USING_RELATIVE_COORDINATES = 2;
    }
}
