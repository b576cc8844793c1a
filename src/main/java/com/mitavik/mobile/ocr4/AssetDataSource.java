package com.mitavik.mobile.ocr4;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents the application's assets holding OCR Data Files.
 */
public final class AssetDataSource extends DataSource {

    private final AssetManager _assetManager;

    public AssetDataSource(final AssetManager assetManager) {
        if (assetManager == null) {
            throw new NullPointerException("assetManager is null."); //$NON-NLS-1$
        }
        _assetManager = assetManager;
    }

    /**
     * @throws IOException if the asset does not exist or cannot be read
     */
    @Override
    public SizedInputStream getSizedInputStream(final String fileName) throws IOException {
        final InputStream stream = _assetManager.open(fileName, AssetManager.ACCESS_STREAMING);
        // An asset stream reports the whole remaining length of the asset as available.
        return new SizedInputStream(stream, stream.available());
    }
}
