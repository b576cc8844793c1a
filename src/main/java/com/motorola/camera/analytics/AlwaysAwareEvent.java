/*
 * Turns an AlwaysAwareData object into the published check-in bundle for an object-detection
 * event, reported as event version 1.1. Each field of the data object is copied under its own
 * short key, and the raw bundle is left untouched.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.Util;

/**
 *Method to log event related to Object Detection.
 */
public class AlwaysAwareEvent extends LogEvent {

    private static final String EVENT_VERSION = "1.1";
    public static final String SCNTME = "SCNTME";
    public static final String TYPE = "TYPE";
    public static final String ACTION = "ACTION";
    public static final String SCNRST = "SCNRST";
    public static final String FLDS = "FLDS";
    public static final String FOCTME = "FOCTME";
    public static final String FRNTCAM = "FRNTCAM";
    public static final String EVTTME = "evttme";

    @Override
    AnalyticsService.EventType getEventType() {
        return AnalyticsService.EventType.OBJECT_DETECTION;
    }

    @Override
    String getEventVersion() {
        return EVENT_VERSION;
    }

    @Override
    void addData(Bundle rawBundle, Bundle checkInBundle, Object data) {
        // The cast throws ClassCastException if data is anything other than an AlwaysAwareData.
        AlwaysAwareData alwaysAwareData = (AlwaysAwareData)data;
        checkInBundle.putLong(SCNTME, alwaysAwareData.mScanTime);
        // The type packs the source code above the content code, e.g. QR_CODE (14) with URI (4)
        // gives 14 * 256 + 4 = 3588.
        checkInBundle.putInt(TYPE, alwaysAwareData.getType());
        checkInBundle.putInt(ACTION,alwaysAwareData.mAction);
        checkInBundle.putInt(SCNRST, alwaysAwareData.mScanSuccess);
        checkInBundle.putLong(FLDS, alwaysAwareData.mTotFields);
        checkInBundle.putLong(FOCTME, alwaysAwareData.mFocScanTime);
        checkInBundle.putBoolean(FRNTCAM, alwaysAwareData.mFrntCam);
        checkInBundle.putLong(EVTTME, alwaysAwareData.mDetectionTime);

        if (Util.DEBUG) {
            Log.d(TAG, "Always Aware Event checkin: " + checkInBundle.toString());
        }
    }
}
