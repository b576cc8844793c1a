/*
 * Checks the debug menu's UI settings screen. Each test attaches the UI debug fragment to a fresh
 * activity with commitNow, so its preference screen and list exist as soon as openSettingsScreen
 * returns. The first test checks the number of entries, the types and titles of some of them, and
 * that the stabilization switch is disabled. The second stores a timer value the list does not
 * offer, clicks the timer row, and cancels the dialog that opens. It then checks that the stored
 * value is still 5.
 */
package com.motorola.camera.ui.v3.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.fragments.DebugFragment;
import com.motorola.camera.fragments.DebugFragmentFactory;
import com.motorola.camera.fragments.DebugFragmentFactory.DebugFragType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen of the debug menu opens with its entries, each bound to a camera setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /** The debug menu's settings screen, open in an activity. */
    private static DebugFragment openSettingsScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DebugFragment fragment = DebugFragmentFactory.getDebugFragment(DebugFragType.UI);
        // commitNow attaches the fragment and builds its view synchronously, before the method
        // returns.
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void settingsScreenOpensWithItsEntries() {
        DebugFragment fragment = openSettingsScreen();
        Activity activity = fragment.getActivity();

        PreferenceScreen screen = fragment.getPreferenceScreen();
        // Counts only the screen's direct children: 13 entries.
        assertEquals(13, screen.getPreferenceCount());
        Preference flash = fragment.findPreference("pref_ui_flash");
        assertTrue(flash instanceof SettingListDialogPreference);
        assertEquals(activity.getString(R.string.setting_flash_dialog_title), flash.getTitle().toString());
        assertTrue(fragment.findPreference(activity.getString(R.string.feature_picture_sizes))
                instanceof PreviewSizeDialogPreference);
        // No camera has reported video stabilization, so its switch is disabled.
        SettingSwitchPreference stabilization =
                (SettingSwitchPreference) fragment.findPreference("pref_ui_video_stabilization");
        assertFalse(stabilization.isEnabled());
    }

    @Test
    public void theTimerDialogOpensAndClosesWhileTheTimerValueIsNotOffered() {
        DebugFragment fragment = openSettingsScreen();
        // a timer value that the list does not offer, e.g. one stored by another version
        CameraApp.getInstance().getSettings().getTimerSetting().setValueWithoutBehavior(5);

        ListView list = fragment.getView().findViewById(android.R.id.list);
        Preference timer = fragment.findPreference("pref_ui_timer");
        // Stays -1 unless an adapter item is the timer preference itself; items are compared by
        // identity, not by equality.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == timer) {
                row = i;
            }
        }
        // Clicks with no row view, passing the row as both the position and the id.
        list.performItemClick(null, row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        // Idles the looper so the work posted by the cancel runs before the stored value is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, (int) CameraApp.getInstance().getSettings().getTimerSetting().getValue());
    }
}
