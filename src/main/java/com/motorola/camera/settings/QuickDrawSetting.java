/*
 * Chooses one of two backends for the QUICK_DRAW boolean when the object is built. If the Android
 * gesture is available, the value is loaded from QuickDraw at initial camera setup, and UI writes
 * go back through QuickDraw.setAndroidGesture. Otherwise the value is persisted as a boolean. A
 * change then notifies observers of SettingsStore.CONTENT_URI and starts the QuickDraw service.
 * Allowed values, icons and the true default are the same on both paths.
 */
package com.motorola.camera.settings;

import android.content.Intent;
import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.QuickDraw;
import com.motorola.camera.provider.SettingsStore;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;
import com.motorola.camera.settings.behavior.UiInteractionBehavior;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

public class QuickDrawSetting extends Setting<Boolean> {

    public QuickDrawSetting() {
        super(AppSettings.SETTING.QUICK_DRAW);
        // The branch is decided once here; the availability check is not repeated for later reads
        // or writes.
        if (QuickDraw.isAndroidGestureAvailable(CameraApp.getInstance()
                .getApplicationContext())) {
            setSupportedValues(sBooleanArray);
            setCameraBehavior(new CameraParamBehavior() {

                @Override
                protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                    setValuePriv(QuickDraw.isAndroidGestureEnabled(CameraApp.getInstance()
                            .getApplicationContext()));
                }

            });
            setUiInteractionBehavior(new UiInteractionBehavior<Boolean>() {

                @Override
                public void performWrite(ISetting<Boolean> setting, Boolean value) {
                    // This passes getValue() rather than the value argument, so the setting must
                    // already hold the new value when this runs.
                    QuickDraw.setAndroidGesture(CameraApp.getInstance().getApplicationContext(),
                            getValue());
                }
            });
        } else {
            // Without the TYPE_CAMERA_ACTIVATE gesture the supported list is set to null instead
            // of the boolean list.
            setSupportedValues(QuickDraw.isMotGestureAvailable("TYPE_CAMERA_ACTIVATE")
                    ? sBooleanArray : null);
            setPersistBehavior(new PersistBooleanBehavior() {
                @Override
                public void performWrite(ISetting<Boolean> setting, Boolean v) {
                    CameraApp cameraApp = CameraApp.getInstance();
                    // The notification is sent before the base write, and only when v differs from
                    // the value this behavior last persisted.
                    if (mPersistedValue != v) {
                        cameraApp.getContentResolver().notifyChange(SettingsStore.CONTENT_URI, null);
                    }

                    // call the base implementation
                    super.performWrite(setting, v);

                    // start the QuickDraw service so that it picks up the new setting
                    cameraApp.startService(new Intent(cameraApp.getApplicationContext(),
                            QuickDraw.class));
                }
            });
        }
        setAllowedValues(sBooleanArray);

        // Both values map to the same sprite, so the icon does not change when the setting
        // toggles.
        addValueToIconEntry(true, Sprites.IC_QUICKDRAW);
        addValueToIconEntry(false, Sprites.IC_QUICKDRAW);
        setDefaultIcon(Sprites.IC_QUICKDRAW);
    }

    @Override
    public Boolean getDefaultValue() {
        return true;
    }
}
