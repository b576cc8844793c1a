/*
 * Holds the back camera's settings as one shared instance and keeps them in a private
 * SharedPreferences file. Construction reads the stored values, rebuilds the global scene and mode
 * index lists, then applies system properties for panorama and dynamic focus. loadAutoDetectValues
 * turns the stored capability strings into picture, video, ISO, exposure and effect lists by
 * matching them against resource arrays; it needs maxPicResolution and the sensor video list to be
 * set first. Most getters and setters choose a photo or a video field by currentAppMode, and
 * service mode and SD encryption decide which resolution applies. save() writes the persisted
 * fields back, while most setters only change memory.
 */
package com.motorola.Camera.CamSetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.SystemProperties;
import android.util.Log;

import com.motorola.Camera.CameraActivity;
import com.motorola.Camera.CameraGlobalTools;
import com.motorola.Camera.CameraGlobalType;
import com.motorola.Camera.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Inherited state such as mContext, currentAppMode, mIsServiceMode, currentCameraMode,
 * serviceModeResolution and mProfileFileName is used here but declared in CamSetting.
 */
public class CamSettingBack extends CamSetting {

    private static final String TAG = "MotoCamSettingBack";
    /**
     * The single instance, created on the first getInstance call; nothing in this class resets it.
     */
    protected static CamSettingBack sSelf;
    /**
     * Static, so it is shared by every instance; isAudioZoomOn reads the stored preference rather
     * than this field, so a change counts only once save() has run.
     */
    private static boolean currentAudioZoom = true;

    // Settings loaded from and stored to the shared preferences
    private int cafSharpness;
    /**
     * Used in place of currentVideoResolution whenever mSDEncryptionEnabled is true.
     */
    private String currentAESResolution;
    private int currentEffect;
    private int currentEffectV;
    private String currentExpValue;
    private int currentFlash;
    private int currentFlashV;
    private String currentFocusValue;
    private String currentIsoValue;
    private String currentPanShotResolution;
    private int currentScene;
    private int currentSceneV;
    private String currentSingleShotResolution;
    private String currentVideoResolution;
    /**
     * Filled by readFocusData from built-in defaults and the focus_params XML resource, never from
     * preferences.
     */
    private CameraActivity.Point3F disengagePoint;
    /**
     * Both times are the XML "time" attribute multiplied by 1,000,000, so the default 250 becomes
     * 250000000.
     */
    private long disengageTime;
    private List<String> effectsValues;
    private CameraActivity.Point3F engagePoint;
    private long engageTime;
    private List<CharSequence> expValues;
    private boolean featureFaceDetectionEnabled;
    private boolean featureMultishotEnabled;
    private boolean featurePanoramaEnabled;
    private List<CharSequence> isoValues;
    private int mImagerOrientation;
    private String mSupportedEffects;
    private String mSupportedScenesList;
    /**
     * When both exposure indices are 0, loadAutoDetectValues sets expValues to null.
     */
    private int maxExpCompensationIndex;
    private String maxPanResolution;
    private String maxPicResolution;
    private int maxSharpness;
    private int minExpCompensationIndex;
    private String minPicResolution;
    private String sensorFlashModes;
    private String sensorFocusModes;
    private String sensorIsoValues;
    /**
     * Starts at 2 in readFocusData and changes only when a MODE tag carries a "value" attribute.
     */
    private int sensorMode;
    private List<String> sensorSupportedVidResList;
    private String sensorVidResolutions;
    private CharSequence[] videoResolutionEntries;
    private int[] videoResolutionImgs;
    private List<CharSequence> videoResolutionSummaries;
    private List<String> videoResolutionValues;
    private boolean zoomSupported;

    /**
     * Kept in memory only; save() does not write it.
     */
    private boolean mInScroll = false;

    /**
     * Both focus view sizes start at 100 and are not persisted.
     */
    private float focusViewWidth = 100.0f;
    private float focusViewHeight = 100.0f;

    // Number of supported scene
    public List<String> effectsTitle;
    /**
     * These counts are set by loadSettingInit from the sizes of the global lists it rebuilds.
     */
    private int scene_num_c = 0;
    private int scene_num_v = 0;
    private int mode_num = 0;

    // Resolution lists for pictures
    private CharSequence[] picResolutionEntries = null;
    private CharSequence[] picResolutionValues = null;
    private Integer[] picResolutionImgs = null;

    // Current status
    private int currentZoom = 0;
    /**
     * Changed only while currentAppMode is 0, and never persisted.
     */
    private String currentStitchMode = "left-right";
    private boolean isInfiniteFocus = false;
    private boolean misTrackingFace = false;

    private int currentZoomV = 0;
    /**
     * Returned by getVideoResolution only in service mode; set in converted form by
     * setVideoResolutionService.
     */
    private String currentReslVService = "QVGA";

    private boolean torchSupported = false;
    public boolean mAutoFocusAvailable = false;
    private boolean mDynamicFocusAvailable = false;
    /**
     * Bitrate defaults are not saved, so each construction starts from these values.
     */
    private int mVideoBitrate = 8000000;
    private int mAudioBitrate = 96000;

    /**
     * The same "OneMP" is the fallback load() uses when the key is absent.
     */
    private String currentBurstModeResolution = "OneMP";
    private String AESSensorVidResolutions;

    private boolean isHDRCapable = false;
    /**
     * Picks the AES video resolution fields in every video getter; not persisted.
     */
    public boolean mSDEncryptionEnabled = false;

    // SharedPreference to store/retrieve camera settings
    private SharedPreferences mPreferences;

