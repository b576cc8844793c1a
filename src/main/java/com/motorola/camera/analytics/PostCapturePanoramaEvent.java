/*
 * Copies a panorama capture's failure flag, cancel flag and save time from the capture record's
 * metadata into the check-in bundle. A missing flag gives false and a missing save time gives 0.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;

import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;

/**
 * The capture record must be non-null, because its metadata bundle is read directly.
 */
public class PostCapturePanoramaEvent extends PostCaptureEvent {
    @Override
    protected void postProcessData(Bundle dataFromAnalytics,
            Bundle dataForCheckIn, CapturedMediaData capturedMediaData) {
        CaptureRecord captureRecord = capturedMediaData.getCaptureRecord();
        dataForCheckIn.putBoolean("PANFAIL", captureRecord.mMetaData.
            getBoolean("PANO_FAILURE", false));
        dataForCheckIn.putBoolean("PANCANCEL", captureRecord.mMetaData.
            getBoolean("PANO_CANCELED", false));
        dataForCheckIn.putLong("PANSAVETIME", captureRecord.mMetaData.
            getLong("SAVE_TIME", 0));
    }
}
