package com.mitavik.mobile.ocr4;

/**
 * Thrown when the engine reports a failed recognition.
 */
public class RecognitionFailedException extends Exception {

    public RecognitionFailedException(final String detailMessage) {
        super(detailMessage);
    }
}
