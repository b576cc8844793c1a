package com.motorola.Camera.CamSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.preference.ListPreference;

import com.motorola.Camera.CameraActivity;
import com.motorola.Camera.PhoneSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingMenuTest {

    @Before
    public void phone() {
        PhoneSetup.setUp();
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
