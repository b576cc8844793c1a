/*
 * String form of the in-memory behavior. performWrite only stores the string in this object, and
 * performRead passes it back through setValueFromPersist when it is a supported value.
 */
package com.motorola.camera.settings.behavior;

import com.motorola.camera.settings.ISetting;

public class ShallowPersistStringBehavior extends PersistBehavior<String> {
    @Override
    public void performRead(ISetting<String> iSetting) {
        if (iSetting.getSupportedValues().contains(mPersistedValue)) {
            iSetting.setValueFromPersist(mPersistedValue);
        }
    }

    @Override
    public void performWrite(ISetting<String> iSetting, String newT) {
        mPersistedValue = newT;
    }
}