    // constructors
    private CamSettingBack(Context context){
        super(context);
        if (context != null) {
            mProfileFileName = "com.motorola.Camera_preferences_back";
            mPreferences = context.getSharedPreferences(
                    "com.motorola.Camera_preferences_back", Context.MODE_PRIVATE);
            load();
            loadSettingInit();
            loadRunTimeProperties();
        }
    }

    /**
     * Synchronized so concurrent first calls create one instance. Every non-null context replaces
     * the shared mContext even when the instance already exists; a null context keeps the previous
     * one.
     */
    public  synchronized static CamSettingBack getInstance(Context context) {
        if(context != null) {
            mContext = context;
        }
        if(sSelf == null) {
            sSelf = new CamSettingBack(context);
        }
        return sSelf;
    }

    @Override
    public void loadSettingInit(){

        CameraGlobalType.sceneListC.clear();
        for (int i = 0; i < CameraGlobalType.PICTURE_SCENE_NUM; i++) {
            CameraGlobalType.sceneListC.add(i);
        }
        scene_num_c = CameraGlobalType.sceneListC.size();

        // For Droid2, number of scene is higher for still image mode than video mode
        int nb_scenes = CameraGlobalType.VIDEO_SCENE_NUM;
        if(CameraGlobalType.cameraDebug)
            Log.d(TAG, "Droid2 video scene number"+ nb_scenes);

        CameraGlobalType.sceneListV.clear();
        for (int i = 0; i < nb_scenes; i++) {
            CameraGlobalType.sceneListV.add(i);
        }
        scene_num_v = CameraGlobalType.sceneListV.size();

        CameraGlobalType.modeList.clear();
        for (int i = 0; i < CameraGlobalType.CAMERA_MODE_NUM; i++) {
            CameraGlobalType.modeList.add(i);
        }
        mode_num = CameraGlobalType.modeList.size();
    }

    @Override
    public void loadAutoDetectValues(){
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "loadAutoDetectValues() - Enter");

        List<CharSequence> entriesList = new ArrayList<CharSequence>();
        List<CharSequence> valuesList = new ArrayList<CharSequence>();
        List<Integer> imgList = new ArrayList<Integer>();
        entriesList.clear();
        valuesList.clear();
        imgList.clear();

        // Chooses one of five resource sets by the maximum picture resolution; any other value,
        // including "ThreeMP", falls through to the 3MP set.
        if (maxPicResolution.equals("EightMPW")){
            // Extract string array of title/value/img from the predefined list of
            // resolution
            String resolutionTitleList[] = mContext.getResources().getStringArray(R.array.resolutionTitleList8MPW);
            String picResolutionValue[] = mContext.getResources().getStringArray(R.array.picResolutionValue8MPW);
            String picResolutionImgList[] = mContext.getResources().getStringArray(R.array.picResolutionImgList8MPW);

            // Build object array for resolution
            for (int i = 0; i < resolutionTitleList.length; i++) {
                entriesList.add(resolutionTitleList[i]);
                valuesList.add(picResolutionValue[i]);
                // getIdentifier returns 0 when no drawable of that name exists, and a 0 is stored
                // as is.
                imgList.add(mContext.getResources().getIdentifier(picResolutionImgList[i], "drawable",
                    "com.motorola.camera"));
            }
        } else if (maxPicResolution.equals("EightMP")){
            // Extract string array of title/value/img from the predefined list of
            // resolution
            String resolutionTitleList[] = mContext.getResources().getStringArray(R.array.resolutionTitleList8MP);
            String picResolutionValue[] = mContext.getResources().getStringArray(R.array.picResolutionValue8MP);
            String picResolutionImgList[] = mContext.getResources().getStringArray(R.array.picResolutionImgList8MP);
            // Build object array for resolution
            for (int i = 0; i < resolutionTitleList.length; i++) {
                entriesList.add(resolutionTitleList[i]);
                valuesList.add(picResolutionValue[i]);
                imgList.add(mContext.getResources().getIdentifier(picResolutionImgList[i], "drawable",
                    "com.motorola.camera"));
            }
        } else if (maxPicResolution.equals("FiveMPW")){
            // Extract string array of title/value/img from the predefined list of
            // resolution
            String resolutionTitleList[] = mContext.getResources().getStringArray(R.array.resolutionTitleList5MPW);
            String picResolutionValue[] = mContext.getResources().getStringArray(R.array.picResolutionValue5MPW);
            String picResolutionImgList[] = mContext.getResources().getStringArray(R.array.picResolutionImgList5MPW);

            // Build object array for resolution
            for (int i = 0; i < resolutionTitleList.length; i++) {
                entriesList.add(resolutionTitleList[i]);
                valuesList.add(picResolutionValue[i]);
                imgList.add(mContext.getResources().getIdentifier(picResolutionImgList[i], "drawable",
                    "com.motorola.camera"));
            }
        } else if (maxPicResolution.equals("FiveMP")){
            // Extract string array of title/value/img from the predefined list of
            // resolution
            String resolutionTitleList[] = mContext.getResources().getStringArray(R.array.resolutionTitleList5MP);
            String picResolutionValue[] = mContext.getResources().getStringArray(R.array.picResolutionValue5MP);
            String picResolutionImgList[] = mContext.getResources().getStringArray(R.array.picResolutionImgList5MP);

            // Build object array for resolution
            for (int i = 0; i < resolutionTitleList.length; i++) {
                entriesList.add(resolutionTitleList[i]);
                valuesList.add(picResolutionValue[i]);
                imgList.add(mContext.getResources().getIdentifier(picResolutionImgList[i], "drawable",
                    "com.motorola.camera"));
            }
        } else {
            // default should be 3MP
            // Extract string array of title/value/img from the predefined list of
            // resolution
            String resolutionTitleList[] = mContext.getResources().getStringArray(R.array.resolutionTitleList3MP);
            String picResolutionValue[] = mContext.getResources().getStringArray(R.array.picResolutionValue3MP);
            String picResolutionImgList[] = mContext.getResources().getStringArray(R.array.picResolutionImgList3MP);

            // Build object array for resolution
            for (int i = 0; i < resolutionTitleList.length; i++) {
                entriesList.add(resolutionTitleList[i]);
                valuesList.add(picResolutionValue[i]);
                imgList.add(mContext.getResources().getIdentifier(picResolutionImgList[i], "drawable",
                    "com.motorola.camera"));
            }
        }
        // Each array is sized to its list before toArray, so toArray fills these exact arrays.
        picResolutionEntries = new CharSequence[entriesList.size()];
        picResolutionValues = new CharSequence[valuesList.size()];
        picResolutionImgs = new Integer[imgList.size()];
        entriesList.toArray(picResolutionEntries);
        valuesList.toArray(picResolutionValues);
        imgList.toArray(picResolutionImgs);

