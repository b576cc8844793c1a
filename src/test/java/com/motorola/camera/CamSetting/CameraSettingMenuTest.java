/*
 * Robolectric tests of the camera settings screen. Each test starts CameraActivity on the phone
 * prepared before it, then opens CameraSettingMenu and works one list preference. One test follows
 * an ISO choice from the preference listener to the camera device's parameters after resume. The
 * other opens the picture-resolution dialog with no stored value and checks its rows.
 */
package com.motorola.Camera.CamSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.preference.ListPreference;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.motorola.Camera.CameraActivity;
import com.motorola.Camera.PhoneSetup;
import com.motorola.Camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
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
        // The camera is paused while ISO changes, so the check after resume sees the value applied
        // when the camera comes back.
        camera.pause();

        CameraSettingMenu menu = Robolectric.buildActivity(CameraSettingMenu.class).setup().get();
        ListPreference iso = (ListPreference) menu.findPreference(CameraSettingMenu.ISO_KEY);
        // The listener must return true to accept the value. The summary shows the entry text "ISO
        // 400", not the stored value "ISO400".
        assertTrue(iso.getOnPreferenceChangeListener().onPreferenceChange(iso, "ISO400"));
        assertEquals("ISO 400", iso.getSummary());

        camera.resume();
        ShadowLooper.idleMainLooper();
        Camera device = ReflectionHelpers.getField(camera.get(), "mCameraDevice");
        assertEquals("ISO400", device.getParameters().get("mot-picture-iso"));
    }

    @Test
    public void resolutionListWithNoStoredValueShowsItsEntriesUnchecked() {
        Robolectric.buildActivity(CameraActivity.class).setup();
        ShadowLooper.idleMainLooper();

        CameraSettingMenu menu = Robolectric.buildActivity(CameraSettingMenu.class).setup().get();
        ListPreference res = (ListPreference) menu.findPreference(CameraSettingMenu.PICTURE_RESOL_KEY);
        // findIndexOfValue gives -1 when no entry matches the stored value, so no resolution is
        // selected at the start.
        assertEquals(-1, res.findIndexOfValue(res.getValue()));
        // the user taps the first row of the screen, the picture resolution
        Shadows.shadowOf(menu.getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();

        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // The dialog's ListView has no child rows until it is measured and laid out. The 480x800
        // area must fit every row, or getChildCount falls short of the entry count.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        CharSequence[] entries = res.getEntries();
        assertEquals(entries.length, list.getChildCount());
        for (int i = 0; i < entries.length; i++) {
            CheckedTextView row = (CheckedTextView) list.getChildAt(i).findViewById(R.id.entry_text);
            assertEquals(entries[i].toString(), row.getText().toString());
            assertFalse(row.isChecked());
        }
    }
}
