/*
 * Boolean setting wrapping the auto-white-balance lock of Camera.Parameters. Each read sets
 * mIsSupported from the camera and then copies the lock state or forces false. Both the write path
 * and the list of displayable strings check that flag, so an unsupported camera shows an empty
 * list. No persist behavior is attached.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Collections;
import java.util.List;

public class AutoWhiteBalanceLockSetting extends Setting<Boolean> {

    /**
     * Updated on every read and false until the first one, so it always tracks the most recently
     * read parameters.
     */
    private boolean mIsSupported;

    public AutoWhiteBalanceLockSetting(){
        super(AppSettings.SETTING.AUTO_WHITE_BALANCE_LOCK);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int facing) {
                mIsSupported = params.isAutoWhiteBalanceLockSupported();
                if(mIsSupported){
                    setValuePriv(params.getAutoWhiteBalanceLock());
                    setSupportedValues(sBooleanArray);
                } else {
                    setValuePriv(false);
                    // Clearing supported values tells the rest of the settings code that there is
                    // nothing to choose.
                    setSupportedValues(null);
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int facing) {
                // A write happens only when the camera reported support and a value exists.
                if(mIsSupported && (getValue() != null)) {
                    params.setAutoWhiteBalanceLock(getValue());
                }
            }
        });

        setAllowedValues(sBooleanArray);
        addValueToResourceEntry(true, R.string.setting_true);
        addValueToResourceEntry(false, R.string.setting_false);
    }

    @Override
    public Boolean getDefaultValue() {
        return false;
    }

    @Override
    public List<Integer> getAllowedSupportedStrings() {
        // With no support, returns an empty list instead of the true and false resource strings.
        if(mIsSupported) {
            return super.getAllowedSupportedStrings();
        } else {
            return Collections.emptyList();
        }
    }

    public boolean isSupported() {
        return mIsSupported;
    }
}
