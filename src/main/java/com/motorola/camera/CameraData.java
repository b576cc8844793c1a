package com.motorola.camera;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;

/**
 * One saved picture or video as MediaStore holds it: its content Uri, file, date taken and type
 * (0 image, 1 video), with the capture's extras (sequence id, best shot, thumbnail bytes).
 */
public class CameraData {
    private final Uri mUri;
    private final String mFileName;
    private final long mDateTaken;
    private final int mDataType;
    private final int mOrientation;
    private final Bundle mBundle;

    public CameraData(Uri uri, String fileName, long dateTaken, int dataType) {
        this(uri, fileName, dateTaken, dataType, 0, new Bundle());
    }

    public CameraData(Uri uri, String fileName, long dateTaken, int dataType, int orientation,
            Bundle bundle) {
        mUri = uri;
        mFileName = fileName;
        mDateTaken = dateTaken;
        mDataType = dataType;
        mOrientation = orientation;
        mBundle = bundle != null ? bundle : new Bundle();
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * The MediaStore id, the last segment of the content Uri.
     */
    public long getId() {
        return ContentUris.parseId(mUri);
    }

    public String getFileName() {
        return mFileName;
    }

    public long getDateTaken() {
        return mDateTaken;
    }

    public int getDataType() {
        return mDataType;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    @Override
    public String toString() {
        return "CameraData{" + mUri + ", " + mFileName + "}";
    }
}
