/*
 * Boolean first-time flag whose persistence and default depend on the DTFE_UX_FULL app feature.
 * Without that feature, the flag is persisted and starts true. With it, no persist behavior is set
 * and the flag starts false.
 */
package com.motorola.camera.settings;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

public class FirstTimeDtfeSetting extends Setting<Boolean> {

    public FirstTimeDtfeSetting() {
        super(AppSettings.SETTING.FIRST_TIME_DTFE_USE);
        AppFeatures appFeatures = CameraApp.getInstance().getAppFeatures();
        if (!appFeatures.supports(AppFeatures.Feature.DTFE_UX_FULL)) {
            setPersistBehavior(new PersistBooleanBehavior());
        }
        setSupportedValues(sBooleanArray);
        // Both true and false stay allowed regardless of the feature.
        setAllowedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue() {
        AppFeatures appFeatures = CameraApp.getInstance().getAppFeatures();
        return !(appFeatures.supports(AppFeatures.Feature.DTFE_UX_FULL));
    }
}
