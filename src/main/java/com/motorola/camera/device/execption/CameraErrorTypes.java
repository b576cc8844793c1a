/*
 * Lists the kinds of camera error. Each kind has a fixed label from getName that can differ from
 * the constant's name; for example, CAMERA_OPEN_ERROR gives CAMERA_OPEN.
 */
package com.motorola.camera.device.execption;

public enum CameraErrorTypes {
    CAMERA_OPEN_ERROR("CAMERA_OPEN"),
    CAMERA_DISABLED_ERROR("CAMERA_DISABLED"),
    CAMERA_ERROR_UNKNOWN("UNKNOWN"),
    CAMERA_ERROR_SERVER_DIED("CAMERA_SERVER_DIED"),
    VID_REC_START_ERR("VID_REC_START_ERR");

    private final String mName;

    private CameraErrorTypes(final String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }
}
