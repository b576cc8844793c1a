package com.motorola.Camera.CamSetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.motorola.Camera.CameraActivity;
import com.motorola.Camera.CameraGlobalTools;
import com.motorola.Camera.CameraGlobalType;
import com.motorola.Camera.R;

import java.util.ArrayList;
import java.util.List;

public class CamSettingFront extends CamSetting {
    private static final String TAG = "MotoCamSettingFront";
    protected static CamSettingFront sSelf;
    /**
     * sensorIsoValues, sensorVidResolutions and mSupportedEffects are comma-separated lists split
     * on a bare comma. A space after a comma becomes part of the next value, which then matches no
     * resource entry.
     */
    private String sensorIsoValues;

    private String sensorFocusModes;
    private String sensorFlashModes;
    private String mSupportedEffects;

    private String sensorVidResolutions;
    private String AESSensorVidResolutions;
    private int currentEffect;
    private int currentEffectV;
    private List<CharSequence> isoValues;
    private List<CharSequence> expValues;
    private String currentSingleShotResolution; 
    private String currentBurstModeResolution;  
    private String currentIsoValue;
    private String currentExpValue;
    private String currentVideoResolution;
    private String currentAESResolution;
    private ArrayList<String> effectsTitle;
    private ArrayList<String> effectsValues;

    private int minExpCompensationIndex;
    private int maxExpCompensationIndex;

    private boolean zoomSupported;
    private String maxPicResolution;
    private String minPicResolution;

    private boolean featureFaceDetectionEnabled;
    private boolean featureMultishotEnabled;

    private int mImagerOrientation;
    private SharedPreferences mPreferences;
    private List<String> sensorSupportedVidResList;

    private boolean mInScroll = false;
    private float focusViewWidth = 100f;
    private float focusViewHeight = 100f;

    private int mode_num = 0;

    // This stores the resolution dimension values (high to low) of pictures to be displayed
    // in resolution menu (camera app)....
    private CharSequence[] picResolutionEntries = null;

    // This stores the resolution values (high to low) of pictures to be displayed (camera app)....
    private CharSequence[] picResolutionValues = null;

    // This stores the resolution thumbnails (high to low) of pictures to be displayed
    // in picture resolution menu in camera app ....
    private Integer[] picResolutionImgs = null;

    // This stores the video resolution values from high to low that can be exposed to the user
    private List<String> videoResolutionValues;

    // This stores the video resolution dimension values from high to low that can be exposed
    // to the user for resolution menu in camera app ....
    private CharSequence[] videoResolutionEntries;

    // This stores the video resolution summaries from high to low that can be exposed to the
    // user for resolution menu in camera app ....
    private List<CharSequence> videoResolutionSummaries;

    // This stores the video resolution thumbnail from high to low that are exposed to the
    // user for resolution menu in camera app ....
    private int[] videoResolutionImgs;

    private int currentZoom = 0;
    private boolean isInfiniteFocus = false;

    private boolean misTrackingFace = false;
    private int currentZoomV = 0;

    private String currentReslVService = "QVGA";

    public boolean mAutoFocusAvailable = false;
    private boolean mDynamicFocusAvailable = false;
    private int mVideoBitrate = 4000000;
    private int mAudioBitrate = 96000;

    // HDR is off by default for the front camera
    private boolean isHDRCapable = false;

    // Flag to store SD card encryption status / Camcorder AES presence.
    private boolean mSDEncryptionEnabled = false;

    /**
     * mPreferences is assigned before load() because load() reads every field from it.
     * loadSettingInit() runs after that and resets the shared mode list. With a null context none
     * of this runs and every field keeps its declared default.
     */
    private CamSettingFront(Context context) {
        super(context);
        if(context != null) {
            // Must name the same file opened just below, so the base class and this class refer to
            // one preferences file.
            super.mProfileFileName = "com.motorola.Camera_preferences_front";
            // get an instance to motorola Camera preferences
            mPreferences = context.getSharedPreferences
                ("com.motorola.Camera_preferences_front", Context.MODE_PRIVATE);
            // parse property file and initialize front camera settings.
            load();
            loadSettingInit();//common internal fields
            // load properties that should be only set when service is connected .
            loadRunTimeProperties();
        }
    }

