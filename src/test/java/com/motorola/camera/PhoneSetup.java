package com.motorola.Camera;

import android.hardware.Camera;
import android.os.Environment;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The phone the tests run on: mounted storage with room, a back camera and the recording
 * profiles for the sizes it offers. The settings are read once per process, so every test that
 * starts the camera sets up the same phone.
 */
public final class PhoneSetup {
    private PhoneSetup() {
    }

    public static void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowSystemProperties.override("ro.media.camcorder.qvga", "3gp,h264,15,128000,amrnb,12200,8000,1");
        ShadowSystemProperties.override("ro.media.camcorder.vga", "mp4,h264,30,3000000,aac,96000,44100,2");
    }
}
