package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistBehavior;
import com.motorola.camera.settings.behavior.ReplaceBehavior;
import com.motorola.camera.settings.behavior.UiInteractionBehavior;

import java.util.List;

/**
 * Common contract for a camera app setting with a value of type T. The setValue variants differ
 * only in which behaviors they run.
 */
public interface ISetting<T> {
    /**
     * Returned by getUpdateType. It tells the caller what a change to the setting requires, from
     * nothing up to a camera restart.
     */
    public static enum UpdateType {
        /**
         * when setting has no effect
         */
        NONE,
        /**
         * Setting, but no camera restart
         */
        PARAM,
        /**
         * Setting and camera restart
         */
        PARAM_AND_RESTART,
        /**
         * setting ROI, and no camera restart
         */
        PARAM_AND_ROI,
        /**
         * updating camera parameters, moving ROI, and closing settings overlay
         */
        PARAM_ROI_AND_CLOSE
    }

    AppSettings.SETTING getKey();

    T getValue();

    T getDefaultValue();

    /**
     * Sets the setting from a persisted value.
     *
     * @param value - preference value
     */
    void setValueFromPersist(T value);

    /**
     * Attempts to set the setting based on UI input.
     *
     * @param value - new value
     */
    void setValueFromUI(T value);

    /**
     * Use with care.  This will set the value without running any of the setting behaviors.
     * Never call this from a UI level to set a user selected value.
     *
     * @param value - new value
     */
    void setValueWithoutBehavior(T value);

    /**
     * Set the value based on results from other actions with no side effects.
     *
     * @param value - new value
     */
    void setValue(T value);

    List<Integer> getAllowedSupportedStrings();

    List<Integer> getAllowedSupportedToastStrings();

    List<String> getAllowedSupportedSummaryStrings();

    List<Integer> getAllowedSupportedIcons();

    int getAllowedSupportedPos(List<Integer> allowedPosList);

    List<T> getAllowedSupportedValues();

    /**
     * Allowed values depend on app state, such as video service mode. Supported values come from
     * what the camera reports.
     */
    List<T> getAllowedValues();

    /**
     * May be null. HdrSetting stores null when the camera has no HDR method.
     */
    List<T> getSupportedValues();

    float getStepValue();

    T getMinValue();

    T getMaxValue();

    String getCheckValue();

    CameraParamBehavior getCameraBehavior();

    PersistBehavior<T> getPersistBehavior();

    ReplaceBehavior<T> getReplaceBehavior();

    UiInteractionBehavior getUiInteractionBehavior();

    UpdateType getUpdateType();

    /**
     * Listeners are told through onChange with the setting that changed.
     */
    void registerChangeListener(ISettingChangeListener<T> listener);

    void unregisterChangeListener(ISettingChangeListener<T> listener);

    Integer getDefaultIcon();

    public void setDefaultIcon(int defaultIcon);

    /**
     * @return true if this setting maps to a camera setting
     */
    boolean isCameraParameter();

    /**
     * @return whether the underlying setting is supported by any camera
     */
    boolean isSupportedByEitherCamera();

    /**
     * Retrieves SettingName
     */
    public int getSettingName();

    /**
     * Gets setting dialog title if this is a dialog setting
     */
    public int getSettingDialogTitle();
}
