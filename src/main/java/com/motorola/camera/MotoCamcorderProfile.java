package com.motorola.Camera;

import android.os.SystemProperties;

import java.util.HashMap;

/**
 * Recording profiles by video resolution. A profile is one comma list:
 * "format,video encoder,fps,video bitrate,audio encoder,audio bitrate,sampling rate,channels",
 * for example "3gp,h264,15,128000,amrnb,12200,8000,1". The device gives each profile in the
 * system property "ro.media.camcorder.<name>" (name as CameraUtility spells it: "qvga", "d1NTSC",
 * "mms", "default"). A resolution without its own profile uses the "default" one; with no profile
 * at all the getters throw NullPointerException.
 */
public class MotoCamcorderProfile {
    private static final String DEFAULT = "default";

    private final HashMap<String, String[]> mTable = new HashMap<String, String[]>();

    public void setupDefaultTable(String profile) {
        mTable.put(DEFAULT, profile.split(","));
    }

    private String[] get(String resolution) {
        String[] p = mTable.get(resolution);
        if (p == null) {
            String value = SystemProperties.get("ro.media.camcorder." + propertyName(resolution));
            if (value.length() > 0) {
                p = value.split(",");
                mTable.put(resolution, p);
            }
        }
        return (p != null) ? p : mTable.get(DEFAULT);
    }

    /** "320x240" or "QVGA" gives "qvga"; "720x480" gives "d1NTSC"; "MMS" gives "mms". */
    private static String propertyName(String resolution) {
        String name = (resolution != null && resolution.contains("x"))
                ? CameraGlobalTools.convertInternalResolutionToDimensions(resolution) : resolution;
        if (name == null) {
            return String.valueOf(resolution);
        }
        return name.equals("NTSC_D1") ? "d1NTSC" : name.toLowerCase();
    }

    public String getOutputFormat(String resolution) {
        return get(resolution)[0];
    }

    public String getVideoEncoder(String resolution) {
        return get(resolution)[1];
    }

    public int getVideoFps(String resolution) {
        return Integer.parseInt(get(resolution)[2]);
    }

    public int getVideoBitrate(String resolution) {
        return Integer.parseInt(get(resolution)[3]);
    }

    public String getAudioEncoder(String resolution) {
        return get(resolution)[4];
    }

    public int getAudioBitrate(String resolution) {
        return Integer.parseInt(get(resolution)[5]);
    }

    public int getAudioSamplingRate(String resolution) {
        return Integer.parseInt(get(resolution)[6]);
    }

    public int getAudioChannels(String resolution) {
        return Integer.parseInt(get(resolution)[7]);
    }
}
