/*
 * Abstract base for the camera and camcorder settings that pins down the ICamSetting contract and
 * holds the state every implementation shares. The Context and the back-camera flag are static, so
 * all instances see whichever context was last stored by a constructor or by setCurrentAppMode,
 * and resetContext clears it only for the matching object. Subclasses name the preferences file
 * and implement the many abstract accessors, while the mode, service-mode and resolution fields
 * here have plain setters. The shared settings object comes from getCamSetting, which hands back
 * the CommonCamSetting singleton, and isCamSettingInit reports whether that singleton exists yet.
 */
package com.motorola.Camera.CamSetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.MotoEnvironment;

import com.motorola.Camera.CameraActivity;

import java.util.List;

public abstract class CamSetting
    implements ICamSetting
{
    private static final String       TAG                  = "MotoCamSetting";

    /**
     * Static, so it is shared by every CamSetting instance; a constructor or setCurrentAppMode
     * call on any instance replaces it for all of them.
     */
    protected static Context              mContext          = null;
    
    /**
     * Written only by setCurrentAppMode and kept apart from currentCameraMode, which
     * setCurrentMode writes.
     */
    protected int                     currentAppMode;

    protected int currentCameraMode;
    
    /**
     * Set through setServiceMode and starts false.
     */
    protected boolean                 mIsServiceMode                                 = false;

    //-1 is defined as a invalid mode set.
    protected static final int MODE_ERROR = -1;

    /**
     * Static and shared across instances like mContext; it starts true.
     */
    protected static boolean mIsBackCamera = true;
    
    /**
     * The two storage location codes differ only in value: 0 for internal and 1 for external.
     */
    public static final int           INTERNAL_MMC                                   = 0;
    
    public static final int           EXTERNAL_MMC                                   = 1;

    /**
     * Evaluated once, when the class is first loaded, so a later change to that storage path is
     * not reflected here.
     */
    public static final String SDCARD_EXT  = MotoEnvironment.getExternalAltStorageDirectory().toString(); 

    /**
     * setCurrentAppMode opens this from mProfileFileName with MODE_PRIVATE, but only when it is
     * handed a context that differs from the stored one.
     */
    protected SharedPreferences       mPreferences;

    /**
     * Names the preferences file that setCurrentAppMode opens, so it has to be set before that
     * call reopens preferences.
     */
    protected String                  mProfileFileName;
    
    /**
     * Public and mutable with the default "OneMP"; setServiceModeResolution overwrites it.
     */
    public String serviceModeResolution = "OneMP";

    protected static final String KEY_ISO_VALUE = "ISO equivalent senstivity";

    protected static final String KEY_EXPOSURE_VALUE = "Exposure";
    
    /**
     * Both prefixes end in a space, so joining one with a key name yields two words, as in "camera
     * " followed by the key.
     */
    protected static final String KEYWORD_PREFIX_C = "camera ";
    protected static final String KEYWORD_PREFIX_V = "video ";
    
    /**
     * A null context leaves the shared static context as it is instead of clearing it, so the
     * context stored earlier stays in effect.
     */
    protected CamSetting(Context context)
    {
        if(context == null) 
            return;
        mContext = context;
    }
    
    /**
     * The parameter shadows the static field, so the qualified CamSetting.mContext is required.
     * The shared context is cleared only when it is the very same object by reference, so a caller
     * can release its own context without wiping one that another caller stored later.
     */
    public void resetContext(Context mContext)
    {
        if(CamSetting.mContext == mContext)
        {
            CamSetting.mContext = null;
        }
    }

    /**
     * Preferences are reopened only when the context object changes; passing the current context
     * just updates the mode. A differing context must not be null, because getSharedPreferences is
     * called on it.
     */
    public void setCurrentAppMode(Context context, int mode)
    {
        if (mContext != context)
        {
            mContext = context;
            mPreferences = mContext.getSharedPreferences(mProfileFileName, Context.MODE_PRIVATE);
        }
        // The mode is stored whether or not the preferences were reopened.
        currentAppMode = mode;
    }

    /**
     * Everything from here to loadAutoDetectValues is left to subclasses. ICamSetting also
     * declares the exposure-compensation index accessors and isContinuousFocusSupported, which are
     * not redeclared here but must still be implemented by any concrete subclass.
     */
    public abstract void loadSettingInit();

    public abstract void setDefaultAESVideoResolution();
    
    public abstract void setAESSensorVidResList(String resolutions);
    
    public abstract void setCamcorderAESProps(boolean enabled);
    
    public abstract int getCurrentEffect();
    
    public abstract void setCurrentEffect(int effect);
    
    public abstract int getModeCount();

    public abstract int getModeCountCamcorder();

    //Scene mode related functions
    public abstract int getSceneCountCamera();

    public abstract int getSceneCountCamcorder();
    
    public abstract String getSupportedScenes();
    
    public abstract void setSupportedScenes(String supportedScenes);
    
    public abstract int getCurrentScene();
    
    public abstract void setCurrentScene(int scene);
    
    public abstract String getSupportedEffects();
    
    public abstract void setSupportedEffects(String effects);
    
    public abstract List<String> getSupportEffectsTitle();
    
    public abstract List<String> getSupportEffectsValues();
    
    public abstract String getSensorVidResList();
    
    public abstract void setSensorVidResList(String vidRes);
    
    public abstract boolean isAutoFocusSupported();

    public abstract boolean isDynamicFocusSupported();

    public abstract String getCurrentVideoResDimensions();

    public abstract void setCurrentVideoRes(String newRes);

    public abstract String getVideoResolution();
    
    public abstract void setVideoResolutionService(String res);

    public abstract int getAudioBitrate();

    public abstract void setAudioBitrate(int bitrate);

    public abstract int getVideoBitrate();

    public abstract void setVideoBitrate(int bitrate);

    public abstract void setDefaultVideoResolution();
    
    public abstract String getNormalModePicResolution();

    public abstract int getImagerOrientation();

    public abstract void setImagerOrientation(int orientation);

    public abstract String getCurrentSingleShotRes();
    
    public abstract void setCurrentSingleShotRes(String newRes);

    public abstract String getCurrentSingleShotResDimension();
    
    public abstract String getMinPicResolution();

    public abstract void setMinPicResolution(String min);

    public abstract String getMaxPicResolution();
    
    public abstract void setMaxPicResolution(String max);

    public abstract void setCurrentBurstModeRes(String newRes);
    
    public abstract String getCurrentPanResDimension();
    
    public abstract void setCurrentPanResDimension(String currPanResDim);

    public abstract boolean isFaceDetectionEnable();

    public abstract void setFaceDetectionEnable(boolean enabled);
    
    public abstract String getMaxPanResolutionValue();
    
    public abstract String getMaxPanResDimension();

    public abstract void setMaxPanResDimension(String maxPanResDim);

    public abstract String getPicResolution();

    public abstract CharSequence[] getPicResolutionEntries();
    
    public abstract CharSequence[] getPicResolutionValues();
    
    public abstract Integer[] getPicResolutionImgs();
    
    public abstract CharSequence[] getVideoResolutionEntries();
    
    public abstract int[] getVideoResolutionImgs();
    
    public abstract List<String> getVideoResolutionValues();
    
    public abstract List<CharSequence> getVideoResolutionSummaries();

    public abstract String getPanoramaResolutionValue();

    public abstract void setPanoramaResolutionValue(String resValue);
    
    public abstract String getStitchMode();
    
    public abstract void setCurrentStitchMode(String mode);

    public abstract boolean isPanoramaFeatureEnable();

    public abstract void setPanoramaFeatureEnable();
    
    public abstract void enableAutoFocus();
    
    public abstract void enableDynamicFocus();
    
    public abstract String getFocusModes();
    
    public abstract void setFocusModes(String modes);
    
    public abstract String getFlashModes();

    public abstract int getCurrentFlash();
    
    public abstract int getSensorMode();
    
    public abstract boolean isAudioZoomOn();
    
    public abstract void setAudioZoom(boolean on);
    
    public abstract String getIsoValues();
    
    public abstract void setIsoValues(String isoValues);

    public abstract String getCurrentIsoValue();

    public abstract void setCurrentIsoValue(String newIso);
 
    public abstract String getCurrentExpValue();

    public abstract void setCurrentExpValue(String newExp);
    
    public abstract List<CharSequence> getAllowedISOValues();
    
    public abstract List<CharSequence> getAllowedExpValues();
    
    public abstract void setFlashModes(String modes);
    
    public abstract String getFocusOption();

    public abstract void setCurrentFocusOption(String focus);
    
    public abstract void setCurrentFlash(int flash);
    
    public abstract CameraActivity.Point3F getEngageFocus();

    public abstract CameraActivity.Point3F getDisengageFocus();

    public abstract long getEngageTime();

    public abstract long getDisengageTime();

    public abstract void setFocusViewWidth(float width);

    public abstract void setFocusViewHeight(float height);

    public abstract float getFocusViewWidth();

    public abstract float getFocusViewHeight();

    public abstract void setZoomNum(int num);

    public abstract int getZoomNum();

    public abstract boolean isZoomSupported();

    public abstract void setZoomSupport(boolean supported);

    public abstract void setDefaultZoomValue();

    public abstract boolean isFaceTrackingOn();

    public abstract void setFaceTracking(boolean on);

    public abstract void save();

    public abstract String getcurrentExposure();

    public abstract String getcurrentISO();

    public abstract boolean isHDRSupported();

    public abstract boolean isTorchSupported();

    public abstract void setHDRSupport(boolean supported);

    public abstract void setTorchSupported(boolean supported);

    public abstract boolean isMultishotEnable();

    public abstract void setMultishotEnable(boolean enabled);

    public abstract boolean isInfiniteFocus();

    public abstract boolean isContinuousFocusEnabled();
    
    public abstract void setInScroll(boolean inScroll);
    
    public abstract boolean isInScroll();
    
    public abstract boolean isSDEncryptionEnabled();

    public abstract void loadAutoDetectValues();
    
    /**
     * The base value is the constant string "0"; subclasses may override it.
     */
    public String getReviewTime()
    {
        return "0";
    }
    
    public void setServiceModeResolution(String serviceModeResolution)
    {
        this.serviceModeResolution = serviceModeResolution;
    }
    
    public void setServiceMode(boolean isServiceMode)
    {
        mIsServiceMode = isServiceMode;
    }
    
    /**
     * Writes currentCameraMode only; currentAppMode changes through setCurrentAppMode instead.
     */
    public void setCurrentMode(int mode)
    {
        currentCameraMode = mode;
    }

    /** The settings the screens share; null until the camera has set them up. */
    public static CommonCamSetting getCamSetting()
    {
        return CommonCamSetting.getInstance();
    }

    /**
     * True once CommonCamSetting.getInstance returns a non-null object, so callers can test this
     * before dereferencing getCamSetting.
     */
    public static boolean isCamSettingInit()
    {
        return getCamSetting() != null;
    }
}
