package com.motorola.camera.settings;

import android.media.CamcorderProfile;

import com.motorola.camera.CamcorderProfileMotExt;
import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ShotType;

/**
 * The camcorder profile quality video is recorded with, and the profile chosen for it.
 */
public class VideoProfileSetting extends Setting<Integer> {
    /** Largest file a recording may fill, in bytes (4 GB) */
    private static final long MAX_VIDEO_FILESIZE = 4L * 1024 * 1024 * 1024;
    /** Longest recording, in seconds; the profile sets no limit of its own */
    private static final int MAX_RECORDING_DURATION = Integer.MAX_VALUE / 1000;

    private CamcorderProfile mProfile;
    private int mCameraId = -1;

    public VideoProfileSetting() {
        super(AppSettings.SETTING.VIDEO_PROFILE);
    }

    /**
     * Sets the quality and loads its camcorder profile for the camera with the given facing.
     */
    public void setValue(int quality, int cameraFacing) {
        mCameraId = getCameraId(cameraFacing);
        mProfile = CamcorderProfile.get(mCameraId, quality);
        setValue(quality);
    }

    /**
     * Picks the profile quality for a recording: the capture intent's quality wins, then the shot
     * type decides (slow motion by its video size, ultra HD by 2160p), else the best standard one.
     */
    public int getSuggestedProfile(int cameraFacing, int captureIntentQuality, ShotType shotType,
            PreviewSize slowMotionSize) {
        int cameraId = getCameraId(cameraFacing);
        if (captureIntentQuality == 0) {
            return CamcorderProfile.QUALITY_LOW;
        } else if (captureIntentQuality > 0) {
            return CamcorderProfile.QUALITY_HIGH;
        }
        if (ShotType.VIDEO_SLOW_MOTION.equals(shotType) && slowMotionSize != null) {
            int quality = CamcorderProfileMotExt.getQualityFor(cameraFacing, slowMotionSize);
            if (quality >= 0) {
                return quality;
            }
        }
        boolean has2160p = CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_2160P);
        if (ShotType.VIDEO_ULTRA_HD.equals(shotType)) {
            return has2160p ? CamcorderProfile.QUALITY_2160P : CamcorderProfile.QUALITY_HIGH;
        }
        return has2160p ? CamcorderProfile.QUALITY_1080P : CamcorderProfile.QUALITY_HIGH;
    }

    public CamcorderProfile getCamcorderProfile() {
        if (mProfile == null) {
            mCameraId = CameraApp.getInstance().getBackCameraId();
            mProfile = CamcorderProfile.get(mCameraId, getValue());
        }
        return mProfile;
    }

    public PreviewSize getCurrentVideoResSize() {
        CamcorderProfile profile = getCamcorderProfile();
        return new PreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
    }

    public String getMimeString() {
        return CamcorderProfileMotExt.getMimeType(getCamcorderProfile().fileFormat);
    }

    public long getVideoFilesize() {
        return MAX_VIDEO_FILESIZE;
    }

    public int getRecordingDuration() {
        return MAX_RECORDING_DURATION;
    }

    private int getCameraId(int cameraFacing) {
        CameraApp app = CameraApp.getInstance();
        return cameraFacing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT
                ? app.getFrontCameraId() : app.getBackCameraId();
    }

    @Override
    public Integer getDefaultValue() {
        return CamcorderProfile.QUALITY_HIGH;
    }
}
