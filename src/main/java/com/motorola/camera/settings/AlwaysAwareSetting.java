/*
 * Integer setting that picks which detector runs: AUTO_VALUE (-2), NONE_VALUE (0), or a Detector
 * type constant. Initial setup builds the choice list from the AlwaysAwareSupported mask, so that
 * mask must already be loaded when this runs. Each value maps to a display string resource.
 * Changes need a parameter update plus a restart, and the default is not written to preferences
 * until some value has been stored.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.detector.Detector;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistIntegerBehavior;

import java.util.ArrayList;
import java.util.List;

public class AlwaysAwareSetting extends Setting<Integer> {

    public static final int NONE_VALUE = 0;
    public static final int AUTO_VALUE = -2;

    public AlwaysAwareSetting(){
        super(AppSettings.SETTING.ALWAYS_AWARE);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters parameters, int facing) {
                AlwaysAwareSupported possible = CameraApp.getInstance().getSettings().getAlwaysAwareSupported();
                List<Integer> supported = new ArrayList<Integer>();
                // Auto and none are offered even when the mask supports no detector.
                supported.add(AUTO_VALUE);
                supported.add(NONE_VALUE);
                // 1: QR/bar code detector, 2: business card detector
                if(possible.isSupported(Detector.TYPE_BARCODE_QR_ZXING)){
                    supported.add(Detector.TYPE_BARCODE_QR_ZXING);
                }
                if(possible.isSupported(Detector.TYPE_BCR_MITAVIK)){
                    supported.add(Detector.TYPE_BCR_MITAVIK);
                }
                // The supported and allowed lists are the same list object.
                setSupportedValues(supported);
                setAllowedValues(supported);
            }
        });

        setPersistBehavior(new PersistIntegerBehavior(){
            @Override
            public void performWrite(ISetting<Integer> setting, Integer value) {
                // The in-memory copy updates even when nothing is written to preferences.
                mPersistedValue = value;
                SharedPreferences prefs = CameraApp.getInstance().getPreferences();
                // A value is written only if a key already exists or the value differs from the
                // default. For example, choosing AUTO_VALUE (-2) with no stored key writes
                // nothing, but once any value is stored, a later switch back to auto overwrites
                // it.
                if(prefs.contains(getKey(setting)) || !value.equals(AlwaysAwareSetting.this.getDefaultValue())) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(getKey(setting), value);
                    // apply() saves asynchronously, so the write does not block the caller.
                    editor.apply();
                }
            }
        });

        addValueToResourceEntry(AUTO_VALUE, R.string.pref_aa_auto);
        addValueToResourceEntry(NONE_VALUE, R.string.pref_aa_none);
        addValueToResourceEntry(Detector.TYPE_BARCODE_QR_ZXING, R.string.pref_aa_qr_bar_zxing);
        addValueToResourceEntry(Detector.TYPE_BCR_MITAVIK, R.string.pref_aa_bcr_mitavik);
    }

    @Override
    public UpdateType getUpdateType() {
        // The returned type asks for both a parameter update and a restart.
        return UpdateType.PARAM_AND_RESTART;
    }

    @Override
    public Integer getDefaultValue() {
        return AUTO_VALUE;
    }
}
