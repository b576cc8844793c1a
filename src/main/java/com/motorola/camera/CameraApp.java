package com.motorola.camera;

import android.app.Application;

/**
 * The Camera application.
 *
 */
public class CameraApp extends Application {
    /**
     * Set in onCreate; null until the Application has been created.
     */
    private static CameraApp sInstance;
    private CameraKpi mCameraKpi;

    @Override
    public void onCreate() {
        super.onCreate();
        CameraApp.setInstance(this);
    }

    public static CameraApp getInstance() {
        return sInstance;
    }

    private static void setInstance(CameraApp instance) {
        sInstance = instance;
    }

    public CameraKpi getCameraKpi() {
        // Created on first use and reused afterwards.
        if (mCameraKpi == null)
            mCameraKpi = new CameraKpi();
        return mCameraKpi;
    }
}
