/*
 * Builds the USER_EXITED_APP check-in record. It first lets TimedOutEvent copy the session
 * counters, then adds time in app, capture and gallery flags, error details, queue and
 * capture-to-gallery figures, folio state and exit type. Most values come from the session bundle;
 * secure mode is read from the keyguard at the time of the call.
 */
package com.motorola.camera.analytics;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.motorola.camera.CameraApp;

public class UserExitAppEvent extends TimedOutEvent {
    /**
     * Exit reasons whose toString gives the short check-in code, e.g. GALLERY → "GALRY" and
     * TIMEDOUT → "TMOUT"; the session bundle is expected to hold these codes under EXITTYPE.
     */
    public enum APP_EXIT_TYPE {
        MISC    ("MISC"),
        BACK    ("BACK"),
        GALLERY ("GALRY"),
        FOLIO   ("FOLIO"),
        POWER   ("POWER"),
        TIMEDOUT("TMOUT");

        private String mCheckinName;
        APP_EXIT_TYPE(String checkinName) {
            mCheckinName = checkinName;
        }
        @Override
        public String toString() {
            return mCheckinName;
        }
    }

    private static final String EVENT_VERSION = "2.6";

    /**
     * Keys shared with the session bundle; each value is copied under the same name unless addData
     * derives it.
     */
    static final String APPTIME = "APPTIME";
    static final String PICTAKEN = "PICTAKEN";
    static final String GALLERYLAUNCH = "GALLERY";
    static final String NOTFOUND = "NOTFOUND";
    static final String CAMERAERROR = "ERROR";
    static final String SECUREGALLERYLAUNCHES = "SECUREGALLERY";
    static final String SECUREMODELAUNCH = "SECUREMODE";
    static final String DEBUGUI_ACCESSED = "DBGUI";
    static final String CAMERAPROCESSNAME = "ERRPRCSS";
    static final String CAMERAPROCESSVERSION = "ERRPRCSSVER";
    static final String ERRORTYPE = "ERRTYP";
    public static final String EXITTYPE = "EXITTYP";
    static final String OUTSTANDING_QUEUE_SIZE = "OUTQSIZE";
    static final String CAPTURE_TO_GALLERY_TIME = "CAP2GAL";
    static final String FOLIO = "FOLIO";

    @Override
    AnalyticsService.EventType getEventType() {
        return AnalyticsService.EventType.USER_EXITED_APP;
    }

    @Override
    String getEventVersion() {
        return EVENT_VERSION;
    }

    @Override
    void addData(Bundle dataFromAnalytics, Bundle dataForCheckIn, Object payload) {
        // Runs first, so the counters copied by the parent (such as NUMPIC) are already in the
        // record.
        super.addData(dataFromAnalytics, dataForCheckIn, payload);

        final KeyguardManager keyguardManager =
            (KeyguardManager) CameraApp.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        // Reflects the lock state when the record is built, not when the app was launched.
        final boolean inSecureMode = keyguardManager.inKeyguardRestrictedInputMode();

        // APPTIME in the session bundle holds the start time in elapsed real time, so the
        // difference is time in app in milliseconds: start 5000, now 65000 → 60000. A missing
        // start time gives the time since boot.
        dataForCheckIn.putLong(APPTIME, SystemClock.elapsedRealtime() -
            dataFromAnalytics.getLong(APPTIME, 0));
        // Derived rather than copied: NUMPIC of 3 gives true, and a missing count gives false.
        dataForCheckIn.putBoolean(PICTAKEN, dataFromAnalytics.getInt(NUMPICSCAPTUREDINSESSION, 0) > 0);
        dataForCheckIn.putBoolean(GALLERYLAUNCH, dataFromAnalytics.getBoolean(GALLERYLAUNCH, false));
        dataForCheckIn.putBoolean(CAMERAERROR, dataFromAnalytics.getBoolean(CAMERAERROR, false));
        dataForCheckIn.putInt(SECUREGALLERYLAUNCHES, dataFromAnalytics.getInt(SECUREGALLERYLAUNCHES, 0));
        dataForCheckIn.putBoolean(SECUREMODELAUNCH, inSecureMode);
        dataForCheckIn.putBoolean("SERVICEMODE", dataFromAnalytics.getBoolean("SERVICEMODE"));
        dataForCheckIn.putInt(DEBUGUI_ACCESSED,
            dataFromAnalytics.getInt(UserExitAppEvent.DEBUGUI_ACCESSED, 0));
        dataForCheckIn.putString(ERRORTYPE, dataFromAnalytics.getString(ERRORTYPE,
            "INITIALIZED"));
        dataForCheckIn.putString(CAMERAPROCESSNAME, dataFromAnalytics.getString(CAMERAPROCESSNAME,
            "INITIALIZED"));
        dataForCheckIn.putString(CAMERAPROCESSVERSION, dataFromAnalytics.getString(
            CAMERAPROCESSVERSION, "INITIALIZED"));

        // The queue size is added only when positive, so a record without OUTQSIZE means no
        // outstanding items.
        int outstandingQueueSize = dataFromAnalytics.getInt(OUTSTANDING_QUEUE_SIZE, 0);
        if (outstandingQueueSize > 0) {
            dataForCheckIn.putInt(OUTSTANDING_QUEUE_SIZE, outstandingQueueSize);
        }

        // CAP2GAL is copied only when it was measured; Bundle.getLong cannot return null, so the
        // key is checked first.
        if (dataFromAnalytics.containsKey(CAPTURE_TO_GALLERY_TIME)) {
            dataForCheckIn.putLong(CAPTURE_TO_GALLERY_TIME,dataFromAnalytics.getLong(CAPTURE_TO_GALLERY_TIME));
        }
        // A missing FOLIO_STATUS reads as false, which stores "OPEN".
        boolean isOpen = dataFromAnalytics.getBoolean("FOLIO_STATUS",false);
        dataForCheckIn.putString(FOLIO, isOpen ? "CLOSE" : "OPEN");
        // When no exit type was recorded, the record falls back to "MISC".
        dataForCheckIn.putString(EXITTYPE, dataFromAnalytics.getString(EXITTYPE,
                        APP_EXIT_TYPE.MISC.toString()));
    }


}
