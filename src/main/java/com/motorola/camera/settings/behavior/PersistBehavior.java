package com.motorola.camera.settings.behavior;

import com.motorola.camera.settings.ISetting;

/**
 * A PersistBehavior<T> is responsible for detailing out what actions
 *  are taken when getting/setting values to T
 */
public abstract class PersistBehavior<T> implements ISettingBehavior<T> {

    private String mKey;
    protected T mPersistedValue;

    @Override
    public String getKey(ISetting<T> iSetting) {
        // Computed from the first setting passed in and then cached; one instance shared across
        // setting classes keeps returning the first class's key.
        if (mKey == null) {
            mKey = iSetting.getClass().getCanonicalName();
        }
        return mKey;
    }

    public T getPersistedValue() {
        return mPersistedValue;
    }
}
