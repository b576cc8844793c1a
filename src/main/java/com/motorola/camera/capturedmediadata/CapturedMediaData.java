package com.motorola.camera.capturedmediadata;

import android.location.Location;
import android.net.Uri;

import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;

/**
 * This class is meant to be a common object used when gathering information from a captured shot.
 */
public abstract class CapturedMediaData {
    /**
     * The constructor always replaces this default with the record it is given.
     */
    private CaptureRecord mCaptureRecord = CaptureRecord.EMPTY;
    private Uri mFinalFileUri;
    private boolean mCaptureLogged;

    /**
     * Constructor.
     *
     * @param captureRecord Data representing the mediaData from the moment it's captured.
     */
    protected CapturedMediaData(CaptureRecord captureRecord) {
        mCaptureRecord = captureRecord;
    }

    public long getDate() {
        return mCaptureRecord.mCaptureTime;
    }

    /**
     * Always the original capture location. setFinalFileUri does not change it.
     */
    public Uri getFileName() {
        return mCaptureRecord.mFileLocation;
    }

    public Location getGpsLocation() {
        return mCaptureRecord.mGpsLocation;
    }

    public int getOrientation() {
        return mCaptureRecord.mOrientation;
    }

    public ShotType getShotType() {
        return mCaptureRecord.mShotType;
    }

    public CaptureRecord getCaptureRecord() {
        return mCaptureRecord;
    }

    public void setFinalFileUri(Uri fileUri) {
        mFinalFileUri = fileUri;
    }

    public Uri getFinalFileUri() {
        // Reports the capture location until a non-null final URI is set. Setting null goes back
        // to the capture location.
        return (mFinalFileUri == null ? mCaptureRecord.mFileLocation : mFinalFileUri);
    }

    /**
     * Marks whether this capture has already been logged.
     */
    public void setCaptureLogged(boolean logged) {
        mCaptureLogged = logged;
    }

    public boolean isCaptureLogged() {
        return mCaptureLogged;
    }
}
