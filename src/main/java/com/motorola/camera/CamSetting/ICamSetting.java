package com.motorola.Camera.CamSetting;

import android.content.Context;

import com.motorola.Camera.CameraActivity;

/**
 * Settings contract for CamSetting implementations. Many values, including modes and resolutions,
 * are passed as strings.
 */
public interface ICamSetting
{
    String getCurrentSingleShotResDimension();    
    void setCurrentSingleShotRes(String s);    
    int getCurrentEffect();    
    boolean isAutoFocusSupported();    
    void setInScroll(boolean flag);    
    boolean isInScroll();    
    void enableAutoFocus();    
    String getFocusModes();    
    void setFocusModes(String s);    
    String getFlashModes();    
    void setFlashModes(String s);    
    int getCurrentFlash();    
    String getFocusOption();    
    void setCurrentFocusOption(String s);    
    void setCurrentFlash(int i);    
    CameraActivity.Point3F getEngageFocus();    
    CameraActivity.Point3F getDisengageFocus();    
    long getEngageTime();    
    long getDisengageTime();    
    void setFocusViewWidth(float f);    
    void setFocusViewHeight(float f);    
    float getFocusViewWidth();    
    float getFocusViewHeight();    
    int getZoomNum();    
    String getIsoValues();    
    void setIsoValues(String s);    
    String getCurrentIsoValue();    
    void setCurrentIsoValue(String s);    
    String getNormalModePicResolution();    
    String getPicResolution();    
    String getMinPicResolution();    
    void setMinPicResolution(String s);    
    String getMaxPicResolution();    
    void setMaxPicResolution(String s);    
    String getCurrentSingleShotRes();    
    void setCurrentBurstModeRes(String s);    
    String getMaxPanResolutionValue();    
    String getCurrentPanResDimension();    
    void setCurrentPanResDimension(String s);    
    String getMaxPanResDimension();    
    void setMaxPanResDimension(String s);    
    String getPanoramaResolutionValue();    
    void setPanoramaResolutionValue(String s);    
    String getStitchMode();    
    void setCurrentStitchMode(String s);    
    String getCurrentExpValue();    
    void setCurrentExpValue(String s);    
    /**
     * The exposure compensation index bounds and isContinuousFocusSupported are not declared in
     * CamSetting, so each concrete subclass supplies them.
     */
    int getMinExpCompensationIndex();    
    void setMinExpCompensationIndex(int i);    
    int getMaxExpCompensationIndex();    
    void setMaxExpCompensationIndex(int i);    
    void save();    
    int getSensorMode();    
    void setCurrentVideoRes(String s);    
    String getCurrentVideoResDimensions();    
    void setSensorVidResList(String s);    
    String getSensorVidResList();    
    int getCurrentScene();    
    void setServiceModeResolution(String s);    
    boolean isContinuousFocusSupported();    
    boolean isContinuousFocusEnabled();    
    /**
     * In CamSetting, setCurrentAppMode installs a context. resetContext clears it only when handed
     * that same context object.
     */
    void setCurrentAppMode(Context context, int i);    
    void resetContext(Context context);

}
