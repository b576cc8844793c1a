package com.mitavik.mobile.ocr4;

/**
 * Thrown when an image cannot be loaded into the engine.
 */
public class ImageLoadingFailedException extends Exception {

    public ImageLoadingFailedException(final String detailMessage) {
        super(detailMessage);
    }
}
