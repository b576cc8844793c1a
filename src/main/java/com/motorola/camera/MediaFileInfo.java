package com.motorola.camera;

import android.net.Uri;

/**
 * A recorded media file handed to the review: where it is and what type it is.
 */
public class MediaFileInfo {
    public final Uri mUri;
    public final String mMimeType;

    public MediaFileInfo(Uri uri, String mimeType) {
        mUri = uri;
        mMimeType = mimeType;
    }
}