        if (CameraGlobalType.cameraDebug){
            Log.d(TAG, "loadAutoDetectValues() - setMinPicResolution to "
                    + mContext.getResources().getStringArray(R.array.picResolutionValue3MP)
                    [(mContext.getResources().getStringArray(R.array.resolutionTitleList3MP).length - 1)]);
        }
        /* HARDCODED MIN RESOLUTION TO 3MP*/
        setMinPicResolution(mContext.getResources().getStringArray(R.array.picResolutionValue3MP)
                [(mContext.getResources().getStringArray(R.array.resolutionTitleList3MP).length - 1)]);

        // The video lists are rebuilt while holding this instance's monitor so that notifyAll
        // below can wake threads waiting on the same object for the setup to finish.
        synchronized (this) {

            videoResolutionValues = new ArrayList<String>();
            videoResolutionSummaries = new ArrayList<CharSequence>();
            final List<Integer> vidResolutionImgs = new ArrayList<Integer>();
            vidResolutionImgs.clear();
            entriesList.clear();
            valuesList.clear();

            // Initialize the video resolution entries and values
            String resArr[] = mContext.getResources().getStringArray(R.array.supportedVideoResolutions);
            String resName[] = mContext.getResources().getStringArray(R.array.supportedVideoResolutionName);
            String resValue[] = mContext.getResources().getStringArray(R.array.supportedVideoResolutionsValue);
            String resSummary[] = mContext.getResources().getStringArray(R.array.supportedVideoResolutionsSummary);
            String resImg[] = mContext.getResources().getStringArray(R.array.supportedVideoResolutionsImgs);
            // With SD encryption on, this is the AES list. Entries are split on commas.
            String temp[] = getSensorVidResList().split(",");

            // The outer loop runs over the sensor's list, so the result follows the sensor's
            // order; sensor entries missing from supportedVideoResolutions are dropped, and break
            // keeps only the first resource match.
            for (int i = 0; i < temp.length; i++) {
                for (int j = 0; j < resArr.length; j++) {
                    if (temp[i].equals(resArr[j])) {
                        entriesList.add(resName[j]);
                        videoResolutionValues.add(resValue[j]);
                        videoResolutionSummaries.add(resSummary[j]);
                        vidResolutionImgs.add(mContext.getResources().getIdentifier(resImg[j],
                                "drawable", "com.motorola.camera"));
                        break;
                    }
                }
            }
            videoResolutionEntries = new CharSequence[entriesList.size()];
            entriesList.toArray(videoResolutionEntries);

            // Copies the boxed list into the primitive int[] that getVideoResolutionImgs returns.
            videoResolutionImgs = new int[vidResolutionImgs.size()];
            for (int i = 0; i < vidResolutionImgs.size(); i++) {
                videoResolutionImgs[i] = vidResolutionImgs.get(i);
            }

            Log.v(TAG, "Notify resolution setup completed vidResolutionImgs");
            notifyAll();    // Wake up threads waiting for the resolution setup
        }

        // With SHOW_ISO_SETTING off, isoValues is left as it was, which is null before the first
        // call.
        if (CameraGlobalType.SHOW_ISO_SETTING){
            isoValues = new ArrayList<CharSequence>();
            if (sensorIsoValues != null) {
                // Keeps only sensor ISO values that appear in the IsoValue resource, in the
                // sensor's order.
                final String tempIso[] = sensorIsoValues.split(",");
                for (int i = 0; i < tempIso.length; i++) {
                    for (int j = 0; j < mContext.getResources().getStringArray(R.array.IsoValue).length; j++) {
                        if (tempIso[i].equals(mContext.getResources().getStringArray(R.array.IsoValue)[j])) {
                            isoValues.add(mContext.getResources().getStringArray(R.array.IsoValue)[j]);
                            break;
                        }
                    }
                }
            } else {
                Log.e(TAG, "CamSetting: In loadAutoDetectValues -  Sensor returned null, loading the default iso values");
                for (int j = 0; j < mContext.getResources().getStringArray(R.array.IsoValue).length; j++) {
                    isoValues.add(mContext.getResources().getStringArray(R.array.IsoValue)[j]);
                }
            }
        }

