package com.motorola.camera.device.execption;

/**
 * A camera exception that stores the name of the app holding the camera resource.
 */
public class CameraHardwareException extends Exception {

    private static final long serialVersionUID = 1L;
    /**
     * The constructor always replaces this default, even with a null app name.
     */
    private String mAppHoldingCameraResource = "NOT_FOUND";

    public CameraHardwareException(Throwable cause, String appName) {
        super(cause);
        mAppHoldingCameraResource = appName;
    }

    public String getAppName() {
        return mAppHoldingCameraResource;
    }
}
