/*
 * Contract for reading and writing camera settings, implemented by CamSetting and its subclasses.
 * Lists of supported modes and resolutions travel as single strings, and selections travel as
 * strings or int indices. Focus animation endpoints are CameraActivity.Point3F positions with long
 * times, and save() is the one persistence call in the contract.
 */
package com.motorola.Camera.CamSetting;

import android.content.Context;

import com.motorola.Camera.CameraActivity;

public interface ICamSetting
{
    String getCurrentSingleShotResDimension();    
    void setCurrentSingleShotRes(String newRes);    
    int getCurrentEffect();    
    boolean isAutoFocusSupported();    
    void setInScroll(boolean flag);    
    boolean isInScroll();    
    void enableAutoFocus();    
    String getFocusModes();    
    void setFocusModes(String modes);    
    String getFlashModes();    
    void setFlashModes(String modes);    
    int getCurrentFlash();    
    String getFocusOption();    
    void setCurrentFocusOption(String focus);    
    void setCurrentFlash(int flash);    
    CameraActivity.Point3F getEngageFocus();    
    CameraActivity.Point3F getDisengageFocus();    
    long getEngageTime();    
    long getDisengageTime();    
    void setFocusViewWidth(float width);    
    void setFocusViewHeight(float height);    
    float getFocusViewWidth();    
    float getFocusViewHeight();    
    int getZoomNum();    
    String getIsoValues();    
    void setIsoValues(String isoValues);    
    String getCurrentIsoValue();    
    void setCurrentIsoValue(String newIso);    
    String getNormalModePicResolution();    
    String getPicResolution();    
    String getMinPicResolution();    
    void setMinPicResolution(String min);    
    String getMaxPicResolution();    
    void setMaxPicResolution(String max);    
    String getCurrentSingleShotRes();    
    void setCurrentBurstModeRes(String newRes);    
    String getMaxPanResolutionValue();    
    String getCurrentPanResDimension();    
    void setCurrentPanResDimension(String currPanResDim);    
    String getMaxPanResDimension();    
    void setMaxPanResDimension(String maxPanResDim);    
    String getPanoramaResolutionValue();    
    void setPanoramaResolutionValue(String resValue);    
    String getStitchMode();    
    void setCurrentStitchMode(String mode);    
    String getCurrentExpValue();    
    void setCurrentExpValue(String newExp);    
    /**
     * The min and max exposure-compensation index pairs are declared only here, not in CamSetting,
     * so each concrete subclass must provide them.
     */
    int getMinExpCompensationIndex();    
    void setMinExpCompensationIndex(int minEI);    
    int getMaxExpCompensationIndex();    
    void setMaxExpCompensationIndex(int maxEI);    
    void save();    
    int getSensorMode();    
    void setCurrentVideoRes(String newRes);    
    String getCurrentVideoResDimensions();    
    void setSensorVidResList(String vidRes);    
    String getSensorVidResList();    
    int getCurrentScene();    
    void setServiceModeResolution(String serviceModeResolution);    
    /**
     * Also declared only here, alongside isContinuousFocusEnabled, so subclasses must implement
     * it.
     */
    boolean isContinuousFocusSupported();    
    boolean isContinuousFocusEnabled();    
    /**
     * In CamSetting a context that differs from the stored one reopens the preferences, while the
     * same context only updates the mode.
     */
    void setCurrentAppMode(Context context, int mode);    
    /**
     * In CamSetting this clears the shared context only when the argument is the stored object
     * itself.
     */
    void resetContext(Context context);

}
