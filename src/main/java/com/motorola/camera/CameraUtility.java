/*
 * Shared helpers that copy values from the common camera settings into
 * android.hardware.Camera.Parameters, and that read a camera's reported capabilities back into
 * those settings. getInstance(Context) makes the single instance lazily. It keeps the first
 * context and the settings object obtained from it until destroyInstance clears it. setFlash picks
 * only modes found in the flash-mode list kept in the settings, which getCameraCapabilities fills
 * from the driver's report; both methods lock on the settings object. The class also builds the
 * one-time location-use dialog and works out the preview display orientation from the screen
 * rotation and the sensor mounting angle.
 */
package com.motorola.Camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.Control.OnScreenController;

import java.util.ArrayList;
import java.util.List;

/**
 *  This class holds all the misc camera utilities that are needed
 */
public class CameraUtility {

    /**
     * Log tag for every message this class writes.
     */
    public static final String TAG = "MotoCamera Engine Proxy";
    /**
     * Singleton instance; it is read and written only inside the static synchronized methods.
     */
    private static CameraUtility mCamUtil = null;
    /**
     * Settings object fetched once in the constructor. Every setting and capability in this class
     * is read or stored through it, and setFlash and getCameraCapabilities lock on it.
     */
    private CommonCamSetting mCamSetting;
    /**
     * Context from the first getInstance call. getDisplayRotation casts it to Activity, so it must
     * be one for that method to work.
     */
    private Context mContext;

    /**
     * The constructor is declared as private so this class cannot be instantiated
     *
     * @param context
     */
    private CameraUtility(Context context) {
        mContext = context;
        mCamSetting = CommonCamSetting.getInstance(context);
    }

    /**
     * This static method will create an instance of Camera Utility if one has
     * not been already created. It will always return the correct instance.
     *
     * @param context
     * @return CameraUtility instance
     */
    static synchronized public CameraUtility getInstance(Context context) {
        // Lazily builds the one shared instance; synchronized so two threads cannot both create
        // it. Contexts passed on later calls are ignored, so the first caller's context is kept
        // until destroyInstance is called.
        if (mCamUtil == null) {
            mCamUtil = new CameraUtility(context);
            // Debug logging throughout the class runs only when the global cameraDebug flag is
            // set.
            if (CameraGlobalType.cameraDebug)
                Log.d(TAG, "new Cam Utility instance");
        }
        return mCamUtil;
    }

    /** The instance an earlier getInstance(Context) made, or null. */
    static synchronized public CameraUtility getInstance() {
        // Never creates an instance, so a call before the first getInstance(Context), or after
        // destroyInstance, gets null.
        return mCamUtil;
    }

    /** Face tracking on or off; the preview takes it up when its parameters are next set. */
    public void setFaceTrackingMode(boolean enabled) {
        // Only stores the choice; the two-argument overload is what writes the face-tracking keys
        // into a Parameters object.
        mCamSetting.setFaceTracking(enabled);
    }

    /**
     * Drops the singleton instance so the next getInstance(Context) builds a new one.
     */
    public static synchronized void destroyInstance() {
        // Callers still holding the old reference keep using it, along with its context and
        // settings.
        mCamUtil = null;
    }

    /**
     * This method sets the rotation degree to the camera parameters
     *
     * @param params
     * @param degree
     */
    public void setPictureRotation(android.hardware.Camera.Parameters params, int degree) {
        // A null params is ignored without logging.
        if (params != null) {
            // Only 360 is folded to 0: 360 gives 0, while 90, 180 and 270 pass unchanged. Negative
            // values and values above 360 are passed through as given.
            if (degree == 360) {
                degree = 0;
            }
            if (CameraGlobalType.cameraDebug)
                Log.d(TAG, "setPictureRotation() = " + degree);
            params.setRotation(degree);
        }
    }

