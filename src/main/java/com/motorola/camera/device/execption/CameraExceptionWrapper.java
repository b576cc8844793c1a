/*
 * Bundles the details of one camera failure: the exception, the States value it occurred in, the
 * app named as holding the camera, and a HAL error code. The only constructor sets all four
 * fields, so the field defaults are always replaced, and nothing changes them afterwards.
 */
package com.motorola.camera.device.execption;

import com.motorola.camera.fsm.States;

public class CameraExceptionWrapper {

    private int mHalErrorCode = 1; // default is 1
    private Exception mException;
    private States mState;
    private String mAppHoldingCameraResource = "NOT_FOUND";

    public CameraExceptionWrapper(States s, Exception e, String appName, int halErrorCode) {
        mException = e;
        mState = s;
        mAppHoldingCameraResource = appName;
        mHalErrorCode = halErrorCode;
    }

    public Exception getException() {
        return mException;
    }

    public States getState() {
        return mState;
    }

    public String getAppWithCameraLock() {
        return mAppHoldingCameraResource;
    }

    public int getHalErrorCode() {
        return mHalErrorCode;
    }
}
