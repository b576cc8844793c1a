/*
 * Registers SettingsProvider under SettingsStore.AUTHORITY and drives it through the app's
 * ContentResolver, as another app would. One test writes the geo-tag setting, then queries it back
 * with an extra unknown column that the provider leaves out. It then opens the camera and loads
 * persisted settings to see both location and its EULA setting turned on. The other test sends a
 * URI with an unknown path and expects null or zero back from query, update and getType.
 */
package com.motorola.camera.provider;

import static com.motorola.camera.settings.SettingsWheelTest.cameraParameters;
import static com.motorola.camera.settings.SettingsWheelTest.openCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Another app reads and changes the camera's settings through the provider's URI.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsProviderTest {
    private ContentResolver mResolver;

    @Before
    public void registerProvider() {
        // Robolectric's resolver reaches only providers set up this way, so this runs before
        // mResolver is used in each test.
        Robolectric.setupContentProvider(SettingsProvider.class, SettingsStore.AUTHORITY);
        mResolver = CameraApp.getInstance().getContentResolver();
    }

    @Test
    public void geoTagWrittenByAnotherAppIsQueriedBackAndSeenByTheCamera() throws Exception {
        ContentValues values = new ContentValues();
        values.put(SettingsStore.GEO_TAG, true);
        assertEquals(1, mResolver.update(SettingsStore.CONTENT_URI, values, null, null));

        Cursor cursor = mResolver.query(SettingsStore.CONTENT_URI,
                new String[] {SettingsStore.GEO_TAG, "unknown"}, null, null, null);
        // Of the two requested columns only GEO_TAG is known, so the cursor has a single column,
        // and the boolean comes back as the string "true".
        assertEquals(1, cursor.getColumnCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("true", cursor.getString(0));

        // The camera sees it when it next opens: its parameters first, then the stored settings.
        final AppSettings settings = CameraApp.getInstance().getSettings();
        openCamera(settings, cameraParameters());
        settings.readPersistedSettings();
        assertTrue(settings.getLocationSetting().getValue());
        // Turning geo tag on from outside is expected to turn on the location EULA setting as
        // well, not only the location setting.
        assertTrue(settings.getLocationEulaSetting().getValue());
    }

    @Test
    public void aBadUriIsRefused() {
        Uri bad = Uri.parse("content://" + SettingsStore.AUTHORITY + "/pictures");
        ContentValues values = new ContentValues();
        values.put(SettingsStore.GEO_TAG, true);

        assertNull(mResolver.query(bad, null, null, null, null));
        assertEquals(0, mResolver.update(bad, values, null, null));
        assertNull(mResolver.getType(bad));
    }
}
