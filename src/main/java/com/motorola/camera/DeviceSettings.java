package com.motorola.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.location.Location;
import android.util.Log;

import com.motorola.camera.modes.AbstractMode.CAPTURE_MODE;
import com.motorola.camera.modes.MosaicPanoramaMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/** Stores all appropriate camera settings. */
public class DeviceSettings {

    private static final String TAG = "MotoCameraDeviceSettings";

    private Parameters mParameters;
    /**
     * These are set once by setupPictureSizeValues; either may stay null when no matching picture
     * size exists.
     */
    private Size mMaxWideScreenRes = null;
    private Size mMaxNonWideScreenRes = null;
    /**
     * This holds the preview fps range [min, max] filled in by setupParameters.
     */
    private int[] mDefaultPreviewFpsRange = new int[2];
    private float mAspectRatio;

    /**
     * Loads the parameter object and stores values locally
     *
     * @param parameters
     *        The parameter object retrieved from JAVA camera API
     */
    public void initializeParameters(Parameters parameters) {
        mParameters = parameters;
        setupParameters();
    }

    /**
     * Get the stored parameter object
     *
     * @return the camera parameter object
     */
    public Parameters getParameter() {
        return mParameters;
    }

    /**
     * Sets this class parameter object
     *
     * @param param
     *        the parameter object to overwrite the previous parameter
     */
    public void setParameter(Parameters param) {
        mParameters = param;
    }

    /**
     * @return true if the camera supports zoom
     */
    public boolean isZoomSupported() {
        return mParameters.isZoomSupported();
    }

    /** @return The exposure compensation step on the camera hardware. */
    public float getExposureCompensationStep() {
        return mParameters.getExposureCompensationStep();
    }

    /** @return The maximum exposure compensation value relative to the step value. */
    public int getMaxExposureCompensation() {
        return mParameters.getMaxExposureCompensation();
    }

    /** @param value - value must be between min and max exposure values. */
    public void setExposureCompensation(int value) {
        mParameters.setExposureCompensation(value);
    }

    /*
     * @return The current exposure compensation relative to the step value. The
     * actual exposure compensation value is step value * exposure compensation
     * value.
     */
    public int getExposureCompensation() {
        return mParameters.getExposureCompensation();
    }

    /** @return The minimum exposure compensation value relative to the step value. */
    public int getMinExposureCompensation() {
        return mParameters.getMinExposureCompensation();
    }

    /** @return the picture size currently stored in the parameters */
    public Size getPictureSize() {
        return mParameters.getPictureSize();
    }

    /** @param value - must be between 0 and ZOOM_RATIO_MAX. */
    public void setZoomValue(int value) {
        // This setter, setLocation and getSupportedFocusModes tolerate a null mParameters. The
        // others require initializeParameters first.
        if (mParameters != null) {
            mParameters.setZoom(value);
        }
    }

    /** @param value - sets the color effect to value. */
    public void setColorEffect(String value) {
        if (Util.DEBUG) {
            Log.d(TAG, "setting color effect: " + value);
        }
        mParameters.setColorEffect(value);
    }

    /** @param value - sets the scene mode to value. */
    public void setSceneMode(String value) {
        if (Util.DEBUG) {
            Log.d(TAG, "setting scene: " + value);
        }
        mParameters.setSceneMode(value);
    }

    /** @param value - sets the flash mode to value. */
    public void setFlashMode(String value) {
        if (Util.DEBUG) {
            Log.d(TAG, "setting flash: " + value);
        }
        mParameters.setFlashMode(value);
    }

    /** @param location sets the coordinates and the time to location. */
    public void setLocation(Location location) {
        // Location is written only when both the location and mParameters are set. EXIF GPS time
        // is expressed in seconds.
        if (location != null && mParameters != null) {
            mParameters.setGpsLatitude(location.getLatitude());
            mParameters.setGpsLongitude(location.getLongitude());
            mParameters.setGpsAltitude(location.getAltitude());
            mParameters.setGpsProcessingMethod(location.getProvider());
            mParameters.setGpsTimestamp(location.getTime() / 1000); // get rid of
                                                                    // milliseconds
        }
    }

    /** Removes the location data. */
    public void removeLocation() {
        mParameters.removeGpsData();
    }

