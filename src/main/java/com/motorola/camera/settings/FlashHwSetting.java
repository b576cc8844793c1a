/*
 * Mirrors the camera's flash mode. Each read takes the current mode and the supported modes,
 * normalizes the supported list and caches it per camera id in a static map. Each write sends a
 * non-null mode back. The allowed values are the shared auto/on/off set. The cache lets
 * isSupportedByEitherCamera report whether any camera read so far offers more than one flash mode.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;
import android.util.SparseArray;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlashHwSetting extends Setting<String> {

    public static final String PARAM_TORCH = "torch";
    public static final List<String> sTorchAutoOnOff;
    /**
     * Keyed by camera id and static, so it outlives any one instance and gathers entries from
     * every camera read.
     */
    protected static final SparseArray<List<String>> mCachedSupportedValues;
    static {
        List<String> torchAutoOnOff = new ArrayList<String>();
        torchAutoOnOff.add(PARAM_TORCH);
        torchAutoOnOff.add(Camera.Parameters.FLASH_MODE_AUTO);
        torchAutoOnOff.add(Camera.Parameters.FLASH_MODE_ON);
        torchAutoOnOff.add(Camera.Parameters.FLASH_MODE_OFF);

        sTorchAutoOnOff = Collections.unmodifiableList(torchAutoOnOff);
        mCachedSupportedValues = new SparseArray<List<String>>(2);
    }

    public FlashHwSetting() {
        super(AppSettings.SETTING.FLASH_HW);
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValuePriv(params.getFlashMode());
                readSupportedValues(params.getSupportedFlashModes(), cameraId);
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (getValue() != null) {
                    params.setFlashMode(getValue());
                }
            }
        });
        setAllowedValues(sAutoOnOffArray);
    }

    @Override
    public String getDefaultValue() {
        return CameraApp.getInstance().getResources().getString(R.string.pref_camera_flash_default);
    }

    @Override
    public boolean isSupportedByEitherCamera() {
        boolean rv = false;
        for (int i = 0; i < mCachedSupportedValues.size(); i++) {
            List<String> vals = mCachedSupportedValues.valueAt(i);
            // More than one mode is required, since a single mode offers no choice. A null list
            // counts as unsupported.
            rv |= (vals != null && vals.size() > 1);
        }
        return rv;
    }

    private void readSupportedValues(List<String> supportedValues, int cameraId) {
        if (supportedValues != null) {
            // A list holding all of sTorchAutoOnOff, or all of sAutoOffArray, is replaced by the
            // fixed order torch, auto, on, off. Any other list is sorted in place with
            // sOnOffAutoComparator.
            if (supportedValues.containsAll(sTorchAutoOnOff)
                    || supportedValues.containsAll(sAutoOffArray)) {
                supportedValues = sTorchAutoOnOff;
            }
            else {
                Collections.sort(supportedValues, sOnOffAutoComparator);
            }
        }
        // A null list from the camera is passed on and cached as null.
        setSupportedValues(supportedValues);
        // SparseArray.append falls back to put when the key is not above all existing keys, so
        // re-reading the same camera replaces its entry.
        mCachedSupportedValues.append(cameraId, getSupportedValues());
    }
}
