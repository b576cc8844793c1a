/*
 * Holds the inputs for one video recording in public mutable fields: output Uri and file
 * descriptor, orientation, location, shutter flag, duration and file-size limits, camcorder
 * profile, audio channel count, capture rate and audio scene.
 */
package com.motorola.camera;

import android.location.Location;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

public class MediaRecorderData {

    public Uri mFilename;
    public ParcelFileDescriptor mFileDescriptor;
    public int mOrientation;
    public Location mLocation;
    public boolean mEnableShutter;
    public int mMaxDuration;
    public long mMaxFileSize;
    public CamcorderProfile mProfile;
    public int mNumAudioChannels;
    public double mCaptureRate;
    public String mAudioScene;

    public MediaRecorderData(Uri file, ParcelFileDescriptor fileDescriptor,
            int orientation,
            Location loc, boolean enableShutter, int maxDuration,
            Long maxFileSize, CamcorderProfile profile, int numAudioChannels,
            double captureRate, String audioScene) {
        mFilename = file;
        mFileDescriptor = fileDescriptor;
        mOrientation = orientation;
        mLocation = loc;
        mEnableShutter = enableShutter;
        mMaxDuration = maxDuration;
        // The boxed Long is unboxed into a primitive here, so passing null for maxFileSize throws
        // NullPointerException.
        mMaxFileSize = maxFileSize;
        mProfile = profile;
        mNumAudioChannels = numAudioChannels;
        mCaptureRate = captureRate;
        mAudioScene = audioScene;
    }
}
