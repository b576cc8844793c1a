/*
 * Report screen for the "Current Drain" event group, created through newInstance with a message
 * argument.
 */
package com.motorola.camera.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.motorola.camera.CameraApp;

public class CurrentReportFragment extends ReportFragment {

    private static final String REPORT_GROUP = "Current Drain";

    public static ReportFragment newInstance(String message) {
        ReportFragment fragment = new CurrentReportFragment();

        Bundle args = new Bundle(2);
        args.putString(EXTRA_MESSAGE, message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getGroup() {
        return REPORT_GROUP;
    }

    /**
     * Defaults to true, where ReportFragment defaults to false, so with no saved value the
     * inverted switch starts off.
     */
    @Override
    protected boolean retrieveCheckBoxStatus() {
        final CameraApp cameraApp = CameraApp.getInstance();
        final SharedPreferences pref = cameraApp.getDebugReportPreferences();
        return pref.getBoolean(TAG, true);
    }
}