    /** @param orientation sets the orientation of the Jpeg EXIF info. */
    public void setRotation(int orientation) {
        try {
            // Parameters.setRotation rejects values other than 0, 90, 180 and 270. In that case
            // the previous rotation is kept.
            mParameters.setRotation(orientation);
        } catch (IllegalArgumentException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "parameters does not support orientation: " + orientation + ", "
                        + e);
            }
        }
    }

    /**
     * Returns a list of the camera modes (MULTISHOT, TIMER, etc) that are supported at the specified camera facing
     *
     * @param cameraId
     *        the cameraId to use
     * @param facing
     *        the camera facing (CameraInfo.CAMERA_FACING_BACK or CameraInfo.CAMERA_FACING_FRONT)
     * @return a list of camera mode names supported
     */
    public List<String> getSupportedCaptureModes(final int cameraId, final int facing) {
        List<String> supported = new ArrayList<String>();
        // Service mode yields an empty list. Otherwise the list order sets the order in which
        // modes are offered.
        if (!AppSettings.getInstance().getMode().isServiceMode()) {
            if (AppSettings.getInstance().getMode().isStillCapture()) {
                supported.add("SINGLESHOT");
                supported.add("TIMER");
                if (isBurstModeSupported()) {
                    supported.add("MULTISHOT");
                }
                if (isPanoramaModeSupported(facing)) {
                    supported.add("PANORAMA");
                }
                if (isHDRSupported()) {
                    supported.add("HDR");
                }
            } else {
                supported.add("CAMCORDER");
                if (isVideoHighFrameRateSupported()) {
                    supported.add("SLOW_MOTION");
                }
                supported.add("TIMELAPSE");
            }
        }
        return supported;
    }

    /**
     * Verifies if the burst mode is supported
     *
     * @return true if burst mode is supported
     */
    private boolean isBurstModeSupported() {
        boolean found;
        // True only if some listed count is above 1. Entries that do not parse are skipped, and a
        // missing or empty key gives false.
        final String burstValues = mParameters.get("mot-burst-picture-count-values");
        found = hasValues(burstValues);
        if (found) {
            final String[] values = burstValues.split(",");
            for (final String value : values) {
                    try {
                        final int burstnum = Integer.valueOf(value);
                        if (burstnum > 1) {
                            return true;
                        }
                    } catch (NumberFormatException ex) {
                        if (Util.DEBUG) {
                            Log.d(TAG, "busrt mode param contains an invalid number" + values);
                        }
                    }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Gets the max count of burst mode pictures for the current device, by iterating through the values in mot-burst-picture-count-values
     *
     * @return maximum picture count supported in burst mode
     */
    public int getMaxBurstModeSupported() {
        final String burstModeValues = mParameters.get("mot-burst-picture-count-values");
        // Starts at 0, so a missing key, no parsable entries, or only non-positive values all give
        // 0. For example, "1,3,6" gives 6.
        int maxBurstModeSupported = 0;
        if (burstModeValues == null) {
            Log.e(TAG, "getParameter on mot-burst-picture-count-values returned null!");
        } else {
            StringTokenizer tokenizer = new StringTokenizer(burstModeValues, ",");
            while (tokenizer.hasMoreTokens()) {
                int burstCount;
                try {
                    burstCount = Integer.parseInt(tokenizer.nextToken());
                    if (burstCount > maxBurstModeSupported) {
                        maxBurstModeSupported = burstCount;
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "value returned for burst count is invalid:" + e);
                }
            }

            if (Util.DEBUG) {
                Log.d(TAG, "maxBurstModeSupported:" + maxBurstModeSupported);
            }
        }
        return maxBurstModeSupported;
    }

    /**
     * Verifies if the HDR still is supported
     *
     * @return true if HDR still mode is supported
     */
    private boolean isHDRSupported() {
        final String hdrValues = mParameters.get("mot-hdr-mode-values");
        // This is a substring test on the raw comma-separated value list, not a test of each
        // token.
        return hasValues(hdrValues) ? hdrValues.contains("on") : false;
    }

    /**
     * Verifies if 60fps is supported
     *
     * @return true if 60 FPS recording is supported
     */
    public boolean isVideoHighFrameRateSupported() {
        final String hfrValues = mParameters.get("video-hfr-values");
        if (hasValues(hfrValues)) {
            // For example, "off,60" gives true and "off" gives false.
            final String[] values = hfrValues.split(",");
            // any value besides "off" means high frame rate is supported
            for (final String s : values) {
                if (!s.equals("off")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Verifies if video snapshot is supported
     *
     * @return true if video snapshot is supported
     */
    public boolean isVideoSnapshotSupported() {
        return mParameters.isVideoSnapshotSupported();
    }

    /**
     * Verifies if panorama mode is supported
     *
     * @param facing
     *        the camera facing
     * @return true if the specified facing supports panorama
     */
    private boolean isPanoramaModeSupported(int facing) {
        // defaulting for now.
        return facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /** Sets the still mode parameters */
    public void setStillModeParameters() {
        PreviewSize size = new PreviewSize(mParameters.getPictureSize());
        // The preview is chosen to match the picture size's aspect ratio, so the preview and the
        // final picture frame the same area.
        PreviewSize previewSize =
                new PreviewSize(getOptimalPreviewSize(mParameters.getSupportedPreviewSizes(),
                        size.getAspectRatio()));
        if (Util.DEBUG) {
            Log.d(TAG, "optimalPreviewSize: " + previewSize.toString());
        }
        mParameters.setPreviewSize(previewSize.width, previewSize.height);
        // The ratio is read back from the parameters so that it reflects the preview size that was
        // actually stored.
        mAspectRatio =
                (float) mParameters.getPreviewSize().width / mParameters.getPreviewSize().height;
        if (mParameters.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            mParameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        setImageStabilization();
        mParameters.setRecordingHint(false);
    }

    /** Setup the panorama mode parameters */
    public void setPanoramaModeParameters() {
        mParameters.setZoom(0);
        MosaicPanoramaMode.setupPanoramaParams(mParameters);
    }

    /** @return True if environmental callbacks are supported */
    public boolean isEnvironmentalSupported() {
        String env_supported = mParameters.get("mot-env-event-mode-values");
        // Both the values list offering "on" and the current mode key must be present.
        return ((env_supported != null) && (env_supported.contains("on"))) && (mParameters
                .get("mot-env-event-mode") != null);
    }

    /**
     * switch env monitoring on/off based on whether it is supported.
     */
    public void setEnvironmentalCallbacks() {
        if (isEnvironmentalSupported()) {
            mParameters.set("mot-env-event-mode", "on");
        } else {
            mParameters.set("mot-env-event-mode", "off");
        }
    }

    /** Set Video Parameters */
    public void setVideoParameters() {
        // The constructor throws IllegalArgumentException unless the setting is exactly two
        // integers separated by "x".
        final PreviewSize videoResolution =
                new PreviewSize(AppSettings.getInstance().getCurrentVideoResSize(), "x");
        if (Util.DEBUG) {
            Log.d(TAG, "video resolution: " + videoResolution.toString());
        }

        PreviewSize size = getVideoPreviewSize(videoResolution);
        mParameters.setPreviewSize(size.width, size.height);
        mAspectRatio = size.getAspectRatio();
        final int maxfps = AppSettings.getInstance().getCurrentfps();
        if (Util.DEBUG) {
            Log.d(TAG, "max fps: " + maxfps);
        }
        // Supported preview fps ranges are scaled by 1000, so 30 fps becomes 30000.
        final int[] fpsRange = getFPSRange(maxfps * 1000); // get fps range
        mParameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        if (mParameters.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            mParameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        // getSupportedSceneModes depends on the current app mode, so in PANORAMA mode auto is not
        // found and the scene mode is left as it is.
        if (getSupportedSceneModes().contains(Parameters.SCENE_MODE_AUTO)) {
            mParameters.setSceneMode(Parameters.SCENE_MODE_AUTO);
        }
        // us other specific settings
        mParameters.set("video-size", videoResolution.toString());
        // The picture size is forced to the video resolution. The "video-size" key is set from the
        // same string, which is WxH, for example "1920x1080".
        mParameters.setPictureSize(videoResolution.width, videoResolution.height); // video only mode
        mParameters.setRecordingHint(true);
    }

    /**
     * Determines what the preview size will be given the video resolution to be used
     *
     * @param captureResolution the video resolution
     * @return selected preview size
     */
    private PreviewSize getVideoPreviewSize(PreviewSize captureResolution) {
        List<Size> supportedPreviews = mParameters.getSupportedPreviewSizes();

        // logging supported preview sizes
        if (Util.VERBOSE) {
            for (Size size : supportedPreviews) {
                Log.d(TAG, "supported preview size; " + size.width + "x" + size.height);
            }
        }

        // first try to just set preview to capture resolution if exists in supported previews
        PreviewSize result = null;
        for (Size supportedPreview : supportedPreviews) {
            // An exact match returns captureResolution itself, so preview and capture sizes are
            // identical.
            if (captureResolution.equals(new PreviewSize(supportedPreview))) {
                result = captureResolution;
                break;
            }
        }

        // if no supported preview matches
        if (result == null) {

            // remove previews with sizes larger than the capture resolution
            for (Iterator<Size> resolution = supportedPreviews.iterator();
                 resolution.hasNext();) {
                PreviewSize supportedPreview = new PreviewSize(resolution.next());
                if (captureResolution.getSize() < supportedPreview.getSize()) {
                    resolution.remove();
                }
            }

            // sort the supported previews from least to greatest
            Collections.sort(supportedPreviews, new Comparator<Size>() {
                @Override
                public int compare(Size sz1, Size sz2) {
                    int area1 = sz1.width * sz1.height;
                    int area2 = sz2.width * sz2.height;
                    return (area1 == area2
                                                 ? 0
                                                 : (area1 > area2
                                                                  ? 1
                                                                  : -1));
                }
            });

            // pick the largest preview whose aspect ratio is closest to the capture resolution
            float captureResolutionAR = captureResolution.getAspectRatio();
            // The start value is above any real aspect-ratio difference, so the first remaining
            // preview is always taken.
            float bestARVariance = 100;
            for (Size size : supportedPreviews) {
                PreviewSize supportedPreview = new PreviewSize(size);
                float currentARVariance =
                        Math.abs(captureResolutionAR - supportedPreview.getAspectRatio());
                // Using <= on a list sorted smallest first means that, among equally close ratios,
                // the largest remaining preview wins.
                if (currentARVariance <= bestARVariance) {
                    result = supportedPreview;
                    bestARVariance = currentARVariance;
                }
            }
        }

        if (Util.DEBUG) {
            Log.d(TAG, "selected video preview size: " + result.width + "x" + result.height);
        }

        return result;
    }
/**
 * Checks the string if the string has any value or has values
 * @param param the string (parameter) to check
 * @return true if the string has values / values
 */
    private boolean hasValues(String param) {
        // Returns false for both null and empty strings, so callers can test raw parameter values
        // directly.
        boolean result = false;
        try {
            if (!param.isEmpty()) {
                result = true;
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /** @return - The aspect ratio stored in parameters */
    public float getPreviewAspectRatio() {
        if (Util.DEBUG) {
            Log.d(TAG, "getAspectRatio" + mAspectRatio);
        }
        // The log above shows the cached value; the value returned is recomputed from the current
        // preview size.
        mAspectRatio =
                (float) mParameters.getPreviewSize().width / mParameters.getPreviewSize().height;
        return mAspectRatio;
    }

    /** Set Burst Mode */
    public void setBurstMode(int count) {
        mParameters.set("mot-burst-picture-count", count);
    }

    /** @return Burst Count if mode supported else returns 1 */
    public int getBurstCount() {
        int result = 1;
        try {
            // parseInt also throws NumberFormatException when the key is missing, so that case
            // returns 1 as well.
            result = Integer.parseInt(mParameters.get("mot-burst-picture-count"));
        } catch (NumberFormatException e) {
            Log.e(TAG, "Error parsing burst count:" + e);
        }
        return result;
    }

    /** @return the list of supported colorEffects */
    public List<String> getSupportedColorEffects() {
        List<String> supported = new ArrayList<String>();
        List<String> s = mParameters.getSupportedColorEffects();
        // Never returns null. When present, the list from Parameters itself is returned.
        if (s != null) {
            supported = s;
        }
        return supported;
    }

    /** @return the list of supported Scene Modes */
    public List<String> getSupportedSceneModes() {
        List<String> supported = new ArrayList<String>();
        // PANORAMA and HDR report a fixed single mode regardless of hardware. Other modes report
        // the hardware list, or an empty list when it is null.
        switch (AppSettings.getInstance().getMode()) {
            case PANORAMA:
                supported.add(Parameters.SCENE_MODE_LANDSCAPE);
                break;
            case HDR:
                supported.add(Parameters.SCENE_MODE_AUTO);
                break;
            default:
                List<String> s = mParameters.getSupportedSceneModes();
                if (s != null) {
                    supported = s;
                }
                break;
        }
        return supported;
    }

    /** @return the list of supported Focus Modes */
    public List<String> getSupportedFocusModes() {
        List<String> supported = new ArrayList<String>();
        if (mParameters != null) {

            List<String> s = mParameters.getSupportedFocusModes();
            if (s != null) {
                supported = s;
            }
        }
        return supported;
    }

    /** @return - Max Number of Metering Areas */
    public int getMaxNumMeteringAreas() {
        return mParameters.getMaxNumMeteringAreas();
    }

    /** @return - Max Number of Focus Areas */
    public int getMaxNumFocusAreas() {
        return mParameters.getMaxNumFocusAreas();
    }

    /** @return -Current Max Number of Detected Faces */
    public int getMaxNumDetectedFaces() {
        return mParameters.getMaxNumDetectedFaces();
    }

    /** @return - The current scene mode */
    public String getSceneMode() {
        return mParameters.getSceneMode();
    }

    /** @return the list of supported Flash Modes */
    public List<String> getSupportedFlashModes() {
        List<String> supported = new ArrayList<String>();
        List<String> s = mParameters.getSupportedFlashModes();
        if (s != null) {
            supported = s;
        }
        return supported;
    }

    /** @return - The current flash mode */
    public String getFlashMode() {
        return mParameters.getFlashMode();
    }

    /** @return boolean - True if VStab is supported */
    public boolean isVStabSupported() {
        return mParameters.isVideoStabilizationSupported();
    }

    /** @return the list of supported Video Stabilization */
    public List<String> getSupportedVStab() {
        List<String> supported = new ArrayList<String>();
        // "false" is always offered. "true" is added only when the hardware supports video
        // stabilization.
        supported.add("false");
        if (isVStabSupported()) {
            supported.add("true");
        }
        return supported;
    }

    /** @return the list of supported Picture Resolution. Options are normal and HD*/
    public List<String> getSupportedPictureRes() {
        List<String> supported = new ArrayList<String>();
        // "false" stands for the non-wide resolution and "true" for the wide one. The non-wide
        // option is withheld in MULTISHOT and PANORAMA modes.
        if (mMaxNonWideScreenRes != null
                    && ((AppSettings.getInstance().getMode() != CAPTURE_MODE.MULTISHOT) && (AppSettings
                        .getInstance().getMode() != CAPTURE_MODE.PANORAMA))) {
            supported.add("false");
        }

        if (mMaxWideScreenRes != null) {
            supported.add("true");
        }
        return supported;
    }

    /**
     * @param toggle - Set Vstab to the on / off value
     * */
    public void setVStab(boolean toggle) {
        mParameters.setVideoStabilization(toggle);
    }

    /**
     * Retrieving string representation of the videosize for a given aspect ratio
     *
     * @param aspectRatio the desired ratio to match to
     * @return a string representation of a videosizes (with aspect ratio matching the given aspect ratio)
     */
    public String getAspectRatioVideoSize(float aspectRatio) {
        List<Camera.Size> videoSizes = getRecordableSizes();
        String matchFound = null;
        for (Camera.Size s : videoSizes) {
            int width = s.width;
            int height = s.height;
            float vidAspectRatio =  (float) width / height;
            // The first video size within 1e-5 of the ratio is taken; for example, 1920x1080 gives
            // 1.7778, which matches 16/9. null is returned when none matches.
            if (vidAspectRatio < aspectRatio + 1e-05 &&
                    vidAspectRatio > aspectRatio - 1e-05) {
                // match found!
                matchFound = new String(width + "x" + height);
                break;
            }
        }
        return matchFound;
    }
/**
 * Updates the picturesize and corresponding video size (if a wide resolution is selected
 * this method sets the picturesize and the video size according to the selected aspect ratio
 *
 * @param widescreen boolean to indicate if widescreen is enabled or not
 */
    public void setPictureSize(boolean widescreen) {
        // Widescreen is applied only when both resolutions exist. Otherwise the non-wide size is
        // used if present, and nothing changes when only a wide size exists.
        if (getBothResAvailable() && widescreen) {
            mParameters.setPictureSize(mMaxWideScreenRes.width, mMaxWideScreenRes.height);
            String videoResToSet = getAspectRatioVideoSize((float)mMaxWideScreenRes.width / (float)mMaxWideScreenRes.height);
            mParameters.set("video-size", videoResToSet);
        } else if (mMaxNonWideScreenRes != null) {
            mParameters.setPictureSize(mMaxNonWideScreenRes.width, mMaxNonWideScreenRes.height);
            String videoResToSet = getAspectRatioVideoSize((float)mMaxNonWideScreenRes.width / (float)mMaxNonWideScreenRes.height);
            mParameters.set("video-size", videoResToSet);
        }
    }

    /**
     * @return - Max wide screen resolution using the maximum megapixels and matching the wide screen ratio
     */
    public Size getMaxWideScreenRes() {
        return mMaxWideScreenRes;
    }

    /**
     * @return - Max non wide screen using the maximum megapixels
     */
    public Size getMaxNonWideScreenRes() {
        return mMaxNonWideScreenRes;
    }

    /**
     * @return - True if both wide screen and non-wide screen resolutions are supported
     */
    public boolean getBothResAvailable() {
        return ((mMaxNonWideScreenRes != null) && (mMaxWideScreenRes != null));
    }

    /**
     * @return - True is preview size has changed
     */
    public boolean hasPreviewSizeChanged() {
        // This compares the current preview size with the size setStillModeParameters would pick
        // now for the current picture size.
        Size s = mParameters.getPictureSize();
        Size ps = getOptimalPreviewSize(mParameters.getSupportedPreviewSizes(),
                (double) (s.width) / s.height);
        Size currentPS = mParameters.getPreviewSize();
        return !ps.equals(currentPS);
    }

    /**
     * @return boolean if video profile Size (video size, frame rate) has changed
     */
    public boolean hasVideoProfileChange() {
        // Only width and height are compared against the preview size; the frame rate is not
        // compared. A setting that is not WxH throws NumberFormatException.
        String size = AppSettings.getInstance().getCurrentVideoResSize();
        Size currentPreview = mParameters.getPreviewSize();
        // check if size has changed
        String[] dims = size.split("x");
        int width = Integer.parseInt(dims[0]);
        int height = Integer.parseInt(dims[1]);
        return width != currentPreview.width || height != currentPreview.height;
    }

    /** Reduces driver calls by storing values and reusing them. */
    private void setupParameters() {
        // The fps range stored here is read once, at init. getFPSRange returns it when nothing
        // matches, so initializeParameters must run first.
        mParameters.getPreviewFpsRange(mDefaultPreviewFpsRange);
        setupPictureSizeValues();
    }

    /**
     * Sets up max image sizes for both wide and non-wide screen resolutions
     */
    private void setupPictureSizeValues() {
        List<Size> pictureSize = mParameters.getSupportedPictureSizes();
        // The search starts from the first entry and keeps the first of several sizes with equal
        // area, because the test uses a strict >.
        Size maxRes = pictureSize.get(0);
        if (maxRes != null) {

            long maxResValue = maxRes.width * maxRes.height;
            for (Size s : pictureSize) {
                if (s.width * s.height > maxResValue) {
                    maxResValue = s.width * s.height;
                    maxRes = s;
                }
            }
            if (Util.VERBOSE) {
                Log.v(TAG, "Max picture size" + maxRes.width + "x" + maxRes.height);
            }
            Point displaysize = AppSettings.getInstance().getRawSize();
            int dispWidth = displaysize.x;
            int dispHeight = displaysize.y;
            final Double ASPECT_TOLERANCE = 0.05;
            if (Util.DEBUG) {
                Log.d(TAG, "Display width height " + dispWidth + dispHeight);
            }
            float ratio = (float) maxRes.width / maxRes.height;
            // Taking the longer side over the shorter makes the ratio independent of orientation,
            // so both 1080x1920 and 1920x1080 give 1.778.
            float displayRatio = (float) Math.max(dispWidth, dispHeight) / Math.min(dispWidth, dispHeight);
            // compare aspect ratios. If max res aspect ratio doesn't match display aspect ratio set to mMaxNonWideScreenRes

            if (Math.abs(ratio - displayRatio) <= ASPECT_TOLERANCE)
            {
                mMaxWideScreenRes = maxRes;
            } else {
                mMaxNonWideScreenRes = maxRes;
            }
            if (Util.DEBUG) {
                Log.d(TAG, "max wide screen" + mMaxWideScreenRes);
            }

            double WS_ASPECT_RATIO = 16d / 9d; // pick a reasonably standard value

            Size maxWS = null;
            if (mMaxWideScreenRes == null) {
                for (Size s : pictureSize) {
                    if (Util.VERBOSE) {
                        Log.v(TAG, "finding nonmax" + ((float) s.width / (float) s.height));
                    }
                    // stop at the first size not larger than the current match
                    if (maxWS != null && s.width * s.height <= maxWS.width * maxWS.height) {
                        break;
                    }
                    if (Util.VERBOSE) {
                        Log.v(TAG, "size matched");
                    }
                    if (Math.abs((float) s.width / s.height - WS_ASPECT_RATIO) <= ASPECT_TOLERANCE)
                    {
                        if (Util.VERBOSE) {
                            Log.v(TAG, "aspectRatio matched");
                        }
                        maxWS = s;
                    }
                }
                mMaxWideScreenRes = maxWS;
            }

            if (mMaxWideScreenRes != null && Util.VERBOSE) {
                Log.v(TAG, "gettng max size" + mMaxWideScreenRes.width + "x"
                        + mMaxWideScreenRes.height);
            }

        }
    }

    /**
     * Returns a preview size which matches the screen dimension. If the an optmial aspect ratio is NOT found, the closet aspect tolerance is choosen.
     *
     * @param sizes List of preview sizes
     * @param targetRatio Optimal aspect ratio to match
     * @return A preview size which matches the screen dimensions
     */
    private static Size getOptimalPreviewSize(List<Camera.Size> sizes, double targetRatio) {
        Point displaysize = AppSettings.getInstance().getRawSize();
        int dispWidth = displaysize.x;
        int dispHeight = displaysize.y;
        if (Util.DEBUG) {
            Log.d(TAG, "target ratio" + targetRatio + "width height " + dispWidth + dispHeight);
        }

        final Double ASPECT_TOLERANCE = 0.05;
        if (sizes == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // The target is the shorter display side, which is the preview height when the display is
        // used in landscape. If that is zero or negative, the raw height is used.
        int targetHeight = Math.min(dispHeight, dispWidth);
        if (targetHeight <= 0) {
            targetHeight = dispHeight;
        }

        // Try to find a size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Util.VERBOSE) {
                Log.v(TAG, "ratio " + ratio);
            }
            // Only sizes within 0.05 of targetRatio are considered, and among them the height
            // closest to the target wins; the first wins on a tie. For example, with targetRatio
            // 4:3 and a 1080x1920 display, 1440x1080 beats 640x480.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio.
        // Ignore the requirement.
        if (optimalSize == null) {
            if (Util.DEBUG) {
                Log.d(TAG, "No preview size match the aspect ratio");
            }
            // The fallback ignores aspect ratio and keeps only the closest height. This returns
            // null only when sizes is empty.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        if (Util.DEBUG) {
            Log.v(TAG,
                    String.format("Optimal preview size is %sx%s", optimalSize.width,
                            optimalSize.height));
        }
        return optimalSize;
    }

    /**
     * Converts a list of sizes into list of strings
     *
     * @param sizes A list of size objects i.e. Camera picture used for first preview size
     * @return List<String> object
     */
    private static List<String> sizeListToStringList(List<Camera.Size> sizes) {
        ArrayList<String> list = new ArrayList<String>();
        for (Size size : sizes) {
            list.add(size.width + "x" + size.height);
        }
        return list;
    }

    /**
     * When no separate video sizes are reported, preview sizes serve as the list of recordable
     * sizes.
     */
    private List<Camera.Size> getRecordableSizes() {
        List<Camera.Size> videoSizes = mParameters.getSupportedVideoSizes();
        return videoSizes != null ? videoSizes : mParameters.getSupportedPreviewSizes();
    }

    /**
     * Filters the video size against the camera hal supported sizes
     *
     * @param dimension the string representation of sizes
     * @return the list of supported size for video record
     */
    List<String> filterVideoSizes(List<String> supported, List<String> dimension) {
        List<Camera.Size> videoSizes = getRecordableSizes();
        List<String> sensorSupported = sizeListToStringList(videoSizes);
        List<String> finalSupport = new ArrayList<String>();
        for (String s : supported) {
            for (String sensor : sensorSupported) {
                // supported and dimension are parallel lists. indexOf takes the first occurrence,
                // so a duplicate label maps to the first dimension. A label is added once for each
                // matching sensor string.
                if (dimension.get(supported.indexOf(s)).equals(sensor)) {
                    finalSupport.add(s);
                }
            }
        }
        return finalSupport;
    }

    public void setVideoSize(String resolutionDimension) {
        // Only the preview size is changed here, and only when it differs from the current one.
        // The argument must be WxH.
        Size currentPreviewSize = mParameters.getPreviewSize();
        // check if size has changed
        String[] dims = resolutionDimension.split("x");
        int width = Integer.parseInt(dims[0]);
        int height = Integer.parseInt(dims[1]);
        // don't change preview size if it isn't necessary
        if (width != currentPreviewSize.width || height != currentPreviewSize.height) {
            mParameters.setPreviewSize(width, height);
        }
    }

    /**
     * Get the fps range for the given fps
     *
     * @param fps
     *        Desired fps
     * @return the range or mDefaultPreviewFpsRange if no range exists
     */
    public int[] getFPSRange(int fps) {
        int range;
        List<int[]> supportedFPSRange = mParameters.getSupportedPreviewFpsRange();
        List<int[]> fpsRange = new ArrayList<int[]>();
        // Falls back to the fps range read in setupParameters. That array itself is returned, not
        // a copy, as are the list elements chosen below, so callers must not modify the result.
        int[] chosenRange = mDefaultPreviewFpsRange;

        // get all supported range that includes the max range
        for (int[] r : supportedFPSRange) {
            // Only ranges whose maximum equals fps exactly are collected. fps uses the API's scale
            // of fps times 1000, so 30 fps is 30000.
            if (r[1] == fps) {
                fpsRange.add(r);
            }
            if (Util.DEBUG) {
                Log.d(TAG, "Preview FPS range" + r[0] + "-" + r[1]);
            }
        }
        // given multiple ranges with the max, find the smallest range...
        // ...ie: range[0](the min) - range [1] (max) is the smallest
        range = Integer.MAX_VALUE;
        // Of several exact-max ranges, the narrowest wins, and the first one wins on a tie. For
        // example, [15000,30000], [7500,30000] and [30000,30000] give [30000,30000].
        if (fpsRange.size() > 1) {
            for (int[] r : fpsRange) {
                if ((r[1] - r[0]) < range) {
                    range = r[1] - r[0];
                    chosenRange = r;
                }
            }
        } else if (fpsRange.isEmpty()) {
            // find the closest to the max...
            // ...ie: range[0] (min) - range[1](max) is close to the max than ...
            // ...previously stored range[min, max]

            for (int[] r : supportedFPSRange) {
                // With no exact maximum, only ranges that contain fps are considered, and the one
                // whose maximum is closest above fps wins. For example, fps 24000 with
                // [15000,30000] and [24000,60000] gives [15000,30000]. If no range contains fps,
                // the default stays.
                if (fps <= r[1] && fps >= r[0]) {
                    if ((r[1] - fps) < range) {
                        range = r[1] - fps;
                        chosenRange = r;
                    }
                }
            }
        } else if (fpsRange.size() == 1) {
            chosenRange = fpsRange.get(0);
        }

        if (Util.DEBUG) {
            Log.d(TAG, "Preview FPS range" + chosenRange[0] + "-" + chosenRange[1]);
        }
        return chosenRange;
    }

    /** Setup zero shutter lag mode to high quality */
    public void setZSL(boolean lowlight) {
        // Low light uses "high-quality" without ZSL; otherwise ZSL is kept on.
        if (lowlight) {
            mParameters.set("mode", "high-quality");
        } else {
            mParameters.set("mode", "high-quality-zsl");
        }
    }

    /**
     * set the video high frame rate param to fps if enabled it not the entry of the parameter...
     * ...is turned off
     *
     * @param enable
     *        true to set framrate to fps
     */
    public void setVideoHighFrameRate(boolean enable) {
        if (enable && isVideoHighFrameRateSupported()) {
            // The value 60 is written only when the hardware lists a high-frame-rate value other
            // than "off".
            mParameters.set("video-hfr", "60");
        } else {
            mParameters.set("video-hfr", "off");
        }
    }

    /**
     * @return the enabled frame rate. if not enabled, or not supported, returns -1. If enabled,
     *         returns the value
     */
    public int getFrameRate() {
        int frameRate = -1;
        if (isVideoHighFrameRateSupported()) {
            // With "off" the value does not parse, so -1 means either disabled or unsupported.
            final String rate = mParameters.get("video-hfr");
            try {
                frameRate = Integer.valueOf(rate);
            } catch (NumberFormatException e) {
                if (Util.DEBUG) {
                    Log.d(TAG, "video-hfr value is not an int: e");
                }
                frameRate = -1;
            }
        }
        return frameRate;
    }

    /** @param enable - True to enable HDR. */
    public void setHDR(boolean enable) {
        if (Util.DEBUG) {
            Log.v(TAG, "setHDR:" + enable);
        }

        if (enable) {
            mParameters.set("mot-hdr-mode", "on");
            // The save-original flag is changed together with the HDR mode, but only where the
            // hardware offers it.
            if (isHDRDebugSupported()) {
                mParameters.set("mot-hdr-save-original", "on");
            }
        } else {
            mParameters.set("mot-hdr-mode", "off");
            if (isHDRDebugSupported()) {
                mParameters.set("mot-hdr-save-original", "off");
            }
        }
    }

    /**
     * @return true if HDR debugging sdk property is supported. If not supported, HAL doesn't know
     *         about this debug feature probably
     *         indicating the device is using an old build
     */
    public boolean isHDRDebugSupported() {
        boolean isSupported = false;
        final String debugValues = mParameters.get("mot-hdr-save-original-values");
        if (Util.DEBUG) {
            Log.v(TAG, "isHDRDebugSupported string:" + debugValues);
        }
        if (hasValues(debugValues)) {
            // ensure enable/disable is possible
            isSupported = (debugValues.contains("on") && debugValues.contains("off"));
        }
        if (Util.DEBUG) {
            Log.v(TAG, "isHDRDebugSupported result:" + isSupported);
        }

        return isSupported;
    }

    /** @return true is HDR extra debug save original pictures is on. */
    public boolean isHDRDebugOn() {
        boolean isDebug_On = false;
        if (isHDRDebugSupported()) {
            final String debugValue = mParameters.get("mot-hdr-save-original");
            if (Util.DEBUG) {
                Log.v(TAG, "isHDRDebugOn string:" + debugValue);
            }
            if (hasValues(debugValue)) {
                isDebug_On = debugValue.contains("on");
            }
        }
        if (Util.DEBUG) {
            Log.v(TAG, "isHDRDebugOn result:" + isDebug_On);
        }

        return isDebug_On;
    }

    private void setImageStabilization() {
        final String stabilizationValues =
                mParameters.get("mot-image-stabilization-mode-values");
        if (hasValues(stabilizationValues)) {
            // Auto is the only value ever written. If it is not offered, the current stabilization
            // mode stays as it is.
            if (stabilizationValues.contains("auto")) {
                mParameters.set("mot-image-stabilization-mode", "auto");
            }
        }
    }

    public class PreviewSize {
        public int width;
        public int height;

        public PreviewSize() {
            width = 0;
            height = 0;
        }

        public PreviewSize(int w, int h) {
            width = w;
            height = h;
        }

        /**
         * delimiter is a regular expression, because String.split is used. Anything other than two
         * integer parts, or a null argument, becomes an IllegalArgumentException.
         */
        public PreviewSize(String size, String delimiter) {
            try {
                String[] dims = size.split(delimiter);
                if (dims.length != 2) {
                    throw new IllegalArgumentException();
                }
                width = Integer.valueOf(dims[0]);
                height = Integer.valueOf(dims[1]);
            } catch (NullPointerException e) {
                throw new IllegalArgumentException(e);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public PreviewSize(Camera.Size s) {
            width = s.width;
            height = s.height;
        }

        public float getAspectRatio() {
            // A zero height throws instead of returning infinity or NaN.
            if (height == 0) {
                throw new IllegalArgumentException("Height is zero");
            }
            return (float) width / (float) height;
        }

        public float getMax() {
            return Math.max(width, height);
        }

        public float getMin() {
            return Math.min(width, height);
        }

        /**
         * Computing in float avoids int overflow for large sizes.
         */
        public float getSize() {
            return (float) width * (float) height;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof PreviewSize) {
                PreviewSize s = (PreviewSize) obj;
                return ((width == s.width) && (height == s.height));
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Consistent with equals: equal width and height give equal hashes.
            return 42 * (1386 + width) + height; // seed values are arbitrary
        }

        @Override
        public String toString() {
            // A zero dimension yields null rather than "0x0", so callers that pass this string on
            // must check for it.
            if (width == 0 || height == 0) {
                return null;
            } else {
                return width + "x" + height;
            }
        }
    }

}
