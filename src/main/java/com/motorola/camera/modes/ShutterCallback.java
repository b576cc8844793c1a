/*
 * Camera shutter callback that, in debug builds, logs the shutter event and closes the
 * SHUTTER_CALLBACK KPI record.
 */
package com.motorola.camera.modes;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;

public class ShutterCallback implements Camera.ShutterCallback {

    private String TAG = "ShutterCallback";

    private AbstractMode mMode;

    public ShutterCallback(AbstractMode mode) {
        this.mMode = mode;
    }

    @Override
    public void onShutter() {
        // Pairs with the startKpiRecord call in StillMode.capture(), measuring the time from
        // capture start to shutter.
        if (Util.DEBUG) {
            CameraApp
                    .getInstance().getCameraKpi()
                    .endKpiRecord(CameraKpi.KPI.SHUTTER_CALLBACK);
        }
        if (Util.DEBUG) {
            Log.d(TAG, "onShutterCallback()");
        }
    }

}
