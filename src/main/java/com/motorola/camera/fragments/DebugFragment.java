package com.motorola.camera.fragments;

import android.os.Bundle;

import com.motorola.camera.CameraApp;

/**
 * Debug menu page that shows the preferences of one preference XML.
 */
public class DebugFragment extends SettingsFragment {
    private static final String ARG_PREFERENCES = "preferences";

    public static DebugFragment newInstance(int preferencesResId) {
        DebugFragment fragment = new DebugFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PREFERENCES, preferencesResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature and UI switches live in the file FeatureConfig reads.
        getPreferenceManager().setSharedPreferencesName(CameraApp.getInstance().getConfigPreferencesName());
        addPreferencesFromResource(getArguments().getInt(ARG_PREFERENCES));
    }

    @Override
    public void reloadSettings() {
        // Not created yet: onCreate reads the preferences.
        if (getPreferenceManager() == null) {
            return;
        }
        // Rebuild the screen so every preference reads its stored value again.
        setPreferenceScreen(null);
        addPreferencesFromResource(getArguments().getInt(ARG_PREFERENCES));
    }
}
