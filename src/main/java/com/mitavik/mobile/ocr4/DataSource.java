package com.mitavik.mobile.ocr4;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a source of OCR Resources.
 * <p>
 * A DataSource class "wraps" the particular OCR data (for example, OCR Patterns, dictionaries, or a license).
 */
public abstract class DataSource {

    /**
     * Checks if the file <code>dataFileName</code> exists in this DataSource.
     * @param dataFileName name of file to check
     * @return true if data file exists, false otherwise
     */
    public final boolean fileExists(final String dataFileName) throws NullPointerException {
        if (dataFileName == null) {
            throw new NullPointerException("dataFileName is null."); //$NON-NLS-1$
        }

        // Any exception, or a null stream, counts as the file being absent.
        InputStream sizedInputStream = null;
        try {
            sizedInputStream = getSizedInputStream(dataFileName);
        } catch (final Exception e) {
        } finally {
            // The stream is opened only to test that the file is there, so it is closed at once. A
            // failure to close does not change the answer.
            if (sizedInputStream != null) {
                try {
                    sizedInputStream.close();
                } catch (final IOException e) {
                }
            }
        }

        // This stays non-null after close, so it is non-null exactly when the open succeeded.
        final boolean dataFileExists = sizedInputStream != null;
        return dataFileExists;
    }

    /**
     * Returns stream with given fileName.
     * @param fileName name of file
     * @return SizedInputStream on fileName
     * @throws IOException if specified file name does not exists in DataSource or an I/O error has occurred.
     */
    public abstract SizedInputStream getSizedInputStream(String fileName) throws IOException;
}
