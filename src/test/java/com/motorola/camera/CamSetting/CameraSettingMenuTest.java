package com.motorola.Camera.CamSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.os.Environment;
import android.preference.ListPreference;

import com.motorola.Camera.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingMenuTest {

    @Before
    public void backCameraAndStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // the device's recording profiles for the sizes the camera offers
        ShadowSystemProperties.override("ro.media.camcorder.qvga", "3gp,h264,15,128000,amrnb,12200,8000,1");
        ShadowSystemProperties.override("ro.media.camcorder.vga", "mp4,h264,30,3000000,aac,96000,44100,2");
    }

    @Test
    public void isoChosenInTheMenuReachesTheCamera() {
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        ShadowLooper.idleMainLooper();
        camera.pause();

        CameraSettingMenu menu = Robolectric.buildActivity(CameraSettingMenu.class).setup().get();
        ListPreference iso = (ListPreference) menu.findPreference(CameraSettingMenu.ISO_KEY);
        assertTrue(iso.getOnPreferenceChangeListener().onPreferenceChange(iso, "ISO400"));
        assertEquals("ISO 400", iso.getSummary());

        camera.resume();
        ShadowLooper.idleMainLooper();
        Camera device = ReflectionHelpers.getField(camera.get(), "mCameraDevice");
        assertEquals("ISO400", device.getParameters().get("mot-picture-iso"));
    }
}
