/*
 * Turns the session counters in dataFromAnalytics into a versioned TIMED_OUT check-in record.
 * addData copies each counter under the same key, and UserExitAppEvent reuses that copy.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;

public class TimedOutEvent extends LogEvent {
    private static final String EVENT_VERSION = "1.8";

    /**
     * Keys shared by the session bundle and the check-in record; code that counts these events
     * must write under the same names.
     */
    static final String BTNPRESS = "BTNPRESS";
    static final String NUMBEROFSETTINGSLAUNCH = "SETTINGSLAUNCH";
    static final String SCROLLTOZOOM = "SCROLLZOOM";
    static final String PINCHTOZOOM = "PINCHZOOM";
    static final String NUMPICSCAPTUREDINSESSION = "NUMPIC";
    static final String NUMVIDSCAPTUREDINSESSION = "NUMVID";
    static final String HELPACCESSED = "HELPACCESSED";



    @Override
    AnalyticsService.EventType getEventType() {
        return AnalyticsService.EventType.TIMED_OUT;
    }

    @Override
    String getEventVersion() {
        return EVENT_VERSION;
    }

    @Override
    void addData(Bundle dataFromAnalytics, Bundle dataForCheckIn, Object payload) {
        dataForCheckIn.putLong("BTNPRESS", dataFromAnalytics.getLong("BTNPRESS", 0));
        // Bundle.getInt without a default returns 0 for a missing key, so counters that never
        // fired are reported as 0.
        dataForCheckIn.putInt("SETTINGSLAUNCH",dataFromAnalytics.getInt("SETTINGSLAUNCH"));
        dataForCheckIn.putInt("SCROLLZOOM",dataFromAnalytics.getInt("SCROLLZOOM"));
        dataForCheckIn.putInt("PINCHZOOM",dataFromAnalytics.getInt("PINCHZOOM"));
        dataForCheckIn.putInt("NUMPIC",dataFromAnalytics.getInt("NUMPIC"));
        dataForCheckIn.putInt("NUMVID",dataFromAnalytics.getInt("NUMVID"));
        dataForCheckIn.putInt("HELPACCESSED",dataFromAnalytics.getInt("HELPACCESSED"));
        // LNCH has no default, so a missing value is stored as null.
        dataForCheckIn.putString("LNCH", dataFromAnalytics.getString("LNCH"));
    }
}
