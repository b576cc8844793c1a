/*
 * Wraps one language identifier as a value: two instances are equal exactly when their identifiers
 * match.
 */
package com.mitavik.mobile.ocr4;

/**
 * A recognition language defined by user patterns, known by its identifier.
 */
public class UserRecognitionLanguage {
    private final int _languageId;

    public UserRecognitionLanguage(final int languageId) {
        _languageId = languageId;
    }

    public int getLanguageId() {
        return _languageId;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof UserRecognitionLanguage
                && ((UserRecognitionLanguage) other)._languageId == _languageId;
    }

    @Override
    public int hashCode() {
        // Using the identifier as the hash keeps hashCode consistent with equals.
        return _languageId;
    }
}
