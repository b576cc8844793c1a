package com.motorola.camera.analytics;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.ShotType;

import java.util.HashMap;
import java.util.Map;

public class ShotToShotEvent extends LogEvent {
    private static final String EVENT_VERSION = "1.6";

    static final String SHOTTIME = "SHOTTIME";

    /**
     * A time of -1 means it was never set. mMode stays null until a mode is known.
     */
    private static class Record {
        String mMode;
        long mStartTime = -1;
        long mEndTime = -1;
    }

    private Map<Long, Record> mSessionMap = new HashMap<Long, Record>();

    @Override
    AnalyticsService.EventType getEventType() {
        return AnalyticsService.EventType.SHOT_TO_SHOT;
    }

    @Override
    String getEventVersion() {
        return EVENT_VERSION;
    }

    @Override
    void addData(Bundle dataFromAnalytics, Bundle dataForCheckIn, Object payload) {
        Long sessionId = (Long)payload;
        // remove() makes each session report at most once. An unknown id reports MODE null and
        // SHOTTIME 0, because -1 - -1 = 0.
        Record record = mSessionMap.remove(sessionId);

        if (record == null) {
            Log.e(TAG, "Invalid session:" + sessionId + " using default data");
            record = new Record();
        }

        dataForCheckIn.putBoolean("SERVICEMODE", dataFromAnalytics.getBoolean("SERVICEMODE", false));
        dataForCheckIn.putLong("SHOTSEQID", sessionId);
        dataForCheckIn.putString("MODE", record.mMode);
        // Both times come from elapsedRealtime in milliseconds, for example start 1000 and end
        // 1450 give 450.
        dataForCheckIn.putLong("SHOTTIME", record.mEndTime - record.mStartTime);
    }

    /**
     * Starts a shot-to-shot session
     * @param type shot type of the session
     * @param sessionId id of the session
     */
    public void startShotToShotSession(ShotType type, long sessionId) {
        // Starting the same id again replaces the earlier record.
        Record record = new Record();
        record.mStartTime = SystemClock.elapsedRealtime();

        // A SINGLE session is left without a mode. PostCaptureImageEvent sets it later from EXIF
        // through setShotToShotMode.
        if (ShotType.SINGLE != type) {
            record.mMode = getCaptureMode(type);
        }

        mSessionMap.put(sessionId, record);
    }

    /**
     * Stops a shot-to-shot session
     * @param sessionId id of the session
     * @return whether the session has an end time and a mode
     */
    public boolean stopShotToShotSession(long sessionId) {
        // The session must have been started. An unknown id gives a null record and a
        // NullPointerException on the next line.
        Record record = mSessionMap.get(sessionId);
        record.mEndTime = SystemClock.elapsedRealtime();
        return areRequirementsMet(record);
    }

    /**
     * Sets the mode of the shot-to-shot session
     * @param sessionId id of the session
     * @param mode capture mode
     * @return false if the session is unknown, otherwise whether the session has an end time and a mode
     */
    public boolean setShotToShotMode(long sessionId, String mode) {
        Record record = mSessionMap.get(sessionId);

        if (record == null) {
            return false;
        }

        record.mMode = mode;
        return areRequirementsMet(record);
    }

    /**
     * The start time is not checked. Only the end time and a non-empty mode are required.
     */
    public boolean areRequirementsMet(Record record) {
        return (record.mEndTime != -1 && record.mMode != null && !record.mMode.isEmpty());
    }


}
