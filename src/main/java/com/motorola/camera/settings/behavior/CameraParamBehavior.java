/*
 * Gives a setting hooks for camera parameter setup, reading and writing. Each public final perform
 * method passes the parameters and camera index to a protected hook that subclasses override. The
 * base hooks do nothing.
 */
package com.motorola.camera.settings.behavior;

import android.hardware.Camera;

/**
 * A CameraParamBehavior is responsible for detailing out what actions
 *  are taken when reading/writing camera parameters
 */
public class CameraParamBehavior {
    protected static final String TAG = CameraParamBehavior.class.getSimpleName();

    /**
     * Shared instance whose hooks are the empty base ones, so every perform call on it leaves the
     * parameters untouched.
     */
    public static final CameraParamBehavior VOID_CAMERA_PARAM_BEHAVIOR = new CameraParamBehavior();

    //
    // Methods shared by all CameraParamBehaviors
    //
    public final void performCameraSetup(Camera.Parameters param, int cameraIndex)
            throws IllegalAccessException {
        performInitialSetup(param, cameraIndex);
    }

    public final void performCameraRead(Camera.Parameters param, int cameraIndex)
            throws IllegalAccessException {
        performRead(param, cameraIndex);
    }

    public final void performCameraWrite(Camera.Parameters param, int cameraIndex)
            throws IllegalAccessException {
        performWrite(param, cameraIndex);
    }

    /**
     * Empty by default so a subclass overrides only the hooks it needs.
     */
    protected void performInitialSetup(Camera.Parameters param, int cameraIndex) {};
    protected void performRead(Camera.Parameters param, int cameraIndex) {};
    protected void performWrite(Camera.Parameters param, int cameraIndex) {};
}
