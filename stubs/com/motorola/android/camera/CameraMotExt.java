// Stand-in for the phone framework's camera extension (com.motorola.android.camera.CameraMotExt),
// which the app reaches by reflection: it wraps an android.hardware.Camera, keeps the
// environment-detection callback, sets the shutter sound and tracks long-shot mode. No sensor
// feeds environment events here, so the callback is only held.
package com.motorola.android.camera;

import android.hardware.Camera;

public class CameraMotExt {

    public interface EnvDetectCallback {
        void onEnvDetectEvent(Integer event, Integer eventData, Camera camera);
    }

    private final Camera mCamera;
    private EnvDetectCallback mEnvDetectCallback;
    private boolean mLongShot;

    public CameraMotExt(Camera camera) {
        mCamera = camera;
    }

    public void setEnvDetectCallback(EnvDetectCallback callback) {
        mEnvDetectCallback = callback;
    }

    public void enableShutterSound(int mode) {
        mCamera.enableShutterSound(mode != 0);
    }

    public void startLongshot() {
        mLongShot = true;
    }

    public void stopLongshot() {
        mLongShot = false;
    }
}
