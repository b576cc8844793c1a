/*
 * Fills the check-in bundle for a recorded video: a fixed Camcorder use case, save time and
 * snapshot count from the capture metadata, and duration and pause figures from the recording-time
 * data. A missing save time or snapshot count gives 0.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;

import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.capturedmediadata.CapturedVideoData;

public class PostCaptureVideoEvent extends PostCaptureEvent {
    @Override
    protected void postProcessData(Bundle dataFromAnalytics,
            Bundle dataForCheckIn, CapturedMediaData capturedMediaData) {
        // The cast assumes the caller passes video capture data for this event.
        CapturedVideoData videoData = (CapturedVideoData) capturedMediaData;
        Bundle metaData = videoData.getCaptureRecord().mMetaData;

        dataForCheckIn.putString("USECASE", "Camcorder");
        dataForCheckIn.putLong("SVTIME",metaData.getLong("SAVE_TIME", 0));
        dataForCheckIn.putLong("VIDLNGTH", videoData.getRecordingTimeData().getVideoDuration());
        dataForCheckIn.putInt("VIDEOSNAPSHOTS",metaData.getInt("SNAPSHOT_COUNT",0));
        dataForCheckIn.putInt("PAUSCNT",videoData.getRecordingTimeData().getPauseCount());
        dataForCheckIn.putLong("PAUSDUR",videoData.getRecordingTimeData().getPauseDuration());
        // ZOOM is copied only when the session recorded it, and it is removed afterward so the
        // next video reports zoom only if it is set again.
        if (dataFromAnalytics.containsKey("ZOOM")) {
            dataForCheckIn.putInt("ZOOM", dataFromAnalytics.getInt("ZOOM", 0));
            dataFromAnalytics.remove("ZOOM");
        }
    }
}
