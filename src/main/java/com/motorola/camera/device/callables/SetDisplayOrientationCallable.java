/*
 * Works out how far the preview must turn, from the sensor's mounting angle and the display's
 * current rotation. It stores the angle in the shared CameraData as mDisplayOrientation and then
 * applies it to the open camera. The CameraInfo is read in the constructor for the facing set in
 * settings at that time.
 */
package com.motorola.camera.device.callables;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.listeners.CameraListener;

/**
 * Turns the preview of the open camera to match the display.
 */
public class SetDisplayOrientationCallable extends CameraCallable<Void> {

    private static final String TAG = SetDisplayOrientationCallable.class.getSimpleName();

    private final Camera.CameraInfo mCameraInfo;

    public SetDisplayOrientationCallable(CameraListener listener) {
        super(listener);
        CameraApp app = CameraApp.getInstance();
        // Uses the facing chosen when the callable is built, not when it runs.
        mCameraInfo = app.getCameraInfo(app.getSettings().getCameraFacingSetting().getValue());
    }

    @Override
    public CallableReturn<Void> call() {
        Camera camera = getCameraData().mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }
        // Stored first so that other callables sharing CameraData can read the applied angle.
        getCameraData().mDisplayOrientation = getDisplayOrientation(mCameraInfo);
        camera.setDisplayOrientation(getCameraData().mDisplayOrientation);
        return new CallableReturn<Void>((Void) null);
    }

    /**
     * Degrees the preview must turn clockwise to stand upright on the display; a front camera is
     * mirrored, so its turn is counted the other way.
     */
    public static int getDisplayOrientation(Camera.CameraInfo info) {
        WindowManager wm = (WindowManager) CameraApp.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        // Any rotation not listed, including ROTATION_0, counts as 0 degrees.
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Adding 360 keeps the result from going negative, since Java's % keeps the sign. For
            // example, sensor 90 with display 270 gives (90-270+360)%360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