        // The list is never filled here: callers get an empty list, or null when both compensation
        // indices are 0.
        expValues = new ArrayList<CharSequence>();
        if (minExpCompensationIndex == 0 && maxExpCompensationIndex == 0) {
            expValues = null;
        }
        // Effects need a string longer than one character. Unlike video and ISO, the order follows
        // the EffectTitle resource, and each title is taken from EffectTitleText at the same
        // index. Otherwise both effect lists keep their earlier values.
        if((mSupportedEffects != null) && (mSupportedEffects.length() > 1)) {
            effectsValues = new ArrayList<String>();
            effectsTitle = new ArrayList<String>();
            String tempEffects[] = mSupportedEffects.split(",");

            String effectsArray[] = mContext.getResources().getStringArray(R.array.EffectTitle);
            for (int i = 0; i < effectsArray.length; i++) {
                for (int j = 0; j < tempEffects.length; j++) {
                    if (effectsArray[i].equals(tempEffects[j])) {
                        effectsValues.add(effectsArray[i]);
                        effectsTitle.add(mContext.getResources().getStringArray(R.array.EffectTitleText)[i]);
                        break;
                    }
                }
            }
            Log.d(TAG, "effectsValues" + effectsValues);
            Log.d(TAG, "effectsTitle" + effectsTitle);
        }

