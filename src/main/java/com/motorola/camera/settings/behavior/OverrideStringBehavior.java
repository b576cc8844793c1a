/*
 * A read-only String behavior. Reading takes the FeatureConfig value for the given resource id,
 * with the setting's default as fallback, and applies it only when the setting supports it. Writes
 * are ignored.
 */
package com.motorola.camera.settings.behavior;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.settings.ISetting;

/**
 * This behavior handles override and initializing a setting.
 */
public class OverrideStringBehavior extends PersistBehavior<String> {
    private final int mOverrideResId;

    public OverrideStringBehavior(int overrideResId){
        mOverrideResId = overrideResId;
    }

    @Override
    public void performRead(ISetting<String> iSetting) {
        String override = FeatureConfig.getString(mOverrideResId,iSetting.getDefaultValue());
        if(iSetting.getSupportedValues().contains(override)) {
            // Uses setValue here, not the setValueFromPersist that the persisting behaviors call.
            iSetting.setValue(override);
        }
    }

    @Override
    public void performWrite(ISetting<String> iSetting, String newT) {
        //This is a read-only setting
    }
}
