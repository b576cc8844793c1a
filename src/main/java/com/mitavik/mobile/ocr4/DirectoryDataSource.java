package com.mitavik.mobile.ocr4;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Represents a folder with OCR Data Files.
 */
public final class DirectoryDataSource extends DataSource {

    private final String _pathToDirectory;

    /**
     * Creates a DataSource for a folder with OCR Data Files.
     * @param pathToDirectory full path of the folder
     */
    public DirectoryDataSource(final String pathToDirectory) {
        if (TextUtils.isEmpty(pathToDirectory)) {
            throw new IllegalArgumentException("pathToDirectory string is empty."); //$NON-NLS-1$
        }

        // The stored path always ends with a separator, so file names can be appended directly.
        // Both "/sdcard/ocr" and "/sdcard/ocr/" become "/sdcard/ocr/".
        if (pathToDirectory.endsWith(File.separator)) {
            _pathToDirectory = pathToDirectory;
        } else {
            _pathToDirectory = pathToDirectory + File.separatorChar;
        }
    }

    @Override
    public SizedInputStream getSizedInputStream(final String fileName) throws IOException {
        final FileInputStream stream = new FileInputStream(_pathToDirectory + fileName);
        // The declared size is the file length taken from its channel. A missing file makes
        // FileInputStream throw FileNotFoundException.
        return new SizedInputStream(stream, stream.getChannel().size());
    }
}