    /**
     * The instance is created once per process, by the first call. If that first call passes null,
     * the constructor skips opening preferences and loading, and later calls never rebuild it, so
     * methods that read mPreferences then throw NullPointerException. A non-null context replaces
     * the shared mContext on every call, even when the instance already exists.
     */
    public synchronized static CamSettingFront getInstance(Context context) {
        if(context != null) {
            mContext = context;
        }
        if (sSelf == null) {
            sSelf = new CamSettingFront(context);
        }
        return sSelf;
    }

    @Override
    public void loadSettingInit() {
        // initialize mode list
        CameraGlobalType.modeList.clear();
        for (int i = 0; i < CameraGlobalType.CAMERA_MODE_NUM; i++) {
            CameraGlobalType.modeList.add(i);
        }
        mode_num = CameraGlobalType.modeList.size();
    }

    /**
     * Must run after the sensor lists have been set, because getSensorVidResList() is split
     * without a null check and a null list throws here. Picture menus come straight from the VGA
     * resource arrays. Video and ISO menus keep the sensor's order and drop sensor values the
     * resources don't list, while effects keep the resource order. Example: with resource values
     * A,B,C and a sensor list of C,A, the video menu is C then A, but the same lists for effects
     * give A then C.
     */
    @Override
    public void loadAutoDetectValues() {
        //At this point we should have got info from Service, populate resolution menus for UI here.
        if(CameraGlobalType.cameraDebug){
           Log.d(TAG,"loadAutoDetectValues() - Enter");
        }
        // prepare entries and values strings[] for list preference
        List<CharSequence> lEntries = new ArrayList<CharSequence>();
        List<CharSequence> lValues = new ArrayList<CharSequence>();
        List<Integer> lImage = new ArrayList<Integer>();

        lEntries.clear();
        lValues.clear();
        lImage.clear();

        String[] resolutionNames =
            mContext.getResources().getStringArray(R.array.resolutionTitleListVGA);
        String[] resolutionValues =
            mContext.getResources().getStringArray(R.array.picResolutionValueVGA);
        String[] resolutionThumbs =
            mContext.getResources().getStringArray(R.array.picResolutionImgListVGA);

        // resolutionValues and resolutionThumbs are indexed by i and must be at least as long as
        // resolutionNames. getIdentifier() returns 0 for a thumbnail name with no matching
        // drawable, and that 0 is stored as the image id.
        for (int i=0; i< resolutionNames.length; i++) {
            lEntries.add(resolutionNames[i]);
            lValues.add(resolutionValues[i]);
            lImage.add(mContext.getResources().getIdentifier(
                           resolutionThumbs[i], "drawable", "com.motorola.camera"));
        }
        // for entries and values, copy from list array to string array
        picResolutionEntries = new CharSequence[lEntries.size()];
        picResolutionValues = new CharSequence[lValues.size()];
        picResolutionImgs = new Integer[lImage.size()];
        lEntries.toArray(picResolutionEntries);
        lValues.toArray(picResolutionValues);
        lImage.toArray(picResolutionImgs);

        //picResolution list initialized
        if (CameraGlobalType.cameraDebug) {
            Log.d(TAG, "loadAutoDetectValues() - setMinPicResolution to " +
            mContext.getResources().getStringArray(R.array.picResolutionValueVGA)
            [mContext.getResources().getStringArray(R.array.resolutionTitleListVGA)
            .length - 1]);
        }

        // the last entry of the picture resolution list is the smallest one
        setMinPicResolution
        (mContext.getResources().getStringArray(R.array.picResolutionValueVGA)
             [mContext.getResources().getStringArray(R.array.resolutionTitleListVGA)
            .length - 1]);

        // The video menu lists are rebuilt as new objects under the instance lock, and notifyAll()
        // wakes threads waiting on this object once they are complete. setCurrentAppMode() is a
        // synchronized method and so takes the same lock, which keeps a mode change from
        // interleaving with the rebuild. Callers that kept the previous lists still see the old
        // contents.
        synchronized(this) {
            // build the video resolution menu from the resolutions advertised by the sensor
            videoResolutionValues = new ArrayList<String>();
            videoResolutionSummaries = new ArrayList<CharSequence>();
            List<Integer> vResIdList = new ArrayList<Integer>();

            vResIdList.clear();
            lEntries.clear();
            // lets fine-tune the resolution menu list.  Adding resolution thumb Imgs and their sizes
            String[] availVidResArr =
                mContext.getResources().getStringArray(R.array.supportedVideoResolutions);
            String[] availVidResolNames =
                mContext.getResources().getStringArray(R.array.supportedVideoResolutionName);
            String[] availVidResolValues =
                mContext.getResources().getStringArray(R.array.supportedVideoResolutionsValue);
            String[] availVidTitleArr =
                mContext.getResources().getStringArray(R.array.supportedVideoResolutionsSummary);
            String[] availVidImgList =
                mContext.getResources().getStringArray(R.array.supportedVideoResolutionsImgs);
            // retrieve the sensor advertised resolutions
            String[] sensorVidResArr = getSensorVidResList().split(",");
            // Values are compared exactly, so the sensor string must use the same text as
            // supportedVideoResolutions. The break keeps only the first matching resource entry,
            // but a value repeated in the sensor list is added again. The name, value, summary and
            // image arrays are indexed by j and must be at least as long as
            // supportedVideoResolutions.
            for (int i =0;i< sensorVidResArr.length;i++) {
                for (int j = 0; j < availVidResArr.length; j++) {
                    if (sensorVidResArr[i].equals(availVidResArr[j])) {
                        lEntries.add(availVidResolNames[j]);
                        videoResolutionValues.add(availVidResolValues[j]);
                        videoResolutionSummaries.add(availVidTitleArr[j]);
                        vResIdList.add(mContext.getResources().
                            getIdentifier(availVidImgList[j], "drawable", "com.motorola.camera"));
                        break;
                    }
                }
            }

            videoResolutionEntries = new CharSequence[lEntries.size()];
            lEntries.toArray(videoResolutionEntries);
            // copy the thumbnail resource ids into the int array
            videoResolutionImgs = new int[vResIdList.size()];
            for(int i = 0; i < vResIdList.size(); i ++)
                videoResolutionImgs[i]= vResIdList.get(i);
            Log.v(TAG, "Notify resolution setup completed vidResolutionImgs" );
            // notifyAll() needs the monitor of this object, which the enclosing synchronized block
            // holds; called outside it, it throws IllegalMonitorStateException.
            notifyAll();

            // We have our resolution menu list loaded here for front secondary camera

        } // end synchronized

        // At this point we should have got all info from Service, populate ISO menus for UI here.
        if (CameraGlobalType.SHOW_ISO_SETTING) {
            isoValues = new ArrayList<CharSequence>();
            // A null sensor list falls back to every value in the IsoValue resource. Otherwise
            // sensor order is kept and values missing from the resource are dropped. isoValues is
            // only rebuilt when SHOW_ISO_SETTING is set, so it stays null otherwise.
            if (sensorIsoValues != null) {
                String[] supportedIso = sensorIsoValues.split(",");

                for(int i=0;i<supportedIso.length;i++) {
                    for (int j = 0; j < mContext.getResources().getStringArray(R.array.IsoValue).length; j++) {
                        if (supportedIso[i].equals(mContext.getResources().getStringArray(R.array.IsoValue)[j])) {
                            isoValues.add((mContext.getResources().getStringArray(R.array.IsoValue))[j]);
                            break;
                        }
                    }
                }
            } else {
                Log.e(TAG, "CamSetting: In loadAutoDetectValues -  Sensor returned null, loading the default iso values");
                for (int k = 0; k < mContext.getResources().getStringArray(R.array.IsoValue).length; k++) {
                    isoValues.add((mContext.getResources().getStringArray(R.array.IsoValue))[k]);
                }
            }
        }

        // expValues is never filled here. It is an empty list when the sensor reports any exposure
        // range, and null when both indices are 0, which is their default in load(), so callers of
        // getAllowedExpValues() must handle null.
        expValues = new ArrayList<CharSequence>();
        // remove if exposure compensation range is 0
        if(minExpCompensationIndex ==0 && maxExpCompensationIndex ==0) {
            expValues = null;
        }

        // get supported effects
        if(mSupportedEffects != null && mSupportedEffects.length() > 1) {
            effectsValues = new ArrayList<String>();
            effectsTitle = new ArrayList<String>();
            String[] supportedEffects = mSupportedEffects.split(",");
            String[] availEffectActualValues = mContext.getResources().getStringArray(R.array.EffectTitle);
            for (int i=0;i<availEffectActualValues.length;i++) {
                for (int j = 0; j < supportedEffects.length; j++) {
                    if (availEffectActualValues[i].equals(supportedEffects[j])) {
                        effectsValues.add(availEffectActualValues[i]);
                        effectsTitle.add((mContext.getResources().getStringArray(R.array.EffectTitleText))[i]);
                        break;
                    }
                }
           }
           Log.d(TAG, "effectsValues" + effectsValues);
           Log.d(TAG, "effectsTitle" + effectsTitle);
       }

       if(CameraGlobalType.cameraDebug){
          Log.d(TAG,"loadAutoDetectValues() - Exit");
       }
    }

