package com.motorola.camera.settings.behavior;

import com.motorola.camera.settings.ISetting;

/**
 * This behavior represents is interacting with the ui
 *
 */
public class UiInteractionBehavior<T> implements ISettingBehavior<T> {

    @Override
    public void performRead(ISetting<T> iSetting) {
        //no background work to be done
    }
    @Override
    public void performWrite(ISetting<T> iSetting, T newT) {
        //no background work to be done
    }

    /**
     * Computed on every call and not cached, so it always matches the setting that is passed in.
     */
    @Override
    public String getKey(ISetting<T> setting) {
        return setting.getClass().getCanonicalName();
    }

}
