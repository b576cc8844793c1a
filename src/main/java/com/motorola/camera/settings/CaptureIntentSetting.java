/*
 * Keeps the intent the camera was launched with. Each non-null intent set here recomputes four
 * flags from its action and extras: image service mode for the two image-capture actions, video
 * service mode for the video-capture action, low-quality video, and service mode for either of the
 * first two. The flags stay null until the first non-null intent arrives. A null intent keeps the
 * previous flags and extras.
 */
package com.motorola.camera.settings;

import android.content.Intent;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.provider.MediaStore;

public class CaptureIntentSetting extends Setting<Intent> {

    private String mAction;
    private Bundle mExtras;
    private Boolean mImageServiceMode;
    private Boolean mServiceMode;
    private Boolean mVideoServiceMode;
    private Boolean mLowQualityVideo;

    public CaptureIntentSetting() {
        super(AppSettings.SETTING.CAPTURE_INTENT);
    }

    @Override
    public void setValue(Intent newValue) {
        super.setValue(newValue);

        // save capture intent values to identify current mode
        if (newValue != null) {
            mAction = newValue.getAction();
            // A missing extras bundle becomes an empty one, so the quality lookup below and
            // getExtras after this call always get a bundle.
            if (newValue.getExtras() == null) {
                mExtras = new Bundle();
            } else {
                mExtras = newValue.getExtras();
            }
            mImageServiceMode = (MediaStore.ACTION_IMAGE_CAPTURE.equals(mAction) ||
                                 MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(mAction));
            mVideoServiceMode = MediaStore.ACTION_VIDEO_CAPTURE.equals(mAction);
            // Only a video-capture intent whose quality extra equals QUALITY_LOW counts. A missing
            // extra defaults to QUALITY_HIGH, so an intent without it yields false.
            mLowQualityVideo = (mVideoServiceMode &&
                    mExtras.getInt(MediaStore.EXTRA_VIDEO_QUALITY, CamcorderProfile.QUALITY_HIGH) ==
                    CamcorderProfile.QUALITY_LOW);
            mServiceMode = (mImageServiceMode || mVideoServiceMode);
        }
    }

    @Override
    public Intent getDefaultValue() {
        // Once set, this still-camera intent yields false for every mode flag.
        return new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
    }

    public String getAction() {
        return mAction;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public Boolean isImageServiceMode() {
        return mImageServiceMode;
    }

    public Boolean isServiceMode() {
        return mServiceMode;
    }

    public Boolean isVideoServiceMode() {
        return mVideoServiceMode;
    }

    public Boolean hasLowQualityVideo() {
        return mLowQualityVideo;
    }
}
