/*
 * Boolean setting wrapping the auto-exposure lock of Camera.Parameters. Each read records whether
 * the camera supports the lock, then either copies its state or forces false. Writes and the
 * displayable string list depend on that flag, so an unsupported camera offers no options. Nothing
 * is persisted.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Collections;
import java.util.List;

public class AutoExposureLockSetting extends Setting<Boolean> {

    /**
     * Refreshed on every read, so it reflects the last parameters seen; it is false until the
     * first read.
     */
    private boolean mIsSupported;

    public AutoExposureLockSetting(){
        super(AppSettings.SETTING.AUTO_EXPOSURE_LOCK);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int facing) {
                mIsSupported = params.isAutoExposureLockSupported();
                if(mIsSupported){
                    setValuePriv(params.getAutoExposureLock());
                    setSupportedValues(sBooleanArray);
                } else {
                    setValuePriv(false);
                    // Null supported values mark the lock as unavailable on this camera.
                    setSupportedValues(null);
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int facing) {
                // Skipping the call on unsupported cameras means the parameters are never given a
                // lock value they do not handle.
                if(mIsSupported && getValue() != null) {
                    params.setAutoExposureLock(getValue());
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
        // Hides both the true and false entries when the lock is unsupported.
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
