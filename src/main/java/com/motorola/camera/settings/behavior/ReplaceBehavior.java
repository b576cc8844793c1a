package com.motorola.camera.settings.behavior;

import com.motorola.camera.settings.ISetting;

/**
 * This behavior handles replacing the "to be persisted" field, but does
 * not actually do any persisting
 *
 */
public class ReplaceBehavior<T> implements ISettingBehavior<T> {

    @Override
    public void performRead(ISetting<T> iSetting) {
        // no op
    }

    @Override
    public void performWrite(ISetting<T> iSetting, T newT) {
        // no op
    }

    @Override
    public String getKey(ISetting<T> iSetting) {
        // Unlike PersistBehavior, nothing is cached; both produce the setting's canonical class
        // name.
        return iSetting.getClass().getCanonicalName();
    }
}
