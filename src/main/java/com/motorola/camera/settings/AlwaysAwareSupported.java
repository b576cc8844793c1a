/*
 * Holds a bitmask of the detectors the device can run, stored under a preference key suffixed with
 * the current camera facing. On initial setup it first reads the stored mask, and only while that
 * is NOT_LOADED does it probe the camera parameters, the CPU core count, the API level and a JSON
 * config flag. The probe result then becomes its value. isSupported tests bits of this mask, and
 * AlwaysAwareSetting builds its choices from it.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.detector.Detector;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistIntegerBehavior;

import java.util.List;

public class AlwaysAwareSupported extends Setting<Integer> {

    private static final String PERIOD = ".";
    /**
     * As a bit pattern, -2 has every bit set except the lowest, so before probing isSupported
     * returns true for 2 but false for 1.
     */
    public static final int NOT_LOADED = -2;
    private static final int MIN_CORES_FOR_QR = 4;
    /**
     * 12,000,000 pixels, e.g. a 4000x3000 picture size.
     */
    private static final int MIN_SENSOR_RESOLUTION_FOR_QR = 12000000;

    public AlwaysAwareSupported(){
        super(AppSettings.SETTING.ALWAYS_AWARE_SUPPORTED);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters parameters, int facing) {
                // Loads the stored mask for the current facing first, so a mask already saved for
                // this facing skips the probe.
                AlwaysAwareSupported.this.getPersistBehavior().performRead(AlwaysAwareSupported.this);

                if(AlwaysAwareSupported.this.getValue() == NOT_LOADED) {
                    // A probe result of 0 is a real value, distinct from NOT_LOADED.
                    AlwaysAwareSupported.this.setValue(getDetectorList(parameters));
                }
            }
        });

        setPersistBehavior(new PersistIntegerBehavior(){
            @Override
            public String getKey(ISetting<Integer> setting) {
                // Facing is read at call time, so the key follows the current camera, e.g. the
                // base key followed by ".1" for facing 1.
                int facing = CameraApp.getInstance()
                        .getSettings().getCameraFacingSetting().getValue();
                return super.getKey(setting) + PERIOD + facing;
            }

            @Override
            public void performRead(ISetting<Integer> setting) {
                SharedPreferences prefs = CameraApp.getInstance().getPreferences();
                // A missing key yields NOT_LOADED, which triggers the probe; the stored value is
                // applied with no supported-value check.
                int defaultValue = setting.getDefaultValue();
                mPersistedValue = prefs.getInt(getKey(setting), defaultValue);
                setting.setValueFromPersist(mPersistedValue);
            }
        });
    }

    @Override
    public Integer getDefaultValue() {
        return NOT_LOADED;
    }

    /**
     * True only if every bit of detector is set. For example, mask 3 supports 1 and 2, and mask 2
     * supports 2 but not 1.
     */
    public boolean isSupported(int detector) {
        return (getValue() & detector) == detector;
    }

    // Returns a bit mask of detectors: 1 = QR/bar code, 2 = business card
    private int getDetectorList(Camera.Parameters params) {
        // Builds the mask from hardware and config checks for the current facing; 1 is QR/bar code
        // and 2 is business card.
        final CameraApp app = CameraApp.getInstance();
        final List<String> focusModes = params.getSupportedFocusModes();

        final PreviewSize maxSensorResolution = getMaxResolution(params.getSupportedPictureSizes());
        int facing = app.getSettings().getCameraFacingSetting().getValue();
        int cores = Runtime.getRuntime().availableProcessors();
        boolean canFocus = true;

        // A camera counts as unable to focus only when fixed focus is its sole focus mode.
        if(focusModes.size() == 1 && focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            canFocus = false;
        }

        int detector = 0;
        // QR/bar code needs a back camera, API 22 or newer, at least 4 cores, a largest picture
        // size of at least 12 MP, and focus. For example, a 4-core back camera whose largest size
        // is 4160x3120 (about 13 MP) qualifies if it can focus.
        if(facing == Camera.CameraInfo.CAMERA_FACING_BACK &&
           Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 &&
           cores >= MIN_CORES_FOR_QR &&
           maxSensorResolution.getSize() >= MIN_SENSOR_RESOLUTION_FOR_QR) {
            if(canFocus) {
                detector |= Detector.TYPE_BARCODE_QR_ZXING;
            }
        }

        if(Util.DEBUG){
            Log.d(TAG, "facing: " + facing +
                    ", api: " + Build.VERSION.SDK_INT +
                    ", cores: " + cores +
                    ", max sensor resolution: " + maxSensorResolution.toString() +
                    ", canFocus: " + canFocus);
        }

        // Business card detection depends only on facing and the JSON config flag, not on
        // hardware.
        if(facing == Camera.CameraInfo.CAMERA_FACING_BACK && JsonConfig.supportsAlwaysAwareBcr()) {
            detector |= Detector.TYPE_BCR_MITAVIK;
        }
        return detector;
    }

    /**
     * Returns the largest picture size by pixel count; a null list yields a default-constructed
     * PreviewSize.
     */
    private static PreviewSize getMaxResolution(List<Camera.Size> sizes){
        if(sizes == null) {
            return new PreviewSize();
        }

        PreviewSize maxSize = new PreviewSize(sizes.get(0));

        for(Camera.Size size : sizes){
            // The test is strictly greater, so ties keep the earlier size.
            if(size.width * size.height > maxSize.getSize()) {
                maxSize = new PreviewSize(size.width, size.height);
            }
        }

        return maxSize;
    }
}
