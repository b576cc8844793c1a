/*
 * Preference screen base; each subclass must implement reloadSettings.
 */
package com.motorola.camera.fragments;

import android.preference.PreferenceFragment;

public abstract class SettingsFragment extends PreferenceFragment {

    public abstract void reloadSettings();
}