        if (CameraGlobalType.cameraDebug){
            Log.d(TAG, "loadAutoDetectValues() - Exit");
        }
    }

    /**
     * Reads each persisted field with its fallback. Resolution strings default to null, and
     * minPicResolution is not read back because loadAutoDetectValues recomputes it.
     */
    private void load() {
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "load() - Enter");

        maxPicResolution = mPreferences.getString("maxPicResolution", null);
        maxPanResolution = mPreferences.getString("maxPanResolution", null);

        sensorVidResolutions = mPreferences.getString("sensorVidResolutions", null);
        AESSensorVidResolutions = mPreferences.getString("AESSensorVidResolutions", null);
        currentSingleShotResolution = mPreferences.getString("currentSingleShotResolution", null);
        currentBurstModeResolution = mPreferences.getString("currentBurstModeResolution", "OneMP");
        currentVideoResolution = mPreferences.getString("currentVideoResolution", null);
        currentAESResolution = mPreferences.getString("currentAESResolution", null);
        currentPanShotResolution = mPreferences.getString("currentPanShotResolution", null);

        // Stored under "currentFaceTracking"; the face tracking getter reads a different key.
        misTrackingFace = mPreferences.getBoolean("currentFaceTracking", CameraGlobalType.FACE_TRACKING);
        currentEffect = mPreferences.getInt("currentEffect", 0);
        currentScene = mPreferences.getInt("currentScene", 0);
        isInfiniteFocus = mPreferences.getBoolean("isInfiniteFocus", false);
        // Loads into the static field, so it affects every instance.
        currentAudioZoom = mPreferences.getBoolean("currentAudioZoom", CameraGlobalType.AUDIO_ZOOM);

        sensorFlashModes = mPreferences.getString("sensorFlashModes", null);
        sensorFocusModes = mPreferences.getString("sensorFocusModes", null);
        mImagerOrientation = mPreferences.getInt("mImagerOrientation", 0);
        // Photo flash falls back to 2, video flash to 0.
        currentFlash = mPreferences.getInt("currentFlash", 2);

        currentEffectV = mPreferences.getInt("currentEffectVideo", 0);
        currentSceneV = mPreferences.getInt("currentSceneVideo", 0);
        currentFlashV = mPreferences.getInt("currentFlashVideo", 0);

        // ISO fields are read only when the ISO setting is shown, matching the condition in
        // save(); otherwise they stay null.
        if(CameraGlobalType.SHOW_ISO_SETTING) {
            sensorIsoValues = mPreferences.getString("sensorIsoValues", null);
            currentIsoValue = mPreferences.getString("currentIsoValue", "auto");
        }

        // The "continuous" fallback makes isContinuousFocusEnabled true on first use.
        currentFocusValue = mPreferences.getString("currentFocusValue", "continuous");

        currentExpValue = mPreferences.getString("currentExpValue", "0");
        minExpCompensationIndex = mPreferences.getInt("MinExpIndex", 0);
        maxExpCompensationIndex = mPreferences.getInt("MaxExpIndex", 0);

        featureMultishotEnabled = mPreferences.getBoolean("featureMultishotEnabled", false);
        featureFaceDetectionEnabled = mPreferences.getBoolean("featureFaceDetectionEnabled", false);
        featurePanoramaEnabled = mPreferences.getBoolean("featurePanoramaEnabled", false);

        torchSupported = mPreferences.getBoolean("torchSupported", false);
        mSupportedScenesList = mPreferences.getString("mSupportedScenesList", null);
        mAutoFocusAvailable = mPreferences.getBoolean("mAutoFocusAvailable", false);
        // Focus parameters come from an XML resource rather than preferences; they are read here
        // so they exist right after construction.
        readFocusData();
        mSupportedEffects = mPreferences.getString("mSupportedEffects", null);
        zoomSupported = mPreferences.getBoolean("zoomSupported", false);

        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "load() - Exit");
    }

    /**
     * SystemProperties is the platform's hidden system property API. Each step here can only turn
     * features on or replace panorama sizes, never turn a feature off.
     */
    private void loadRunTimeProperties(){

        // get from runtime property
        if(SystemProperties.get("ro.media.capture.panorama", "1").equals("1")) {
            Log.d(TAG, "Enable Panorama");
            setPanoramaFeatureEnable();
        }

        // Get customized default Panorama resolution
        String panRes = SystemProperties.get("ro.media.panorama.defres");
        if (panRes != null && panRes.length() > 0) {
            setMaxPanResDimension(panRes);
            setCurrentPanResDimension(panRes);
        } else {
            // "2048x1536" maps to "ThreeMP" through the fallback in getResValueFromDimensions.
            setMaxPanResDimension("2048x1536");
            setCurrentPanResDimension("2048x1536");
        }

        // Unset also counts as true here.
        if(SystemProperties.getBoolean("ro.camera.dynamicFocus", true)) {
            enableDynamicFocus();
        }
    }

    @Override
    public void save() {
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "save() - Enter");

        SharedPreferences.Editor editor = mPreferences.edit();

        editor.putInt("currentEffect", currentEffect);
        editor.putInt("currentScene", currentScene);
        editor.putBoolean("isInfiniteFocus", isInfiniteFocus);

        editor.putString("maxPicResolution", maxPicResolution);
        editor.putString("minPicResolution", minPicResolution);
        editor.putString("maxPanResolution", maxPanResolution);

        editor.putString("sensorVidResolutions", sensorVidResolutions);
        editor.putString("AESSensorVidResolutions", AESSensorVidResolutions);
        editor.putString("currentSingleShotResolution", currentSingleShotResolution);
        editor.putString("currentBurstModeResolution", currentBurstModeResolution);
        editor.putString("currentVideoResolution", currentVideoResolution);
        editor.putString("currentAESResolution", currentAESResolution);
        editor.putString("currentPanShotResolution", currentPanShotResolution);

        editor.putInt("currentFlash", currentFlash);

        editor.putInt("currentEffectVideo", currentEffectV);
        editor.putInt("currentSceneVideo", currentSceneV);

        editor.putString("currentFocusValue", currentFocusValue);
        editor.putInt("mImagerOrientation", mImagerOrientation);
        editor.putBoolean("currentAudioZoom", currentAudioZoom);
        editor.putInt("currentFlashVideo", currentFlashV);
        editor.putBoolean("currentFaceTracking", misTrackingFace);

        editor.putString("sensorFlashModes", sensorFlashModes);
        editor.putString("sensorFocusModes", sensorFocusModes);

        // Same condition as in load(), so ISO keys are written only when the setting is shown.
        if(CameraGlobalType.SHOW_ISO_SETTING) {
            editor.putString("currentIsoValue", currentIsoValue);
            editor.putString("sensorIsoValues", sensorIsoValues);
        }

        editor.putString("currentExpValue", currentExpValue);
        editor.putInt("MinExpIndex", minExpCompensationIndex);
        editor.putInt("MaxExpIndex", maxExpCompensationIndex);

        editor.putBoolean("featureMultishotEnabled", featureMultishotEnabled);
        editor.putBoolean("featureFaceDetectionEnabled", featureFaceDetectionEnabled);
        editor.putBoolean("featurePanoramaEnabled", featurePanoramaEnabled);

        editor.putBoolean("torchSupported", torchSupported);
        editor.putString("mSupportedScenesList", mSupportedScenesList);
        editor.putBoolean("mAutoFocusAvailable", mAutoFocusAvailable);
        editor.putString("mSupportedEffects", mSupportedEffects);
        editor.putBoolean("zoomSupported", zoomSupported);

        editor.commit();
        if (CameraGlobalType.cameraDebug)
            Log.d(TAG, "save() - Exit");
    }

    @Override
    public String getPanoramaResolutionValue(){
        return mIsServiceMode ? "OneMP" : getResValueFromDimensions(currentPanShotResolution);
    }

    @Override
    public void setPanoramaResolutionValue(String resValue){
        //do nothing
    }

    @Override
    public String getCurrentPanResDimension(){
        return currentPanShotResolution;
    }

    @Override
    public void setCurrentPanResDimension(String currPanResDim) {
        currentPanShotResolution = currPanResDim;
    }

    @Override
    public String getMaxPanResDimension(){
        return maxPanResolution;
    }

    @Override
    public void setMaxPanResDimension(String maxPanResDim) {
        maxPanResolution = maxPanResDim;
    }

    @Override
    public String getMaxPanResolutionValue(){
        return getResValueFromDimensions(maxPanResolution);
    }

    /**
     * Tries CameraGlobalTools first and parses "WxH" only when that returns null. For example
     * "3264x1836" gives "EightMPW", and a pair matching no branch gives null. The fallback needs a
     * non-null "WxH" string with numeric parts, or split or parseInt throws.
     */
    private String getResValueFromDimensions(String dim){
        String currResValue = CameraGlobalTools.convertInternalResolutionToDimensions(dim);
        if(currResValue == null){
            String dimensions[] = dim.split("x");
            int width = Integer.parseInt(dimensions[0]);
            int height = Integer.parseInt(dimensions[1]);
            if ((width == 3264) && ((height == 1840) || (height == 1836))) {
                currResValue = "EightMPW";
            } else if ((width == 2592) && ((height == 1456) || (height == 1458))) {
                currResValue = "FiveMPW";
            } else if ((width == 3264) && (height == 2448)) {
                currResValue = "EightMP";
            } else if ((width == 2592) && ((height == 1936) || (height == 1944))) {
                currResValue = "FiveMP";
            } else if ((width == 2048) && (height == 1536)) {
                currResValue = "ThreeMP";
            }
        }
        return currResValue;
    }

    @Override
    public String getCurrentVideoResDimensions(){
        return mSDEncryptionEnabled ?
                CameraGlobalTools.convertInternalResolutionToDimensions(currentAESResolution) :
                CameraGlobalTools.convertInternalResolutionToDimensions(currentVideoResolution);
    }

    @Override
    public void setCurrentVideoRes(String newRes) {
        if(mSDEncryptionEnabled) {
            currentAESResolution = CameraGlobalTools.convertInternalResolutionToDimensions(newRes);
        }
        else {
            currentVideoResolution = CameraGlobalTools.convertInternalResolutionToDimensions(newRes);
        }
    }

    @Override
    public String getCurrentSingleShotResDimension(){
        return CameraGlobalTools.convertInternalResolutionToDimensions(getPicResolution());
    }

    @Override
    public String getCurrentSingleShotRes(){
        return getPicResolution();
    }

    @Override
    public String getNormalModePicResolution(){
        return currentSingleShotResolution;
    }

    @Override
    public void setCurrentSingleShotRes(String newRes) {
        currentSingleShotResolution = newRes;
    }

    @Override
    public void setCurrentBurstModeRes(String newRes) {
        currentBurstModeResolution = newRes;
    }

    @Override
    public String getCurrentIsoValue(){
        return currentIsoValue;
    }

    @Override
    public void setCurrentIsoValue(String newIso){
        currentIsoValue = newIso;
    }

    @Override
    public String getCurrentExpValue(){
        return currentExpValue;
    }

    @Override
    public void setCurrentExpValue(String newExp){
        currentExpValue = newExp;
    }

    @Override
    public void setImagerOrientation(int orientation){
        mImagerOrientation = orientation;
    }

    @Override
    public int getImagerOrientation(){
        return mImagerOrientation;
    }

    @Override
    public int getMinExpCompensationIndex(){
        return minExpCompensationIndex;
    }

    @Override
    public void setMinExpCompensationIndex(int minEI) {
        minExpCompensationIndex = minEI;
    }

    @Override
    public int getMaxExpCompensationIndex(){
        return maxExpCompensationIndex;
    }

    @Override
    public void setMaxExpCompensationIndex(int maxEI) {
        maxExpCompensationIndex = maxEI;
    }

    @Override
    public boolean isInScroll() {
        return mInScroll;
    }

    @Override
    public void setInScroll(boolean setting) {
        mInScroll = setting;
    }

    @Override
    public float getFocusViewWidth(){
        return focusViewWidth;
    }

    @Override
    public float getFocusViewHeight(){
        return focusViewHeight;
    }

    @Override
    public void setFocusViewWidth(float val) {
        focusViewWidth = val;
    }

    @Override
    public void setFocusViewHeight(float val) {
        focusViewHeight = val;
    }

    @Override
    public int getZoomNum(){
        return (currentAppMode == 0) ?
                currentZoom : (currentAppMode == 1) ?
                        currentZoomV : -1;
    }

    @Override
    public int getCurrentScene(){
        return (currentAppMode == 0) ?
                currentScene : (currentAppMode == 1) ?
                            mPreferences.getInt("currentSceneVideo", 0) : -1;
    }

    @Override
    public int getCurrentEffect(){
        return (currentAppMode == 0) ?
                currentEffect : (currentAppMode == 1) ?
                        currentEffectV : -1;
    }

    @Override
    public int getCurrentFlash(){
        return (currentAppMode == 0) ?
                currentFlash : (currentAppMode == 1) ?
                        currentFlashV : -1;
    }

    @Override
    public String getPicResolution(){
        // Service mode overrides everything. Multi-shot mode uses the burst resolution, and any
        // other mode uses the single-shot one.
        return mIsServiceMode ? serviceModeResolution :
                (currentCameraMode == CameraGlobalType.CAM_MODE_MULTI_SHOT) ?
                currentBurstModeResolution : currentSingleShotResolution;
    }

    @Override
    public void setMaxPicResolution(String max) {
        maxPicResolution = max;
    }

    @Override
    public String getMaxPicResolution() {
        return maxPicResolution;
    }

    @Override
    public void setMinPicResolution(String min) {
        minPicResolution = min;
    }

    @Override
    public String getMinPicResolution() {
        return minPicResolution;
    }

    @Override
    public String getSensorVidResList(){
        return mSDEncryptionEnabled ? AESSensorVidResolutions : sensorVidResolutions;
    }

    @Override
    public void setSensorVidResList(String vidRes) {
        this.sensorVidResolutions = vidRes;
    }

    @Override
    public String getFocusModes(){
        return sensorFocusModes;
    }

    @Override
    public void setFocusModes(String modes) {
        sensorFocusModes = modes;
    }

    @Override
    public String getFlashModes(){
        return sensorFlashModes;
    }

    @Override
    public void setFlashModes(String modes) {
        sensorFlashModes = modes;
    }

    @Override
    public String getIsoValues(){
        return sensorIsoValues;
    }

    @Override
    public void setIsoValues(String isoV) {
        sensorIsoValues = isoV;
    }

    @Override
    public synchronized void setCurrentAppMode(Context context, int mode){
        Log.d(TAG, "setCurrentAppMode CamSettingBack");
        super.setCurrentAppMode(context, mode);
    }

    @Override
    public String getStitchMode(){
        return currentStitchMode;
    }

    @Override
    public boolean isAudioZoomOn() {
        return CameraGlobalType.SHOW_AUDIO_ZOOM_SETTING ?
                mPreferences.getBoolean("currentAudioZoom", CameraGlobalType.AUDIO_ZOOM) : false;
    }

    @Override
    public void setAudioZoom(boolean toggle) {
        currentAudioZoom = toggle;
        save();
    }

    @Override
    public boolean isFaceTrackingOn(){
        return mPreferences.getBoolean("Face Detection", false);
    }

    @Override
    public void setFaceTracking(boolean toggle) {
        misTrackingFace = toggle;
        if (CameraGlobalType.cameraDebug)
           Log.d(TAG, "set misFaceTracking="+toggle);
    }

    @Override
    public void setVideoResolutionService(String res){
        currentReslVService = CameraGlobalTools.convertInternalResolutionToDimensions(res);
    }

    @Override
    public String getVideoResolution() {
        return mIsServiceMode ? currentReslVService :
                mSDEncryptionEnabled ? currentAESResolution : currentVideoResolution;
    }

    @Override
    public void setMultishotEnable(boolean enabled) {
        featureMultishotEnabled = enabled;
    }

    @Override
    public void setFaceDetectionEnable(boolean enabled) {
        featureFaceDetectionEnabled = enabled;
    }

    @Override
    public boolean isMultishotEnable() {
        return featureMultishotEnabled;
    }

    @Override
    public boolean isFaceDetectionEnable() {
        return featureFaceDetectionEnabled;
    }

    @Override
    public void setZoomNum(int num) {
        if(currentAppMode == 0)
            currentZoom = num;
        else if(currentAppMode == 1)
            currentZoomV = num;
    }

    @Override
    public void setDefaultZoomValue(){
        if(currentAppMode == 0)
            currentZoom = 0;
        else if(currentAppMode == 1)
            currentZoomV = 0;
    }

    @Override
    public void setCurrentScene(int scene) {
        if(currentAppMode == 0) {
            currentScene = scene;
            // The landscape and action scenes turn infinite focus on and every other photo scene
            // turns it off. Video scenes leave it unchanged.
            if (currentScene == CameraGlobalType.SCENEMODE_LANDSCAPE
                    || currentScene == CameraGlobalType.SCENEMODE_ACTION) {
                isInfiniteFocus = true;
            } else {
                isInfiniteFocus = false;
            }
        } else if(currentAppMode == 1) {
            currentSceneV = scene;
            save();
        }
    }

    @Override
    public void setCurrentEffect(int effect) {
        if(currentAppMode == 0)
            currentEffect = effect;
        else if(currentAppMode == 1)
            currentEffectV = effect;
    }

    @Override
    public void setCurrentStitchMode(String mode){
        if(currentAppMode == 0)
            currentStitchMode = mode;
    }

    @Override
    public void setCurrentFlash(int flash) {
        if(currentAppMode == 0)
            currentFlash = flash;
        else if(currentAppMode == 1)
            currentFlashV = flash;
    }

    @Override
    public void setZoomSupport(boolean support) {
        zoomSupported = support;
    }

    @Override
    public String getcurrentISO(){
        return mPreferences.getString("ISO equivalent senstivity", "auto");
    }

    @Override
    public String getcurrentExposure(){
        return mPreferences.getString("Exposure", "0");
    }

    @Override
    public boolean isInfiniteFocus(){
        return isInfiniteFocus;
    }

    @Override
    public void setVideoBitrate(int bitrate){
        mVideoBitrate = bitrate;
    }

    @Override
    public int getVideoBitrate(){
        return mVideoBitrate;
    }

    @Override
    public void setAudioBitrate(int bitrate){
        mAudioBitrate = bitrate;
    }
    @Override
    public int getAudioBitrate(){
        return mAudioBitrate;
    }

    @Override
    public void setPanoramaFeatureEnable() {
        featurePanoramaEnabled = true;
    }

    @Override
    public boolean isPanoramaFeatureEnable() {
        return featurePanoramaEnabled;
    }

    @Override
    public void setSupportedScenes(String supportedScenes) {
        mSupportedScenesList = supportedScenes;
    }

    @Override
    public String getSupportedScenes() {
        Log.d(TAG, "mSupportedScenesList" + mSupportedScenesList);
        return mSupportedScenesList;
    }

    @Override
    public boolean isTorchSupported() {
        return torchSupported;
    }

    @Override
    public void setTorchSupported(boolean support) {
        torchSupported = support;
    }

    @Override
    public int getSceneCountCamera(){
        return scene_num_c;
    }

    @Override
    public int getSceneCountCamcorder(){
        return scene_num_v;
    }

    @Override
    public int getModeCount(){
        return mode_num;
    }

    @Override
    public int getModeCountCamcorder(){
        return 0;
    }

    @Override
    public CharSequence[] getPicResolutionValues(){
        return picResolutionValues;
    }

    @Override
    public Integer[] getPicResolutionImgs(){
        return picResolutionImgs;
    }

    @Override
    public CharSequence[] getPicResolutionEntries(){
        return picResolutionEntries;
    }

    @Override
    public List<String> getVideoResolutionValues(){
        return videoResolutionValues;
    }

    @Override
    public int[] getVideoResolutionImgs(){
        return videoResolutionImgs;
    }

    @Override
    public CharSequence[] getVideoResolutionEntries(){
        return videoResolutionEntries;
    }

    @Override
    public List<CharSequence> getVideoResolutionSummaries(){
        return videoResolutionSummaries;
    }

    @Override
    public List<CharSequence> getAllowedISOValues(){
        return isoValues;
    }

    @Override
    public List<CharSequence> getAllowedExpValues(){
        return expValues;
    }

    @Override
    public void enableAutoFocus(){
        mAutoFocusAvailable = true;
    }

    @Override
    public boolean isAutoFocusSupported(){
        return mAutoFocusAvailable;
    }

    @Override
    public void enableDynamicFocus(){
        mDynamicFocusAvailable = true;
    }

    @Override
    public boolean isDynamicFocusSupported(){
       return mDynamicFocusAvailable;
    }

    @Override
    public void setCurrentFocusOption(String focus){
        currentFocusValue = focus;
    }

    @Override
    public String getFocusOption(){
        return currentFocusValue;
    }

    @Override
    public boolean isContinuousFocusEnabled(){
        return currentFocusValue.equals("continuous");
    }

    @Override
    public boolean isContinuousFocusSupported(){
        return sensorFocusModes.contains("continuous");
    }

    @Override
    public CameraActivity.Point3F getDisengageFocus() {
        return disengagePoint;
    }

    @Override
    public long getDisengageTime() {
        return disengageTime;
    }

    @Override
    public long getEngageTime() {
        return engageTime;
    }

    public int getCafSharpness() {
        return cafSharpness;
    }

    public int getMaxSharpness() {
        return maxSharpness;
    }

    @Override
    public CameraActivity.Point3F getEngageFocus() {
        return engagePoint;
    }

    @Override
    public int getSensorMode() {
        return sensorMode;
    }

    /**
     * Starts from built-in defaults, then lets focus_params override them: DISENGAGE and ENGAGE
     * set their point and time, and MODE sets sensorMode. Missing attributes fall back to 1.0 for
     * DISENGAGE and 0.5 for ENGAGE, not to the starting values, and a later tag of the same name
     * wins. Only TAG names matter, not nesting.
     */
    public void readFocusData() {
        disengagePoint = new CameraActivity.Point3F(2.0f, 2.0f, 2.0f);
        engagePoint = new CameraActivity.Point3F(1.0f, 1.0f, 1.0f);

        disengageTime = 250000000;
        engageTime = disengageTime;
        cafSharpness = 32;
        maxSharpness = 3;
        sensorMode = 2;

        XmlResourceParser parser = null;
        parser = mContext.getResources().getXml(R.xml.focus_params);
        try {
            int eventType = parser.getEventType();

            // Loops until END_DOCUMENT, moving forward with parser.next() after each event.
            while (true) {
                if (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equals("DISENGAGE")) {
                            float xf = parser.getAttributeFloatValue(null, "x", 1.0f);
                            float yf = parser.getAttributeFloatValue(null, "y", 1.0f);
                            float zf = parser.getAttributeFloatValue(null, "z", 1.0f);

                            disengagePoint.set(xf, yf, zf);
                            // The cast to long comes before the multiply; a time of 3000 gives
                            // 3000000000, which would overflow an int.
                            disengageTime = ((long) parser.getAttributeIntValue(null, "time", 250)) * 1000000;
                        } else if (name.equals("ENGAGE")) {
                            float xf = parser.getAttributeFloatValue(null, "x", 0.5f);
                            float yf = parser.getAttributeFloatValue(null, "y", 0.5f);
                            float zf = parser.getAttributeFloatValue(null, "z", 0.5f);

                            engagePoint.set(xf, yf, zf);
                            engageTime = ((long) parser.getAttributeIntValue(null, "time", 250)) * 1000000;
                        } else if (name.equals("MODE")) {
                            // Passes the current value as the fallback, so a MODE tag without
                            // "value" leaves it at 2.
                            sensorMode = parser.getAttributeIntValue(null, "value", sensorMode);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // End tags change nothing.
                        parser.getName();
                        break;
                    default:
                        break;
                    }
                    eventType = parser.next();
                } else {
                    break;
                }
            }
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        } finally {
            // A parse or read error ends the loop, keeping whatever was set so far, and the parser
            // is always closed.
            parser.close();
        }
    }

    @Override
    public List<String> getSupportEffectsValues() {
        return effectsValues;
    }

    @Override
    public List<String> getSupportEffectsTitle() {
        return effectsTitle;
    }

    @Override
    public String getSupportedEffects(){
        return mSupportedEffects;
    }

    @Override
    public void setSupportedEffects(String effects){
        mSupportedEffects = effects;
    }

    @Override
    public void setHDRSupport(boolean supported){
        isHDRCapable = supported;
    }

    @Override
    public boolean isHDRSupported(){
        return isHDRCapable;
    }

    @Override
    public boolean isZoomSupported() {
        return zoomSupported;
    }

    @Override
    public boolean isSDEncryptionEnabled(){
        return mSDEncryptionEnabled;
    }

    @Override
    public void setAESSensorVidResList(String newres){
        AESSensorVidResolutions = newres;
    }

    @Override
    public void setCamcorderAESProps(boolean enabled){
        mSDEncryptionEnabled = enabled;
    }

    @Override
    public void setDefaultAESVideoResolution(){
        if (currentAESResolution == null) {
            final String temp[] = AESSensorVidResolutions.split(",");
            currentAESResolution = CameraGlobalTools.convertInternalResolutionToDimensions(temp[0]);

            if (CameraGlobalType.cameraDebug) {
                Log.d(TAG, "setDefaultVideoResolution() - currentAESResolution " + currentAESResolution);
            }
        } else {
            String currAESResDimension = CameraGlobalTools.convertInternalResolutionToDimensions(currentAESResolution);
            if (!AESSensorVidResolutions.contains(currAESResDimension)) {
                currentAESResolution = CameraGlobalTools.convertInternalResolutionToDimensions(AESSensorVidResolutions.split(",")[0]);
            }
        }

        if (CameraGlobalType.cameraDebug) {
            Log.d(TAG, "The default AES video resolution set is: " + currentAESResolution);
        }

    }

    @Override
    public void setDefaultVideoResolution(){
        if (currentVideoResolution == null) {
            final String temp[] = sensorVidResolutions.split(",");
            currentVideoResolution = CameraGlobalTools.convertInternalResolutionToDimensions(temp[0]);

            if (sensorVidResolutions.contains("1920x1080") && sensorVidResolutions.contains("1280x720")) {
                currentVideoResolution = CameraGlobalTools.convertInternalResolutionToDimensions(temp[1]);
            }

            if (CameraGlobalType.cameraDebug) {
                Log.d(TAG, "setDefaultVideoResolution() - setCurrentVideoRes " + currentVideoResolution);
            }
        } else {
            String currVidResDimension = CameraGlobalTools.convertInternalResolutionToDimensions(currentVideoResolution);
            if (!sensorVidResolutions.contains(currVidResDimension)) {
                currentVideoResolution = CameraGlobalTools.convertInternalResolutionToDimensions(sensorVidResolutions.split(",")[0]);
            }
        }

        if (CameraGlobalType.cameraDebug) {
            Log.d(TAG, "The default Video resolution set is : " + currentVideoResolution);
        }
    }

}
