package com.mitavik.mobile.ocr4;

/**
 * Thrown by native code when it cannot allocate memory for an image.
 */
public class OutOfNativeMemoryException extends Exception {

    public OutOfNativeMemoryException() {
    }

    public OutOfNativeMemoryException(final String detailMessage) {
        super(detailMessage);
    }
}
