/*
 * Turns a DebugFragType into a DebugFragment built from the matching preference XML resource; any
 * other value returns null.
 */
package com.motorola.camera.fragments;

import com.motorola.camera.R;

public class DebugFragmentFactory {

    public enum DebugFragType {UI, FEATURE};

    public static DebugFragment getDebugFragment(DebugFragType fragType) {

        DebugFragment fragment = null;
        switch (fragType) {
            case UI:
                fragment = DebugFragment.newInstance(R.xml.prefs_ui_settings_config);
                break;
            case FEATURE:
                fragment = DebugFragment.newInstance(R.xml.prefs_feature_settings_config);
                break;
            default:
                break;
        }

        return fragment;
    }
}
