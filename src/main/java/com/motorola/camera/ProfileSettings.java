/*
 * Maps video resolution names to CamcorderProfile quality constants and back, and wraps a
 * CamcorderProfileMotExt built for one camera and quality. That wrapper supplies the frame size,
 * file extension, mime type, bitrates and frame rate. The static getProfile turns a name into a
 * quality, shifted into the time-lapse range when asked, and the constructor takes that quality.
 * getResolutionName undoes the shift to find the name again.
 */
package com.motorola.camera;

import android.media.CamcorderProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The camcorder profile of the selected video resolution, named as the video resolution
 * preference names it ("1080p", "720p", "480p", "cif", "qvga", "qcif", "mms").
 */
public class ProfileSettings {
    /**
     * NAMES[i] pairs with QUALITIES[i], so both arrays must keep the same length and order.
     */
    private static final String[] NAMES = {"1080p", "720p", "480p", "cif", "qvga", "qcif", "mms"};
    private static final int[] QUALITIES = {CamcorderProfile.QUALITY_1080P,
            CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P,
            CamcorderProfile.QUALITY_CIF, CamcorderProfile.QUALITY_QVGA,
            CamcorderProfile.QUALITY_QCIF, CamcorderProfileMotExt.QUALITY_MMS};
    /**
     * Adding this offset to a plain quality gives its time-lapse counterpart, since the platform
     * places the time-lapse constants at the same distances as the plain ones: 720p is 5 and
     * becomes 1005, QUALITY_TIME_LAPSE_720P.
     */
    private static final int TIME_LAPSE_OFFSET =
            CamcorderProfile.QUALITY_TIME_LAPSE_LOW - CamcorderProfile.QUALITY_LOW;

    private final CamcorderProfileMotExt mProfile;
    private final int mQuality;

    public ProfileSettings() {
        // Camera 0 at QUALITY_HIGH.
        this(0, CamcorderProfile.QUALITY_HIGH);
    }

    public ProfileSettings(int cameraId, int quality) {
        mProfile = new CamcorderProfileMotExt(cameraId, quality);
        mQuality = quality;
    }

    /**
     * The quality of a resolution name, its time-lapse quality when timeLapse is set; an unknown
     * name gives QUALITY_HIGH.
     */
    public static int getProfile(String resolutionName, boolean timeLapse) {
        // A null or unknown name matches nothing and keeps QUALITY_HIGH; with timeLapse that still
        // shifts, to QUALITY_TIME_LAPSE_HIGH.
        int quality = CamcorderProfile.QUALITY_HIGH;
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(resolutionName)) {
                quality = QUALITIES[i];
            }
        }
        return timeLapse ? quality + TIME_LAPSE_OFFSET : quality;
    }

    public static boolean hasProfile(int cameraId, int quality) {
        return CamcorderProfile.hasProfile(cameraId, quality);
    }

    public CamcorderProfile getProfile() {
        return mProfile.getProfile();
    }

    /**
     * "widthxheight" of the profile's video frame.
     */
    public String getResolution() {
        CamcorderProfile profile = mProfile.getProfile();
        return profile.videoFrameWidth + "x" + profile.videoFrameHeight;
    }

    public String getResolutionName() {
        // A time-lapse quality is shifted back before the lookup, so 1005 becomes 5 and gives
        // "720p".
        int quality = mQuality >= CamcorderProfile.QUALITY_TIME_LAPSE_LOW
                ? mQuality - TIME_LAPSE_OFFSET : mQuality;
        for (int i = 0; i < QUALITIES.length; i++) {
            if (QUALITIES[i] == quality) {
                return NAMES[i];
            }
        }
        // QUALITY_HIGH and other qualities outside QUALITIES fall back to the frame size, such as
        // "1920x1080".
        return getResolution();
    }

    /**
     * "widthxheight" of each named resolution, in the order given.
     */
    public List<String> getSizeList(int cameraId, List<String> resolutionNames) {
        List<String> sizes = new ArrayList<String>();
        for (String name : resolutionNames) {
            // Each name builds a temporary profile for the given camera, not this instance's, so
            // an unknown name yields QUALITY_HIGH's size.
            sizes.add(new ProfileSettings(cameraId, getProfile(name, false)).getResolution());
        }
        return sizes;
    }

    public String getOutFormatFileExt() {
        return mProfile.getVideoFileExt();
    }

    public String getMimeTypeString() {
        return mProfile.getMimeTypeString();
    }

    public int getVideoBitrate() {
        return mProfile.getVideoBitrate();
    }

    public int getAudioBitrate() {
        return mProfile.getAudioBitrate();
    }

    public int getFPS() {
        return mProfile.getFps();
    }
}