    /**
     * This method adds the tag to the camera parameters
     *
     * @param params
     */
    public void setTag(android.hardware.Camera.Parameters params) {
        // The tag text comes from the settings, not from a parameter.
        String tag = mCamSetting.getTagsString();
        if (tag != null) {
            // Accepted lengths are 1 to 256 characters. An empty tag, or one of 257 or more, is
            // not written, and any value already under the key stays.
            if ((tag.length() > 256) || (tag.length() <= 0)) {
                if (CameraGlobalType.cameraDebug)
                    Log.e(TAG, "CameraUtility:setTags:Tag size is invalid");
            } else {
                // params is checked only after the tag passes, so a null params with a valid tag
                // is skipped silently.
                if (params != null) {
                    params.set("mot-user-comment", tag);
                }
            }
        }
    }

    /**
     * Post view mode is always on; this method only returns true
     *
     * @param postViewFlag
     * @return boolean
     */
    public boolean setPostViewMode(boolean postViewFlag) {
        return true;
    }

    /**
     * This method return the mode of the post view
     *
     * @return boolean to indidcate the mode
     */
    public boolean getPostViewMode() {
        return true;
    }

    /**
     * This method will set the flash on the given camera parameters
     *
     * @param params
     */
    public void setFlash(android.hardware.Camera.Parameters params) {
        // Locks on the settings so the current flash and the flash list are read together while
        // getCameraCapabilities, which takes the same lock, may be rewriting them.
        synchronized (mCamSetting) {
            // Each branch needs both the chosen flash value and support in the stored list. If the
            // chosen mode is not listed, or the value matches none of the four, params keeps its
            // flash mode. params must not be null here.
            if (mCamSetting.getCurrentFlash() == CameraGlobalType.FLASH_AUTO &&
                    mCamSetting.getFlashModes().contains(android.hardware.Camera.Parameters.FLASH_MODE_AUTO)) {
                params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_AUTO);

            } else if (mCamSetting.getCurrentFlash() == CameraGlobalType.FLASH_OFF &&
                    mCamSetting.getFlashModes().contains(android.hardware.Camera.Parameters.FLASH_MODE_OFF)) {
                params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);

            } else if (mCamSetting.getCurrentFlash() == CameraGlobalType.FLASH_ON &&
                    mCamSetting.getFlashModes().contains(android.hardware.Camera.Parameters.FLASH_MODE_ON)) {
                params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_ON);

            } else if (mCamSetting.getCurrentFlash() == CameraGlobalType.FLASH_REDEYE
                    && mCamSetting.getFlashModes().contains(android.hardware.Camera.Parameters.FLASH_MODE_RED_EYE)) {
                params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_RED_EYE);
            }
        }
    }

    /**
     * This method will set the iso on the given camera param
     *
     * @param ISOValue
     */
    public void setISO(android.hardware.Camera.Parameters params, String ISOValue) {
        if (params != null) {
            // The value goes in as given, with no check against the ISO list read in
            // getCameraCapabilities.
            params.set("picture-iso", ISOValue);

            if (CameraGlobalType.cameraDebug)
                Log.d(TAG, "CameraUtility:ISOValue" + ISOValue);
        }
    }

    /**
     * This method will set the exposure offset against the given camera param
     *
     * @param params
     * @param offset
     */
    public boolean setExposureOffset(android.hardware.Camera.Parameters params, String offset) {
        if (params != null) {
            params.set("mot-exposure-offset", offset);
            if (CameraGlobalType.cameraDebug) {
                Log.d(TAG, "CameraUtility:setExposureOffset " + offset);
            }
        }
        // The result is true in every case, including a null params.
        return true;
    }

    /**
     * This method sets the burst count to the camera parameters
     *
     * @param params
     * @param count
     */
    public void setBurstCaptureCount(android.hardware.Camera.Parameters params, int count) {
        if (params != null) {
            // Stored as an integer through Parameters.set(String, int), with no range check.
            params.set("mot-burst-picture-count", count);
        }
    }

    /**
     * This method sets the mode of the face tracking
     *
     * @param params
     * @param enabled
     */
    public void setFaceTrackingMode(android.hardware.Camera.Parameters params, boolean enabled) {
        if (params != null) {
            // Turning on writes three keys: a face count of 6, a frame skip of 60 and the mode.
            // Turning off writes only the mode, so the count and skip from an earlier enable stay
            // in params.
            if (enabled) {
                params.set("face-detect-num-faces", "6");
                params.set("face-track-frame-skip", "60");
                params.set("face-track-mode", "on");
            } else
                params.set("face-track-mode", "off");
        }
    }

    /**
     * This method sets the focus area to the camera parameters
     *
     * @param params
     * @param rect
     */
    public void setFocusArea(android.hardware.Camera.Parameters params, Rect rect) {
        // Does nothing if either argument is null. rect is changed in place, so the caller's Rect
        // sees the clamped values.
        if (params != null && rect != null) {
            Log.d(TAG, "CameraUtility:setFocusArea(before saturation) = " + 1
                    + "," + rect.left
                    + "," + rect.top
                    + "," + (rect.right - rect.left)
                    + "," + (rect.bottom - rect.top));
            // Mapping the x,y coordinates according to preview resolution, we
            // cant have any
            // AF
            // roi greater than preview.
            android.hardware.Camera.Size size = params.getPreviewSize();
            // Only preview widths 800 and 640 are clamped. Any other width is logged as invalid,
            // but the area is still written unclamped; with no preview size nothing is written.
            if (size != null) {
                if (size.width == 800) {
                    // A rect running past the right edge is shifted left by the overrun and keeps
                    // its width. For example, left 700 and right 860 on an 800-wide preview become
                    // left 640 and right 800. Top and bottom are never clamped, and left can go
                    // negative if the rect is wider than the preview.
                    if (rect.right > 800) {
                        rect.left = rect.left - (rect.right - 800);
                        rect.right = 800;
                    }
                } else if (size.width == 640) {
                    if (rect.right > 640) {
                        rect.left = rect.left - (rect.right - 640);
                        rect.right = 640;
                    }
                } else {
                    Log.e(TAG, "CameraUtility:setFocusArea invalid preview size");
                }

                // The value is the count 1 followed by left, top, width and height, e.g.
                // 1,640,100,160,120 for the rect above with top 100 and bottom 220.
                StringBuilder sb = new StringBuilder();
                sb.append(1).append(",");
                sb.append(rect.left).append(",");
                sb.append(rect.top).append(",");
                sb.append(rect.right - rect.left).append(",");
                sb.append(rect.bottom - rect.top);
                Log.d(TAG, "CameraUtility:setFocusArea(after saturation) = " + sb.toString());
                params.set("mot-areas-to-focus", sb.toString());
            }
        }
    }

    /**
     * This method retrieves available camera resolutions,video resolutions and
     * variable support
     *
     * @param params
     */
    public void getCameraCapabilities(Context context, android.hardware.Camera.Parameters params) {
        // Holds the settings lock for the whole scan so setFlash never sees a half-updated set of
        // capabilities.
        synchronized (mCamSetting) {
            // Dual-camera support comes from the device's camera count, not from params.
            if (android.hardware.Camera.getNumberOfCameras() > 1) {
                if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "Dual Camera Supported");
                mCamSetting.setDualCameraSuport(true);
            } else {
                if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "Dual Camera NOTSupported");
                mCamSetting.setDualCameraSuport(false);
            }

            List<android.hardware.Camera.Size> pictureSizes = params.getSupportedPictureSizes();
            String maxRes;
            // Fallback maximum used when no listed size matches below: ThreeMP for the back
            // camera, VGA otherwise.
            if (mCamSetting.isBackCamera()) {
                maxRes = "ThreeMP";
            } else {
                maxRes = "VGA";
            }
            if (pictureSizes != null) {
                double widescreenAR = (double) 16 / 9;
                boolean WideScreenEnable = false;
                Display display = ((WindowManager) context.getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay();
                if (CameraGlobalType.cameraDebug) {
                    Log.d(TAG,
                            "getCameraCapabilities() - Display size is " + display.getWidth() + "x"
                                    + display.getHeight());
                }
                // The display counts as widescreen when its width/height ratio is within 0.05 of
                // 16/9 (about 1.778). For example, 854x480 gives 1.779 and passes, while 800x480
                // gives 1.667 and fails.
                if (Math.abs((double) display.getWidth() / display.getHeight() - widescreenAR) < 0.05) {
                    WideScreenEnable = true;
                }
                if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "getCameraCapabilities() - Widescreen" + WideScreenEnable);
                // Walks the reported sizes from last to first and stops at the first one matching
                // a known size for the screen shape. A widescreen display looks only for the 16:9
                // sizes, and other displays only for the others. A device listing only 3264x2448
                // on a widescreen display therefore keeps the fallback, and the driver's listing
                // order decides which match wins.
                int ind = pictureSizes.size() - 1;
                for (; ind >= 0; ind--) {
                    int width = pictureSizes.get(ind).width;
                    int height = pictureSizes.get(ind).height;
                    if (WideScreenEnable) {
                        if (width == 3264 && (height == 1840 || height == 1836)) {
                            maxRes = "EightMPW";
                            break;
                        } else if (width == 2592 && (height == 1456 || height == 1458)) {
                            maxRes = "FiveMPW";
                            break;
                        }
                    } else {
                        if (width == 3264 && height == 2448) {
                            maxRes = "EightMP";
                            break;
                        } else if (width == 2592 && (height == 1936 || height == 1944)) {
                            maxRes = "FiveMP";
                            break;
                        } else if (width == 2048 && height == 1536) {
                            maxRes = "ThreeMP";
                            break;
                        }
                    }
                }
                if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "getCameraCapabilities() - max Resolution" + maxRes);
                // Stored even when nothing matched, in which case it is the camera-based fallback.
                mCamSetting.setMaxPicResolution(maxRes);

                // Checks that the saved single-shot resolution is still offered by this camera. If
                // it is not, or if none is saved, the maximum just found replaces it.
                String currentSingleShotRes = mCamSetting.getNormalModePicResolution();
                if (currentSingleShotRes != null) {
                    String currentSingleShotResDimension = CameraGlobalTools
                            .convertInternalResolutionToDimensions(currentSingleShotRes);
                    boolean isSupported = false;
                    // The converted value is split on x and both halves are parsed as integers, so
                    // it must be in WIDTHxHEIGHT form or parseInt throws.
                    String[] dimensions = currentSingleShotResDimension.split("x");
                    int currWidth = Integer.parseInt(dimensions[0]);
                    int currHeight = Integer.parseInt(dimensions[1]);
                    for (android.hardware.Camera.Size s : pictureSizes) {
                        if ((s.width == currWidth) && s.height == currHeight) {
                            isSupported = true;
                            break;
                        } else if ((currentSingleShotRes.equals("FiveMP")
                                && s.width == 2592 && (s.height == 1936 || s.height == 1944))
                                || (currentSingleShotRes.equals("EightMPW")
                                && s.width == 3264 && (s.height == 1840 || s.height == 1836))
                                || (currentSingleShotRes.equals("FiveMPW")
                                && s.width == 2592 && (s.height == 1456 || s.height == 1458))) {
                            isSupported = true;
                            break;
                        }
                    }
                    if (isSupported != true) {
                        mCamSetting.setCurrentSingleShotRes(maxRes);
                    }
                } else {
                    mCamSetting.setCurrentSingleShotRes(maxRes);
                }
                if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "The current single shot resolution is : "
                            + mCamSetting.getPicResolution());
            } else {
                // With no size list, the fallback maximum is stored and the single-shot resolution
                // is left as it was.
                Log.e(TAG,
                        "getCameraCapabilities() - Driver hasn't implemented correct resolutions, defaulting to 3MP");
                mCamSetting.setMaxPicResolution(maxRes);
            }

            // The burst maximum is read as WIDTHxHEIGHT and mapped to a name with the same size
            // table, without the widescreen split. A size outside the table is stored as the raw
            // string, e.g. 1600x1200 stays 1600x1200. A value with no x makes the index [1] throw.
            String max_burst_resolution = params.get("mot-max-burst-size");
            if (max_burst_resolution != null && max_burst_resolution.length() > 0) {
                Log.d(TAG, "burst max size from hal " + max_burst_resolution);
                int width = Integer.parseInt(max_burst_resolution.split("x")[0]);
                int height = Integer.parseInt(max_burst_resolution.split("x")[1]);
                if (width == 3264 && (height == 1840 || height == 1836)) {
                    max_burst_resolution = "EightMPW";
                } else if (width == 2592 && (height == 1456 || height == 1458)) {
                    max_burst_resolution = "FiveMPW";
                } else if (width == 3264 && height == 2448) {
                    max_burst_resolution = "EightMP";
                } else if (width == 2592 && (height == 1936 || height == 1944)) {
                    max_burst_resolution = "FiveMP";
                } else if (width == 2048 && height == 1536) {
                    max_burst_resolution = "ThreeMP";
                }
                mCamSetting.setCurrentBurstModeRes(max_burst_resolution);
            }

            // Set supported video resolutions
            List<android.hardware.Camera.Size> previewSizes = params.getSupportedPreviewSizes();
            // Video resolutions come from the preview sizes the driver reports, filtered by a
            // system property per resolution and ordered by the resource list.
            if (previewSizes != null) {
                StringBuffer temp = new StringBuffer();
                StringBuffer tempAES = new StringBuffer();
                int lastPreviewIndex = previewSizes.size() - 1;

                if (CommonCamSetting.isDriod2() == true) {
                    Log.d(TAG, "dev01 disable the audio zoom and audio scene");
                    CommonCamSetting.droidDisableFunctions();
                }

                String[] resolutionList = context.getResources().getStringArray(
                        R.array.supportedVideoResolutions);
                // Position of MAX_AES_RES in the resource list; entries from there to the end also
                // go into the AES list. If it is absent the index stays 0, and every supported
                // entry counts.
                int indexofMaxAESRes = 0;
                int ind = 0;

                for (ind = 0; ind < resolutionList.length; ind++) {
                    if (resolutionList[ind].equals(CameraGlobalType.MAX_AES_RES)) {
                        indexofMaxAESRes = ind;
                        break;
                    }
                }

                // Now look only for resolutions that are marked in the
                // supportedVideoResolutions
                // property file and find it in vector of resolutions reported by
                // the device
                // add it to the supportedResolutons
                List<String> supportedSizes = new ArrayList<String>();
                // A preview size is kept only when its converted name, lower-cased (with NTSC_D1
                // written as d1NTSC), names a ro.media.camcorder system property with a non-empty
                // value. Sizes the converter cannot name are dropped.
                for (ind = lastPreviewIndex; ind >= 0; ind--) {
                    String s = Integer.toString(previewSizes.get(ind).width) + "x"
                            + Integer.toString(previewSizes.get(ind).height);
                    String dimension = CameraGlobalTools.convertInternalResolutionToDimensions(s);
                    if (dimension != null) {
                        if (dimension.equals("NTSC_D1"))
                            dimension = "d1NTSC";
                        else
                            dimension = dimension.toLowerCase();
                    }
                    if (dimension != null
                            && !SystemProperties.get("ro.media.camcorder." + dimension).equals(""))
                        supportedSizes.add(s);
                }
                // Output order follows the resource list, not the driver's. Each match is written
                // once followed by a comma, so both strings end with a trailing comma, e.g.
                // 1280x720,720x480,. A listed size the device does not support is skipped.
                for (ind = 0; ind < resolutionList.length; ind++) {
                    int j = supportedSizes.size() - 1;
                    for (; j >= 0; j--) {
                        if (supportedSizes.get(j).equals(resolutionList[ind])) {
                            temp.append(supportedSizes.get(j));
                            temp.append(",");
                            // With MAX_AES_RES at index 2, entries 2 onward also go into the AES
                            // list, and entries 0 and 1 do not.
                            if (ind >= indexofMaxAESRes) {
                                tempAES.append(supportedSizes.get(j));
                                tempAES.append(",");
                            }
                            break;
                        }
                    }
                }
                if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "setCameraParameters() - Supported video resln " + temp);
                if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "setCameraParameters() - Supported video resln " + tempAES);
                mCamSetting.setSensorVidResList(temp.toString());
                mCamSetting.setAESSensorVidResList(tempAES.toString());
            } else {
                Log.e(TAG,
                        "getCameraCapabilities() - Driver hasn't implemented supported vid resolutions, setting defaults (QVGA)");
                // Without a preview size list, both lists fall back to 320x240 alone.
                mCamSetting.setSensorVidResList("320x240");
                mCamSetting.setAESSensorVidResList("320x240");
            }

            // Runs on either branch, after both lists are stored.
            mCamSetting.setDefaultVideoResolution();

            // Set default AES video resolution
            mCamSetting.setDefaultAESVideoResolution();

            int minEIndex = params.getMinExposureCompensation();
            int maxEIndex = params.getMaxExposureCompensation();

            // Exposure limits are stored only when at least one is non-zero. The pair 0 and 0,
            // which the platform reports when compensation is unsupported, leaves earlier values
            // in place.
            if ((minEIndex != 0) || (maxEIndex != 0)) {
                mCamSetting.setMinExpCompensationIndex(minEIndex);
                mCamSetting.setMaxExpCompensationIndex(maxEIndex);
            }

            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null) {
                if (CameraGlobalType.cameraDebug) {
                    Log.d(TAG, "getCameraCapabilities() - Supported focus modes " + focusModes);
                }
                // Stored in the List's bracketed toString form, e.g. [auto, infinity]. Auto-focus
                // is enabled only when auto is listed, and it is never switched off here.
                mCamSetting.setFocusModes(focusModes.toString());
                if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
                    mCamSetting.enableAutoFocus();
                }
            }

            List<String> flashModes = params.getSupportedFlashModes();
            if (flashModes != null) {

                if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "getCameraCapabilities()- Supported flash modes " + flashModes);

                // Stored in the same bracketed form that setFlash later searches with contains.
                // Torch support is only ever set to true here, so an earlier true survives a
                // camera without torch.
                mCamSetting.setFlashModes(flashModes.toString());
                if (flashModes.contains(android.hardware.Camera.Parameters.FLASH_MODE_TORCH)) {
                    mCamSetting.setTorchSupported(true);
                }
            }

            // ISO values are read only when the global ISO setting flag is on, and are kept as the
            // raw string from the driver.
            if (CameraGlobalType.SHOW_ISO_SETTING) {
                String isoValues = params.get("mot-picture-iso-values");
                if (isoValues != null) {
                    if (CameraGlobalType.cameraDebug) {
                        Log.d(TAG, "getCameraCapabilities() - Supported ISO values " + isoValues);
                    }
                    mCamSetting.setIsoValues(isoValues);
                }
            }

            String burstCount = params.get("mot-burst-picture-count-values");
            if (CameraGlobalType.cameraDebug)
                Log.d(TAG, "burstCount" + burstCount);
            // Multishot needs a value longer than one character. A single value such as 1 turns it
            // off, while 1,3 turns it on.
            if (burstCount != null && burstCount.length() > 1) {
                if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "Enable multishot");
                mCamSetting.setMultishotEnable(true);
            } else
                mCamSetting.setMultishotEnable(false);

            // Face detection is enabled whenever the key exists, even with an empty value.
            if (params.get("mot-face-detect-mode-values") != null) {
                if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "Enable face detection");
                mCamSetting.setFaceDetectionEnable(true);
            } else
                mCamSetting.setFaceDetectionEnable(false);

            List<String> supportedScenesList = params.getSupportedSceneModes();
            // Scenes are left as they were when the driver reports none.
            if (supportedScenesList != null && supportedScenesList.isEmpty() == false) {
                mCamSetting.setSupportedScenes(supportedScenesList.toString());
            }

            List<String> supportedEffectsList = params.getSupportedColorEffects();
            StringBuffer tempEffects = new StringBuffer();
            // Effects are stored only when more than one is listed, as a comma-joined string with
            // a trailing comma, e.g. none,mono,.
            if (supportedEffectsList != null && supportedEffectsList.size() > 1) {
                if (CameraGlobalType.cameraDebug)
                    Log.d(TAG, "supportedEffectsList" + supportedEffectsList.toString());
                for (String x : supportedEffectsList) {
                    tempEffects.append(x + ",");
                }
                mCamSetting.setSupportedEffects(tempEffects.toString());
            }

            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            // Camera id 0 is read for the back camera and id 1 otherwise; its mounting angle is
            // stored as the imager orientation.
            if (mCamSetting.isBackCamera()) {
                android.hardware.Camera.getCameraInfo(0, info);
            } else {
                android.hardware.Camera.getCameraInfo(1, info);
            }
            mCamSetting.setImagerOrientation(info.orientation);

            // Check if supported in hal.
            AudioManager audioMgr = (AudioManager) context.getSystemService(
                    Context.AUDIO_SERVICE);
            // The audio service answers with a key=value string. The text after the first =
            // becomes the scene list with Off put first, e.g. key=a,b gives Off,a,b. Any text
            // after a second = is dropped by the split.
            String halAudioScenes = audioMgr
                    .getParameters("motoVideoRecAudioSceneSupported");
            Boolean audioScenesSupported = false;
            if (halAudioScenes != null && halAudioScenes.length() > 0) {
                String[] temp = halAudioScenes.split("=");
                if (temp != null && temp.length > 1) {
                    audioScenesSupported = true;
                    String supportedAudioScenes = "Off" + "," +
                            temp[1];
                    mCamSetting.setSupportedAudioScenes(supportedAudioScenes);
                    if (CameraGlobalType.cameraDebug)
                        Log.d(TAG, "Audio Scenes supported: " + supportedAudioScenes);
                }
            }
            // Written on every call, so a false result clears earlier support, while the scene
            // list itself is left unchanged.
            mCamSetting.setAudioScenesSupported(audioScenesSupported);

            // HDR Support
            String hdrEnable = params.get("mot-hdr-mode-values");
            if (CameraGlobalType.cameraDebug) {
                Log.d(TAG, "hdrEnable= " + hdrEnable);
            }

            // As with multishot, HDR support needs a value longer than one character.
            if (hdrEnable != null && hdrEnable.length() > 1) {
                mCamSetting.setHDRSupport(true);
            } else {
                mCamSetting.setHDRSupport(false);
            }

            boolean zoomSupport = params.isZoomSupported();
            if (CameraGlobalType.cameraDebug)
                Log.d(TAG, "zoomSupport is " + zoomSupport);
            mCamSetting.setZoomSupport(zoomSupport);
        }
    }

    /**
     * Builds or reuses the one-time location dialog, wires OK and Cancel to the settings, shows
     * it, and returns it so the caller can pass it back next time. The message depends on locOn
     * and on whether a location provider is enabled.
     */
    public AlertDialog showEulaMessage(final Context context, AlertDialog locUseDialog,
                                       final LocUtility locUtil, final OnScreenController controller,
                                       final boolean locOn) {
        // OK marks the notice as seen and saves, then opens the system location settings if no
        // provider is enabled. The location setting itself is left as it was.
        DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mCamSetting.isEulaShown() != true) {
                    mCamSetting.setEulaShown(true);
                    mCamSetting.save();
                }

                if (locUtil.isLocationProviderEnabled() != true) {
                    Intent locationSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(locationSettingIntent);
                }
            }
        };

        // Cancel marks the notice as seen, stops updates if location was on, and turns location
        // off. It then saves and refreshes the top status set through the controller. It saves
        // even when the notice was already marked.
        DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mCamSetting.isEulaShown() != true) {
                    mCamSetting.setEulaShown(true);
                }

                if (locOn) {
                    locUtil.stopReceivingLocationUpdates();
                }

                mCamSetting.setLocationOn(false);
                mCamSetting.save();

                controller.showTopStatusSet();
            }
        };

        // A passed-in dialog has its title, message and both buttons replaced, so earlier
        // listeners are overwritten.
        if (locUseDialog == null) {
            locUseDialog = new AlertDialog.Builder(context).create();
        }
        String message;
        // Three messages share the same first sentence: one for location on with a provider
        // enabled, one for location on with none enabled, and one for location off.
        if (locOn)
            if (locUtil.isLocationProviderEnabled())
                message = context.getString(R.string.One_time_msg_location_setting)
                        + context
                        .getString(R.string.Message_location_setting_continue);
            else
                message = context.getString(R.string.One_time_msg_location_setting)
                        + context.getString(R.string.Message_location_setting_enable);
        else
            message = context.getString(R.string.One_time_msg_location_setting)
                    + context.getString(R.string.Message_location_setting);

        // The message is used as a format string, and any placeholder in it is filled with the
        // Text_location_tag string.
        String formatStr = String.format(message,
                context.getString(R.string.Text_location_tag));

        locUseDialog.setTitle(context.getString(R.string.Title_location_setting));
        locUseDialog.setMessage(formatStr);

        locUseDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.ok), okButtonListener);
        locUseDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.cancel), cancelButtonListener);

        locUseDialog.show();
        return locUseDialog;
    }

    /**
     * Joins the current thread's stack frames, one per line. The loop bound leaves out the last,
     * outermost frame.
     */
    public static String getStack() {
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stacks.length - 1; i++) {
            sb.append(stacks[i]);
            sb.append("\n");
        }
        return sb.toString();
    }

    public int getDisplayRotation() {
        // Works only when mContext is an Activity; otherwise the cast throws ClassCastException.
        int rotation = ((Activity) mContext).getWindowManager()
                .getDefaultDisplay().getRotation();
        int degrees = 0;
        // Maps the Surface rotation constant to degrees; an unknown value yields 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    public void setCameraDisplayOrientation(int cameraId,
                                            android.hardware.Camera camera) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        // Combines the sensor mounting angle from CameraInfo with the screen rotation in degrees.
        int degrees = getDisplayRotation();
        int result;
        if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: orientation 270 with the screen at 0 gives (270+0)%360 = 270,
            // then (360-270)%360 = 90. With the screen at 90 it gives 0, then 0. The second step
            // undoes the front preview's mirroring.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            // Back camera: adding 360 keeps the value non-negative. For example, orientation 90
            // with the screen at 270 gives (90-270+360)%360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "setDisplayOrientation: " + result);
        // Any exception from the camera is logged and swallowed, and the display orientation stays
        // as it was.
        try {
            camera.setDisplayOrientation(result);
        } catch (Exception e) {
            Log.e(TAG, "setDisplayOrientation returned with unexpected error: " + e);
        }
    }

    /**
     * Throwing here keeps the singleton from being copied through clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
