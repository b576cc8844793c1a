/*
 * Wraps one platform CamcorderProfile, chosen at construction, and exposes its audio and video
 * settings, frame size, container format, and the MIME type and file extension derived from that
 * format. Static helpers map a facing direction and a preview size to a quality constant. For each
 * camera id, a map from each supported profile's frame size to its quality is built on first use
 * and cached. A size is then looked up exactly or, failing that, by the nearest larger known size.
 */
package com.motorola.camera;

import android.hardware.Camera.CameraInfo;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CamcorderProfileMotExt
{
    public static final String MIME_TYPE_3GPP = "video/3gpp";

    public static final String MIME_TYPE_MP4 = "video/mp4";
    /** The quality of a video sent by MMS: the lowest. */
    public static final int QUALITY_MMS = CamcorderProfile.QUALITY_LOW;

    private static final String EXT_3GPP = ".3gp";

    private static final String EXT_MP4 = ".mp4";

    private static final String TAG = CamcorderProfileMotExt.class.getSimpleName();

    private CamcorderProfile mProfile;

    /**
     * Cache keyed by camera id; each map is filled once by populateSizeQualityMap on first lookup
     * and is not rebuilt afterwards.
     */
    private static SparseArray<HashMap<PreviewSize, Integer>> sSizeQualityMap = new SparseArray<HashMap<PreviewSize, Integer>>();

    /**
     * A list of video qualities in descending order of quality.
     */
    private static final ArrayList<Integer> sQualities = new ArrayList<Integer>();
    /**
     * Order matters when filling the map: if two qualities report equal frame sizes, the later put
     * replaces the earlier value, so an explicit resolution or QUALITY_LOW wins over QUALITY_HIGH
     * at the same size.
     */
    static
    {
        sQualities.add(CamcorderProfile.QUALITY_HIGH);
        sQualities.add(CamcorderProfile.QUALITY_1080P);
        sQualities.add(CamcorderProfile.QUALITY_720P);
        sQualities.add(CamcorderProfile.QUALITY_480P);
        sQualities.add(CamcorderProfile.QUALITY_CIF);
        sQualities.add(CamcorderProfile.QUALITY_QVGA);
        sQualities.add(CamcorderProfile.QUALITY_QCIF);
        sQualities.add(CamcorderProfile.QUALITY_LOW);
    }

    public CamcorderProfileMotExt()
    {
        // Defaults to camera id 0 at the highest quality.
        this(0, CamcorderProfile.QUALITY_HIGH);
    }

    public CamcorderProfileMotExt(int cameraId, int quality)
    {
        int cameraProfileQuality = quality;
        // An unsupported quality falls back to QUALITY_HIGH instead of failing.
        if (!CamcorderProfile.hasProfile(cameraId, cameraProfileQuality))
        {
            cameraProfileQuality = CamcorderProfile.QUALITY_HIGH;
        }
        mProfile = CamcorderProfile.get(cameraId, cameraProfileQuality);
    }

    public int getAudioBitrate()
    {
        return mProfile.audioBitRate;
    }

    public int getAudioChannels()
    {
        return mProfile.audioChannels;
    }

    public int getFps()
    {
        return mProfile.videoFrameRate;
    }

    /**
     * Returns a quality constant for the camera facing the given way, or -1 when no supported
     * profile is at least as large as size; any facing other than back uses the front camera id.
     */
    public static int getQualityFor(int facing, PreviewSize size)
    {
        PreviewSize lastSize = null;
        int quality;
        int cameraId;
        if (facing == CameraInfo.CAMERA_FACING_BACK)
        {
            cameraId = CameraApp.getInstance().getBackCameraId();
        }
        else
        {
            cameraId = CameraApp.getInstance().getFrontCameraId();
        }
        HashMap<PreviewSize, Integer> sizeQualityMap = sSizeQualityMap.get(cameraId);
        if (sizeQualityMap == null)
        {
            sizeQualityMap = new HashMap<PreviewSize, Integer>();
            populateSizeQualityMap(sizeQualityMap, cameraId);
            sSizeQualityMap.put(cameraId, sizeQualityMap);
        }
        // An exact hit depends on PreviewSize equality as used by HashMap keys.
        if (sizeQualityMap.containsKey(size))
        {
            quality = sizeQualityMap.get(size);
        }
        else
        {
            quality = -1;
        }
        // No exact match: pick the known size with the smallest getSize() at or above the request.
        // With known values 100, 200 and 300 and a request of 150, this gives 200. It stays -1
        // when nothing is as large.
        if (quality < 0)
        {
            float requestedSize = size.getSize();

            // pick the smallest known size that is not smaller than the requested one
            for (Map.Entry<PreviewSize, Integer> entry : sizeQualityMap.entrySet())
            {
                PreviewSize knownSize = entry.getKey();
                // Ties on getSize() keep the first entry met, and HashMap iteration order is not
                // defined, so which quality wins a tie is not fixed.
                if (knownSize.getSize() >= requestedSize && (lastSize == null || knownSize.getSize() < lastSize.getSize()))
                {
                    lastSize = knownSize;
                    quality = entry.getValue();
                }
            }
        }
        return quality;
    }

    public String getMimeTypeString()
    {
        return getMimeType(getOutputFormat());
    }

    public static String getMimeType(int outputFormat)
    {
        // Only MPEG_4 gives mp4; every other output format gives 3GPP.
        return outputFormat == MediaRecorder.OutputFormat.MPEG_4 ? MIME_TYPE_MP4 : MIME_TYPE_3GPP;
    }

    public static String getMimeType(int cameraId, int quality)
    {
        int outputFormat;
        if (CamcorderProfile.hasProfile(cameraId, quality))
        {
            CamcorderProfile cp = CamcorderProfile.get(cameraId, quality);
            outputFormat = cp.fileFormat;
        }
        else
        {
            // With no profile, format 0 is used, which is not MPEG_4 and so yields the 3GPP type.
            outputFormat = 0;
        }
        return getMimeType(outputFormat);
    }

    public int getOutputFormat()
    {
        return mProfile.fileFormat;
    }

    public String getVideoFileExt()
    {
        return getVideoFileExt(getOutputFormat());
    }

    public static String getVideoFileExt(int outputFormat)
    {
        return outputFormat == MediaRecorder.OutputFormat.MPEG_4 ? EXT_MP4 : EXT_3GPP;
    }

    public CamcorderProfile getProfile()
    {
        return mProfile;
    }

    public PreviewSize getResolution()
    {
        // Creates a new PreviewSize on each call from the profile's frame width and height.
        return new PreviewSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
    }

    public int getVideoBitrate()
    {
        return mProfile.videoBitRate;
    }

    private static void populateSizeQualityMap(HashMap<PreviewSize, Integer> sizeQualityMap,
            int cameraId)
    {
        // Clearing first leaves only sizes from profiles this camera reports as supported.
        sizeQualityMap.clear();
        for (int quality : sQualities)
        {
            if (CamcorderProfile.hasProfile(cameraId, quality))
            {
                CamcorderProfile cp = CamcorderProfile.get(cameraId, quality);
                sizeQualityMap.put(
                        new PreviewSize(cp.videoFrameWidth, cp.videoFrameHeight),
                        quality);
            }
        }
    }
}