    /**
     * Every key read here must match the key written in save(), and a key missing from the file
     * yields the default shown. The constructor calls this right after mPreferences is opened, so
     * it must not run before that.
     */
    private void load() {
        if(CameraGlobalType.cameraDebug){
            Log.d(TAG,"load() - Enter");
        }
        maxPicResolution = mPreferences.getString("maxPicResolution", null);
        sensorVidResolutions = mPreferences.getString("sensorVidResolutions", null);
        AESSensorVidResolutions = mPreferences.getString("AESSensorVidResolutions", null);
        currentSingleShotResolution = mPreferences.getString("currentSingleShotResolution", null);
        // The burst default is the single-shot value read on the line above, so these two reads
        // must stay in this order.
        currentBurstModeResolution = mPreferences.getString("currentBurstModeResolution", currentSingleShotResolution);
        currentVideoResolution = mPreferences.getString("currentVideoResolution", null);
        currentAESResolution = mPreferences.getString("currentAESResolution", null);
        misTrackingFace = mPreferences.getBoolean("currentFaceTracking", CameraGlobalType.FACE_TRACKING);
        currentEffect = mPreferences.getInt("currentEffect", 0);
        sensorFlashModes = mPreferences.getString("sensorFlashModes", null);
        sensorFocusModes = mPreferences.getString("sensorFocusModes", null);
        mImagerOrientation = mPreferences.getInt("mImagerOrientation", 0);
        currentEffectV = mPreferences.getInt("currentEffectVideo", 0);
        if (CameraGlobalType.SHOW_ISO_SETTING) {
            sensorIsoValues = mPreferences.getString("sensorIsoValues", null);
            currentIsoValue = mPreferences.getString("currentIsoValue", "auto");
        }
        currentExpValue = mPreferences.getString("currentExpValue","0");
        minExpCompensationIndex = mPreferences.getInt("MinExpIndex", 0);
        maxExpCompensationIndex = mPreferences.getInt("MaxExpIndex", 0);
        mAutoFocusAvailable = mPreferences.getBoolean("mAutoFocusAvailable", false);
        mSupportedEffects = mPreferences.getString("mSupportedEffects", null);
        zoomSupported = mPreferences.getBoolean("zoomSupported", false);
        if(CameraGlobalType.cameraDebug){
            Log.d(TAG,"load() - Exit");
        }
    }

