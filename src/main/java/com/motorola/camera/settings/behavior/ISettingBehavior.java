package com.motorola.camera.settings.behavior;

import com.motorola.camera.settings.ISetting;

/**
 * A SettingBehavior<T> is responsible for detailing out what actions
 *  are taken when getting/setting values to T
 */
public interface ISettingBehavior<T> {

    public void performRead(ISetting<T> iSetting);
    public void performWrite(ISetting<T> iSetting, T newT);
    /**
     * The implementations shown derive the key from the setting's class name, giving one key per
     * setting class.
     */
    public String getKey(ISetting<T> iSetting);

}