    // load run-time features
    private void loadRunTimeProperties() {
        return;
   }



    /**
     * commit() writes the file synchronously on the calling thread. Passing a null string to
     * putString removes the key, so the next load() falls back to its default. ISO keys are only
     * written when SHOW_ISO_SETTING is set, matching load().
     */
    @Override
    public void save() {
        if (CameraGlobalType.cameraDebug) {
            Log.d(TAG,"save() - Enter");
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("currentEffect", currentEffect);
        editor.putString("maxPicResolution", maxPicResolution);
        editor.putString("minPicResolution", minPicResolution);
        editor.putString("sensorVidResolutions", sensorVidResolutions);
        editor.putString("currentSingleShotResolution", currentSingleShotResolution);
        editor.putString("currentBurstModeResolution", currentBurstModeResolution);
        editor.putString("currentVideoResolution", currentVideoResolution);
        editor.putInt("currentEffectVideo", currentEffectV);
        editor.putBoolean("currentFaceTracking", misTrackingFace);
        editor.putString("sensorFlashModes", sensorFlashModes);
        editor.putString("sensorFocusModes", sensorFocusModes);
        editor.putInt("mImagerOrientation",mImagerOrientation);
        if (CameraGlobalType.SHOW_ISO_SETTING) {
            editor.putString("currentIsoValue", currentIsoValue);
            editor.putString("sensorIsoValues", sensorIsoValues);
        }
        editor.putString("currentExpValue",currentExpValue);
        editor.putBoolean("mAutoFocusAvailable", mAutoFocusAvailable);
        editor.putString("mSupportedEffects", mSupportedEffects);
        editor.putBoolean("zoomSupported", zoomSupported);
        editor.commit();
        if (CameraGlobalType.cameraDebug) {
            Log.d(TAG,"save() - Exit");
        }
    }

    @Override
    public String getCurrentVideoResDimensions() {
            return CameraGlobalTools.convertInternalResolutionToDimensions(currentVideoResolution);
    }

    /**
     * The value is stored already converted to dimensions, and getCurrentVideoResDimensions() runs
     * the same conversion again on it.
     */
    @Override
    public void setCurrentVideoRes(String newRes) {
            currentVideoResolution = CameraGlobalTools.convertInternalResolutionToDimensions(newRes);
    }

    @Override
    public String getCurrentSingleShotResDimension() {
        return CameraGlobalTools.convertInternalResolutionToDimensions(getPicResolution());
    }

    @Override
    public String getCurrentSingleShotRes() {
        return getPicResolution();
    }

    @Override
    public String getNormalModePicResolution() {
        return  currentSingleShotResolution;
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
    public String getCurrentIsoValue() {
        return currentIsoValue;
    }

    @Override
    public void setCurrentIsoValue(String newIso) {
        currentIsoValue = newIso;
    }

    @Override
    public String getCurrentExpValue() {
        return currentExpValue;
    }

    @Override
    public void setCurrentExpValue(String newExp) {
        currentExpValue = newExp;
    }

    @Override
    public void setImagerOrientation(int orientation) {
        mImagerOrientation = orientation;
    }

    @Override
    public int getImagerOrientation() {
        return mImagerOrientation;
    }

    @Override
    public int getMinExpCompensationIndex() {
        return minExpCompensationIndex;
    }

    @Override
    public void setMinExpCompensationIndex(int minEI) {
        minExpCompensationIndex = minEI;
    }

    @Override
    public int getMaxExpCompensationIndex() {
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
    public float getFocusViewWidth() {
        return focusViewWidth;
    }

    @Override
    public float getFocusViewHeight() {
        return focusViewHeight;
    }

    @Override
    public void setFocusViewWidth(float val) {
        focusViewWidth= val;
    }

    @Override
    public void setFocusViewHeight(float val) {
        focusViewHeight= val;
    }

    /**
     * Zoom is kept separately for camera (app mode 0) and camcorder (app mode 1). Any other mode
     * returns -1 here and is ignored by setZoomNum() and setDefaultZoomValue().
     */
    @Override
    public int getZoomNum() {
        // app mode 0: camera, 1: camcorder
        if(currentAppMode == 0) {
            return currentZoom;
        } else if(currentAppMode == 1) {
            return currentZoomV;
        }

        return -1;
    }

    @Override
    public int getCurrentScene() {
        //since we don't support scene detect, use scene 0
        return 0;
    }

    /**
     * Same split by app mode as zoom: mode 0 reads currentEffect, mode 1 reads currentEffectV, and
     * anything else returns -1. setCurrentEffect() follows the same split.
     */
    @Override
    public int getCurrentEffect() {
        // app mode 0: camera, 1: camcorder
        if(currentAppMode == 0) {
            return currentEffect;
        } else if(currentAppMode == 1) {
            return currentEffectV;
        }

        return -1;
    }

    @Override
    public int getCurrentFlash() {
        //we don't support flash
        return -1;
    }

    /**
     * Service mode overrides the user's choice. Outside it, the single-shot resolution is returned
     * for every camera mode, including mode 2.
     */
    @Override
    public String getPicResolution() {
        if(mIsServiceMode) {
            return serviceModeResolution;
        } else if(currentCameraMode == 2)
            return currentSingleShotResolution;
        else
            return currentSingleShotResolution;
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
    public String getSensorVidResList() {
        return sensorVidResolutions;
    }

    @Override
    public void setSensorVidResList(String vidRes) {
        sensorVidResolutions = vidRes;
    }

    @Override
    public String getFocusModes() {
        return sensorFocusModes;
    }

    @Override
    public void setFocusModes(String modes) {
        sensorFocusModes = modes;
    }

    @Override
    public String getFlashModes() {
        return sensorFlashModes;
    }

    @Override
    public void setFlashModes(String modes) {
        sensorFlashModes = modes;
    }

    @Override
    public String getIsoValues() {
          return sensorIsoValues;
    }

    @Override
    public void setIsoValues(String isoV) {
        sensorIsoValues = isoV;
    }

    @Override
    public synchronized void setCurrentAppMode(Context context, int mode) {
        Log.d(TAG,"setCurrentAppMode CamSettingFront");
        super.setCurrentAppMode(context, mode);
    }

    @Override
    public String getPanoramaResolutionValue() {
        // panorama is not possible on front camera
        return null;
    }

    @Override
    public void setPanoramaResolutionValue(String resValue) {
        // panorama is not possible on front camera
    }
    @Override
    public String getCurrentPanResDimension() {
        // panorama is not possible on front camera
        return null;
    }
    @Override
    public void setCurrentPanResDimension(String currPanResDim) {
        // panorama is not possible on front camera
    }
    @Override
    public String getMaxPanResDimension() {
        // panorama is not possible on front camera
        return null;
    }
    @Override
    public void setMaxPanResDimension(String maxPanResDim) {
        // panorama is not possible on front camera
    }

    @Override
    public String getMaxPanResolutionValue() {
        // panorama is not possible on front camera
        return null;
    }

    @Override
    public String getStitchMode() {
        // panorama is not possible on front camera
        return null;
    }

    @Override
    public boolean isAudioZoomOn() {
        // Not supported on the front secondary camera
        return false;
    }

    @Override
    public void setAudioZoom(boolean toggle) {
        // Not supported on the front secondary camera
    }

    /**
     * Reads the stored "Face Detection" preference directly, and is false when it is absent.
     * misTrackingFace and setFaceTracking() have no effect on the result.
     */
    @Override
    public boolean isFaceTrackingOn() {
        //not support tracking for secondary camera
        //but we will need face detection
        return mPreferences.getBoolean("Face Detection", false);
    }

    /**
     * toggle is only logged; misTrackingFace is always forced to false.
     */
    @Override
    public void setFaceTracking(boolean toggle) {
        //face tracking not supported. only face detection
        misTrackingFace = false;
        if(CameraGlobalType.cameraDebug){
            Log.d(TAG,"set misFaceTracking=" + toggle);
        }
    }
    /**
     * This value is only returned by getVideoResolution() while in service mode. Until this is
     * called, that value is "QVGA".
     */
    @Override
    public void setVideoResolutionService(String res) {
        String newReQVGA = CameraGlobalTools.convertInternalResolutionToDimensions(res);
        currentReslVService = newReQVGA;
    }

    @Override
    public String getVideoResolution() {
        if(mIsServiceMode) {
            return currentReslVService;
        } else
            return currentVideoResolution;
    }

    @Override
    public void setMultishotEnable(boolean enabled){
        featureMultishotEnabled = enabled;
    }

    @Override
    public void setFaceDetectionEnable(boolean enabled){
        featureFaceDetectionEnabled = enabled;
    }

    @Override
    public void setZoomNum(int num) {
        if(currentAppMode == 0) {
            currentZoom = num;
        } else if(currentAppMode == 1) {
            currentZoomV = num;
        }
    }

    @Override
    public void setDefaultZoomValue() {
        if(currentAppMode == 0) {
            currentZoom = 0;
        } else if(currentAppMode == 1) {
            currentZoomV = 0;
        }
    }


    @Override
    public void setCurrentScene(int scene) {
        // not supported
    }

    @Override
    public void setCurrentEffect(int effect)  {
        if(currentAppMode == 0) {
            currentEffect = effect;
        } else if(currentAppMode == 1) {
            currentEffectV = effect;
        }
    }

    @Override
    public void setCurrentStitchMode(String mode) {
        // panorama is not possible on front camera
    }

    @Override
    public void setCurrentFlash(int flash) {
        //n/a
    }

    /**
     * Read straight from preferences under this exact key, independent of currentIsoValue; "auto"
     * when absent.
     */
    @Override
    public String getcurrentISO() {
        return mPreferences.getString("ISO equivalent senstivity", "auto");
    }
    /**
     * Read straight from preferences, independent of currentExpValue; "0" when absent.
     */
    @Override
    public String getcurrentExposure() {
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
        //no panorama
    }

    @Override
    public void setSupportedScenes(String scene) {
    }

    @Override
    public String getSupportedScenes() {
        return null;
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
    public boolean isPanoramaFeatureEnable() {
        return false;
    }

    @Override
    public boolean isTorchSupported() {
        // secondary camera does not support torch
        return false;
    }

    @Override
    public void setTorchSupported(boolean support) {
        // secondary camera does not support torch
    }

    @Override
    public int getSceneCountCamera() {
        //no scene so we still need to return 1
        return 1;
    }
    @Override
    public int getSceneCountCamcorder() {
        //no scene so we still need to return 1
        return 1;
    }
    @Override
    public int getModeCount(){
        return 1;
    }
    @Override
    public int getModeCountCamcorder(){
        return  0;
    }

    @Override
    public CharSequence[] getPicResolutionValues() {
        return picResolutionValues;
    }

    @Override
    public Integer[] getPicResolutionImgs() {
        return picResolutionImgs;
    }

    @Override
    public CharSequence[] getPicResolutionEntries() {
        return picResolutionEntries;
    }

    @Override
    public List<String> getVideoResolutionValues() {
        return videoResolutionValues;
    }

    @Override
    public int[] getVideoResolutionImgs() {
        return videoResolutionImgs;
    }

    @Override
    public CharSequence[] getVideoResolutionEntries() {
        return videoResolutionEntries;
    }

    @Override
    public List<CharSequence> getVideoResolutionSummaries() {
        return videoResolutionSummaries;
    }

    @Override
    public List<CharSequence> getAllowedISOValues() {
        return isoValues;
    }

    @Override
    public List<CharSequence> getAllowedExpValues() {
        return expValues;
    }

    @Override
    public void enableAutoFocus() {
        mAutoFocusAvailable = false;
    }

    @Override
    public boolean isAutoFocusSupported() {
        return mAutoFocusAvailable;
    }

    @Override
    public boolean isDynamicFocusSupported() {
        return mDynamicFocusAvailable;
    }
    @Override
    public void enableDynamicFocus() {
        mDynamicFocusAvailable = false;
    }

    @Override
    public void setZoomSupport(boolean support) {
       zoomSupported = support;
    }

    @Override
    public boolean isZoomSupported() {
        return zoomSupported;
    }
    @Override
    public void setCurrentFocusOption(String focus){
        // secondary camera does not support focus option.
    }
    @Override
    public String getFocusOption() {
        //secondary camera does not support focus.
        return "fixed";
    }
    @Override
    public boolean isContinuousFocusEnabled() {
        // front secondary camera does not support focus
        return false;
    }
    @Override
    public boolean isContinuousFocusSupported() {
        // front secondary camera does not support focus
        return false;
    }
    /**
     * A new point is returned on each call, so a caller can change it without affecting later
     * calls.
     */
    @Override
    public CameraActivity.Point3F getDisengageFocus(){
        // front secondary camera does not support focus
        return (new CameraActivity.Point3F(2.0f, 2.0f, 2.0f));
    }
    @Override
    public CameraActivity.Point3F getEngageFocus(){
        // front secondary camera does not support focus
        return (new CameraActivity.Point3F(1.0f, 1.0f, 1.0f));
    }
    @Override
    public long getDisengageTime() {
        // front secondary camera does not support focus
        return 0;
    }
    @Override
    public long getEngageTime() {
        // front secondary camera does not support focus
        return 0;
    }

    @Override
    public int getSensorMode() {
       return 2;
    }

    @Override
    public List<String> getSupportEffectsValues() {
        return effectsValues;
    }
    @Override
    public String getSupportedEffects() {
        return mSupportedEffects;
    }
    @Override
    public void setSupportedEffects(String effects) {
        mSupportedEffects = effects;
    }

    @Override
    public List<String> getSupportEffectsTitle() {
        return effectsTitle;
    }

    @Override
    public void setAESSensorVidResList(String newres){
        AESSensorVidResolutions = newres;
    }

    @Override
    public void setCamcorderAESProps(boolean enabled){
        mSDEncryptionEnabled = enabled;
    }

    /**
     * AESSensorVidResolutions must be non-null, since it is split or searched without a check. The
     * stored value is converted to dimensions and then checked with contains(), a substring test
     * on the whole raw comma-separated list. It counts as available only when the list uses that
     * same form, and a stored value that is part of a longer entry also counts. The first
     * advertised entry is the fallback.
     */
    @Override
    public void setDefaultAESVideoResolution() {
        // Without a stored AES resolution, or when the stored one is no longer advertised,
        // the first advertised AES resolution is used.

        if(currentAESResolution == null) {
            String[] sensorVidResArr = AESSensorVidResolutions.split(",");
            currentAESResolution = CameraGlobalTools.convertInternalResolutionToDimensions(sensorVidResArr[0]);
        } else {
            // In case the existing resolution is not available
            String currAESResDimension = CameraGlobalTools.convertInternalResolutionToDimensions(currentAESResolution);
            if(!AESSensorVidResolutions.contains(currAESResDimension)){
                String[] sensorVidResArr = AESSensorVidResolutions.split(",");
                currentAESResolution = CameraGlobalTools.convertInternalResolutionToDimensions(sensorVidResArr[0]);
            }
        }
        if(CameraGlobalType.cameraDebug){
            Log.d(TAG, "setDefaultVideoResolution() - currentAESResolution " + currentAESResolution);
        }
    }

    /**
     * Same rules as setDefaultAESVideoResolution(), applied to sensorVidResolutions. That list
     * must be non-null, the availability check is a substring test, and the first advertised entry
     * is the fallback.
     */
    @Override
    public void setDefaultVideoResolution() {
        // Without a stored video resolution, or when the stored one is no longer advertised,
        // the first sensor resolution is used.

        if(currentVideoResolution == null) {
            String[] sensorVidResArr = sensorVidResolutions.split(",");
            currentVideoResolution = CameraGlobalTools.convertInternalResolutionToDimensions(sensorVidResArr[0]);
        } else {
            // In case the existing resolution is not available
            String currVidResDimension = CameraGlobalTools.convertInternalResolutionToDimensions(currentVideoResolution);
            if(!sensorVidResolutions.contains(currVidResDimension)){
                String[] sensorVidResArr = sensorVidResolutions.split(",");
                currentVideoResolution = CameraGlobalTools.convertInternalResolutionToDimensions(sensorVidResArr[0]);
            }
        }
        if(CameraGlobalType.cameraDebug){
            Log.d(TAG, "setDefaultVideoResolution() - setCurrentVideoRes " + currentVideoResolution);
        }
    }

    @Override
    public boolean isSDEncryptionEnabled() {
        return mSDEncryptionEnabled;
    }

    @Override
    public void setHDRSupport(boolean supported) {
        isHDRCapable = supported;
    }

    @Override
    public boolean isHDRSupported() {
        return isHDRCapable;
    }
}
