/*
 * Gathers camera usage figures for one camera session into a single Bundle and hands that Bundle
 * to event objects that post it to an analytics service. The app's public setters record the
 * launch source, the button-press duration, the quick start time, the error type and which process
 * holds the camera. The state-machine callbacks count settings opens, zoom gestures, pictures and
 * videos, and store time markers. On IDLE, which event gets logged depends on which marker keys
 * are present; on CLOSE, pending durations are finished and the exit event is sent. Entering
 * INIT_OPEN_CAMERA empties the Bundle except for COLD and LAUNCHEDBY, so a launcher set before
 * that point survives into the new session.
 */
package com.motorola.camera.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.ShotType;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.device.execption.CameraErrorTypes;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;

/**
 * Posts analytic data in response to documented camera states.
 */
public class AnalyticsHelper implements CameraStateListener {
    @SuppressWarnings("unused")
    static final private String TAG = AnalyticsHelper.class.getSimpleName();

    /**
     * When this key is present in the session values, the CLOSE case skips reading the outstanding
     * queue, skips resolving the exit type and skips logging the exit event.
     */
    private static final String TIMED_OUT_EVENT = "TIMED_OUT_EVENT";

    /**
     * These flags are set on each entry to IDLE and removed by the first matching state after it.
     * As a result, SETTINGSLAUNCH and SECUREGALLERY rise by at most one per visit to IDLE. For
     * example, opening settings twice without returning to IDLE counts as 1.
     */
    private static final String COUNT_SETTINGS_OPENED = "COUNT_SETTINGS_OPENED";
    private static final String COUNT_SECURE_GALLERY_LAUNCHES = "COUNT_SECURE_GALLERY_LAUNCHES";

    public static final String CAPTURE_TRIGGER_TYPE_KEYPAD = "KPAD";
    public static final String CAPTURE_TRIGGER_TYPE_TOUCH = "TOUCH";
    public static final String CAPTURE_TRIGGER_TYPE_WATCH = "WATCH";
    public static final String CAPTURE_TRIGGER_TYPE_VOICE = "AOV";
    public static final String CAPTURE_TRIGGER_TYPE_VOLUME = "VOL";
    public static final String CAPTURE_TRIGGER_TYPE_HEADSET = "HDSET";
    public static final String CAPTURE_TRIGGER_TYPE_UNKNOWN = "UNKNOWN";

    static final String FOLIO_OPEN = "OPEN";
    static final String FOLIO_CLOSE = "CLOSE";
    /**
     * This is the session key under which the current folio setting boolean is stored just before
     * the ready event and the exit event are logged.
     */
    static final String FOLIO_STATUS = "FOLIO_STATUS";

    /**
     * This Bundle is the shared session state read by every event object. Some keys (STARTUP,
     * SWITCHTIME, SHOTSEQID, CAP2GAL) also act as markers, and their presence decides what the
     * IDLE, IDLE_FOLIO and CLOSE cases do.
     */
    private final Bundle mSessionValues = new Bundle();

    /**
     * Each event object is created once and reused for every session. It receives mSessionValues
     * at each logEvent call rather than holding its own copy.
     */
    private final CameraReadyEvent mCameraReadyEvent = new CameraReadyEvent();
    private final CameraSwitchEvent mCameraSwitchEvent = new CameraSwitchEvent();
    private final TimedOutEvent mTimedOutEvent = new TimedOutEvent();

    private final UserExitAppEvent mUserExitAppEvent = new UserExitAppEvent();
    private final PostCaptureImageEvent mPostCaptureImageEvent = new PostCaptureImageEvent();
    private final PostCaptureVideoEvent mPostCaptureVideoEvent = new PostCaptureVideoEvent();
    private final PostCapturePanoramaEvent mPostCapturePanoramaEvent = new PostCapturePanoramaEvent();

    private final ShotToShotEvent mShotToShotEvent = new ShotToShotEvent();

    private final AlwaysAwareEvent mAlwaysAwareEvent = new AlwaysAwareEvent();

    private final AnalyticsService mAnalyticsService = new AnalyticsService();

    /*
     * ------------------- Public APIs ---------------
     */
    public void setCallingActivity(final ComponentName calingActivity) {
        // A null caller is recorded as "INITIALIZED"; otherwise the caller's package name is
        // stored. clearSessionValues keeps this key, so it lasts across INIT_OPEN_CAMERA.
        String launchedByValue;
        if (null == calingActivity) {
            launchedByValue = "INITIALIZED";
        } else {
            launchedByValue = calingActivity.getPackageName();
        }

        mSessionValues.putString("LAUNCHEDBY", launchedByValue);
    }

    public void setInstantOnKeyEvent(KeyEvent keyEvent) {
        // BTNPRESS is used in two steps. A key-down stores the current uptime, and a key-up
        // replaces it with the elapsed time. For example, down at 10000 ms and up at 10250 ms
        // stores 250. An up with no earlier down reads Bundle's default of 0 and so stores the raw
        // uptime.
        if (KeyEvent.ACTION_DOWN == keyEvent.getAction()) {
            mSessionValues.putLong("BTNPRESS", SystemClock.elapsedRealtime());
        } else if (KeyEvent.ACTION_UP == keyEvent.getAction()) {
            long currentTimeStamp = SystemClock.elapsedRealtime();
            long startTimeStamp = mSessionValues.getLong("BTNPRESS");
            mSessionValues.putLong("BTNPRESS", currentTimeStamp - startTimeStamp);
        }
    }

    public void setQuickStartTime(long quickStartTime) {
        mSessionValues.putLong("QUICKSTART", quickStartTime);
    }

    public void setErrorType(CameraErrorTypes cameraErrorTypes) {
        String errorType;

        // A null error type is stored as the text "INITIALIZED" rather than leaving the key
        // absent.
        errorType = null == cameraErrorTypes ? "INITIALIZED" : cameraErrorTypes.getName();

        mSessionValues.putString("ERRTYP", errorType);
    }

    public void setCameraInUse(final String cameraInUse, final String cameraVersion) {
        String inUseCameraProcess;
        String inuseCameraProcessVersion;

        // The literal is the receiver of equals, so a null argument passes through as null. Only
        // the exact text "NOT_FOUND" is rewritten, to "NOTFOUND".
        if (!"NOT_FOUND".equals(cameraInUse)) {
            inUseCameraProcess = cameraInUse;
        } else {
            inUseCameraProcess = "NOTFOUND";
        }

        if (!"NOT_FOUND".equals(cameraVersion)) {
            inuseCameraProcessVersion = cameraVersion;
        } else {
            inuseCameraProcessVersion = "NOTFOUND";

        }

        mSessionValues.putString("ERRPRCSS", inUseCameraProcess);
        mSessionValues.putString("ERRPRCSSVER", inuseCameraProcessVersion);
    }

    public void logPostCapture(CapturedMediaData capturedMediaData) {
        // The logged flag is set before dispatch, so each capture object is logged at most once.
        // Panorama images go to the panorama event, other images go to the image event, and videos
        // go to the video event. Any other CapturedMediaData subclass is marked as logged but
        // sends nothing.
        if (capturedMediaData.isCaptureLogged()) {
            return;
        }
        capturedMediaData.setCaptureLogged(true);
        if (capturedMediaData instanceof CapturedImageMediaData) {
            if (capturedMediaData.getShotType() == ShotType.PANORAMA) {
                mPostCapturePanoramaEvent.logEvent(mAnalyticsService, mSessionValues, capturedMediaData);
            } else {
                mPostCaptureImageEvent.logEvent(mAnalyticsService, mSessionValues, capturedMediaData);
            }
        } else if (capturedMediaData instanceof CapturedVideoData) {
            mPostCaptureVideoEvent.logEvent(mAnalyticsService, mSessionValues, capturedMediaData);
        }
    }

    public void startShotToShotLogging(ShotType shotType, long stcQueueLength) {
        // SHOTSEQID holds the queue length and also marks an open shot-to-shot session. The IDLE,
        // IDLE_FOLIO and SS_REVIEW cases close the session using this stored value and then remove
        // the key.
        mSessionValues.putLong("SHOTSEQID", stcQueueLength);
        mShotToShotEvent.startShotToShotSession(shotType, stcQueueLength);
    }

    public void stopShotToShotLogging(long stcQueueLength) {
        // The event is sent only when ShotToShotEvent reports that the session with this queue
        // length is ready for delivery.
        boolean isDeliverEvent = mShotToShotEvent.stopShotToShotSession(stcQueueLength);
        if (isDeliverEvent) {
            mShotToShotEvent.logEvent(mAnalyticsService, mSessionValues, stcQueueLength);
        }
    }

    public void setShotToShotMode(long stcQueueLength, String mode) {
        // A mode change can itself complete the session, in which case the event is sent here
        // instead of on stop.
        boolean isDeliverEvent = mShotToShotEvent.setShotToShotMode(stcQueueLength, mode);
        if (isDeliverEvent) {
            mShotToShotEvent.logEvent(mAnalyticsService, mSessionValues, stcQueueLength);
        }
    }

    public void logAlwaysAwareObject(Tidbit tidbit) {
        if (tidbit == null) {
            return;
        }

        // The field count is copied into the always-aware data only when the tidbit carries data;
        // otherwise whatever count it already holds is logged.
        if (tidbit.mData != null) {
            tidbit.mAlwaysAwareData.mTotFields = tidbit.mData.getFieldsCount();
        }
        mAlwaysAwareEvent.logEvent(mAnalyticsService, mSessionValues, tidbit.mAlwaysAwareData);
    }

    @Override
    public void onCameraStateEntry(final States newState) {

        switch (newState) {
            case INIT_OPEN_CAMERA: {
                // A new session starts from a clean Bundle, and then one timestamp is written to
                // three keys. The STARTUP marker makes the next IDLE or IDLE_FOLIO log the
                // camera-ready event.
                clearSessionValues();

                long currentTimeInMillis = SystemClock.elapsedRealtime();

                mSessionValues.putLong("STARTUP", currentTimeInMillis);
                mSessionValues.putLong("APPTIME", currentTimeInMillis);
                mSessionValues.putLong("evttme", currentTimeInMillis);
                break;
            }
            case ZOOM_START: {
                recordZoom();
                break;
            }

            case ERROR:
                mSessionValues.putBoolean("ERROR", true);
                break;
            case GALLERY:
                mSessionValues.putBoolean("GALLERY", true);
                // The state data must be a Bundle here, because it is read without a null check,
                // unlike the data in SWITCH_CAMERA_CLOSE.
                Bundle galleryBundle = (Bundle) newState.getStateData();
                // Collect capture to gallery time..
                int queuedSize = galleryBundle.getInt("OUTSTANDING_QUEUE_SIZE", 0);
                // The gallery time is recorded only when captures are still queued. CLOSE later
                // turns this stored time into a duration.
                if (queuedSize > 0) {
                    mSessionValues.putLong("CAP2GAL", SystemClock.elapsedRealtime());
                }
                // Setting the exit type now stops CLOSE from deriving it from the screen state or
                // from the close Bundle.
                mSessionValues.putString("EXITTYP", UserExitAppEvent.APP_EXIT_TYPE.GALLERY.toString());
                break;
            case IDLE_FOLIO:
                // The checks run in order, so one state entry produces at most one of these
                // actions. Camera switches are not handled in this case, unlike in IDLE.
                if (mSessionValues.containsKey("STARTUP")) {
                    mSessionValues.putBoolean(FOLIO_STATUS, CameraApp.getInstance().getSettings().getFolioSetting().getValue());
                    mCameraReadyEvent.logEvent(mAnalyticsService, mSessionValues, null);
                } else if (mSessionValues.containsKey("SHOTSEQID")) {
                    stopShotToShotLogging(mSessionValues.getLong("SHOTSEQID"));
                    mSessionValues.remove("SHOTSEQID");
                }
                break;
            case IDLE:
                // The precedence is startup-ready first, then camera switch, then shot-to-shot. A
                // pending SHOTSEQID therefore waits while STARTUP or SWITCHTIME is still present.
                if (mSessionValues.containsKey("STARTUP")) {
                    mSessionValues.putBoolean(FOLIO_STATUS, CameraApp.getInstance().getSettings().getFolioSetting().getValue());
                    mCameraReadyEvent.logEvent(mAnalyticsService, mSessionValues, null);
                } else if (mSessionValues.containsKey("SWITCHTIME")) {
                    mCameraSwitchEvent.logEvent(mAnalyticsService, mSessionValues, null);
                } else if (mSessionValues.containsKey("SHOTSEQID")) {
                    stopShotToShotLogging(mSessionValues.getLong("SHOTSEQID"));
                    mSessionValues.remove("SHOTSEQID");
                }
                // These flags allow the next SETTINGS_OPENED and GALLERY_SECURE_PHOTO to each
                // count once.
                mSessionValues.putBoolean(COUNT_SETTINGS_OPENED, true);
                mSessionValues.putBoolean(COUNT_SECURE_GALLERY_LAUNCHES, true);
                break;

            case SETTINGS_OPENED:
                if (mSessionValues.containsKey(COUNT_SETTINGS_OPENED)) {
                    int previousCount = mSessionValues.getInt("SETTINGSLAUNCH", 0);
                    mSessionValues.putInt("SETTINGSLAUNCH", ++previousCount);
                    mSessionValues.remove(COUNT_SETTINGS_OPENED);
                }
                break;
            case SETTINGS_OPENED_HELP: {
                // Unlike the settings count, help access is counted on every entry to this state.
                int previousCount = mSessionValues.getInt("HELPACCESSED", 0);
                mSessionValues.putInt("HELPACCESSED", ++previousCount);
                break;
            }

            case INACTIVE_TIMEOUT:
                mSessionValues.putString("EXITTYP", UserExitAppEvent.APP_EXIT_TYPE.TIMEDOUT.toString());
                break;
            case VID_POST_STOP_PREVIEW: {
                // This adds one video per video preview stop after recording.
                int previousCount = mSessionValues.getInt("NUMVID", 0);
                mSessionValues.putInt("NUMVID", ++previousCount);
                break;
            }
            case SS_POSTCAPTURE_CLEANUP:
            case SS_REVIEW_APPROVED:
            case PANO_CLEANUP:
            case MS_POSTCAPTURE_CLEANUP: {
                // Each of these four cleanup or approval states adds one to the picture count.
                int numberOfPicturesTaken = mSessionValues.getInt("NUMPIC", 0);
                mSessionValues.putInt("NUMPIC", ++numberOfPicturesTaken);
                break;
            }

            case GALLERY_SECURE_PHOTO: {
                if (mSessionValues.containsKey(COUNT_SECURE_GALLERY_LAUNCHES)) {
                    int previousCount = mSessionValues.getInt("SECUREGALLERY", 0);
                    mSessionValues.putInt("SECUREGALLERY", ++previousCount);
                    mSessionValues.remove(COUNT_SECURE_GALLERY_LAUNCHES);
                }
                break;
            }
            case SWITCH_CAMERA_CLOSE: {
                // SWITCHTIME marks a pending switch, which the next IDLE reports. The trigger
                // falls back to the TOUCH ordinal when there is no Bundle or no "switch_type" key.
                mSessionValues.putLong("SWITCHTIME", SystemClock.elapsedRealtime());
                int stateValue = Event.SwitchType.TOUCH.ordinal();
                Bundle switchBundle = (Bundle) newState.getStateData();
                if (null != switchBundle) {
                    stateValue = switchBundle.getInt("switch_type", Event.SwitchType.TOUCH.ordinal());
                }
                mSessionValues.putInt("SWITCHTRIGGER", stateValue);
                break;
            }
            case SS_REVIEW: {
                // Entering review ends an open shot-to-shot session straight away, instead of
                // waiting for IDLE.
                if (mSessionValues.containsKey("SHOTSEQID")) {
                    stopShotToShotLogging(mSessionValues.getLong("SHOTSEQID"));
                    mSessionValues.remove("SHOTSEQID");
                }
                break;
            }
            case DEBUG_UI: {
                int previousCount = mSessionValues.getInt("DBGUI", 0);
                mSessionValues.putInt("DBGUI", ++previousCount);
                break;
            }
            case VID_ZOOM_END: {
                // Only the largest zoom value reached is kept. For example, a stored value of 3
                // and a new setting of 2 leave 3 in place.
                int currentZoom = mSessionValues.getInt("ZOOM", 0);
                int newZoom = CameraApp.getInstance().getSettings().getZoomSetting().getValue();
                if (newZoom > currentZoom) {
                    mSessionValues.putInt("ZOOM", newZoom);
                }
                break;
            }
            case CLOSE: {
                // The folio setting is read at close so that the exit event carries its final
                // value.
                boolean isFolioOpen = CameraApp.getInstance().getSettings().getFolioSetting().getValue();
                mSessionValues.putBoolean(FOLIO_STATUS, isFolioOpen);

                // Turn the stored gallery start time into the capture to gallery duration
                if (mSessionValues.containsKey("CAP2GAL")) {
                    // For example, gallery entered at 50000 ms and close at 53000 ms store 3000.
                    long startGalleryTime = mSessionValues.getLong("CAP2GAL");
                    mSessionValues.putLong("CAP2GAL", SystemClock.elapsedRealtime() - startGalleryTime);
                }

                if (!mSessionValues.containsKey(TIMED_OUT_EVENT)) {
                    // The close state data must be a Bundle here, because it is read without a
                    // null check.
                    Bundle closeStateBundle = (Bundle) newState.getStateData();

                    int outstandingQueue = closeStateBundle.getInt("OUTSTANDING_QUEUE_SIZE", 0);
                    if (outstandingQueue > 0) {
                        mSessionValues.putInt("OUTQSIZE", outstandingQueue);
                    }

                    // An exit type already set by GALLERY or INACTIVE_TIMEOUT wins. Otherwise a
                    // screen that is off means POWER; if the screen is on, the close Bundle's
                    // "EXITTYP" value is used, and that value is null when the key is absent.
                    if (!mSessionValues.containsKey("EXITTYP")) {
                        PowerManager powerManager = (PowerManager) CameraApp.getInstance().getSystemService(Context.POWER_SERVICE);
                        boolean isScreenOff = !powerManager.isScreenOn();

                        if (isScreenOff) {
                            mSessionValues.putString("EXITTYP", UserExitAppEvent.APP_EXIT_TYPE.POWER.toString());
                        } else {
                            mSessionValues.putString("EXITTYP", closeStateBundle.getString("EXITTYP"));
                        }
                    }

                    // Send the analytics
                    mUserExitAppEvent.logEvent(mAnalyticsService, mSessionValues, null);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(final States oldState) {
        // Only the exit from SS_PRECAPTURE_SETUP matters here. FLASHFIRED is true only when the
        // flash setting is "auto" and the Bundle reports FRONT_FLASH; every other flash mode
        // records false.
        if (States.SS_PRECAPTURE_SETUP == oldState) {
            final Bundle bundle = (Bundle) oldState.getStateData();
            if (null != bundle) {
                boolean flashSetting = "auto".equals(CameraApp.getInstance().getSettings().getFlashSetting().getValue());
                boolean firedFlash = false;
                if (flashSetting) {
                    firedFlash = bundle.getBoolean("FRONT_FLASH", false);
                }

                mSessionValues.putBoolean("FLASHFIRED", firedFlash);

            }
        }
    }

    private void recordZoom() {
        // The gesture type comes from the ZOOM state's data, not from ZOOM_START's data. Each
        // pinch or scroll adds one to its own counter, and other types are ignored.
        Bundle bundle = (Bundle) States.ZOOM.getStateData();
        int type = bundle.getInt("type");
        if (Event.DragType.PINCH.ordinal() == type) {
            int count = mSessionValues.getInt("PINCHZOOM", 0);
            mSessionValues.putInt("PINCHZOOM", ++count);
        } else if (Event.DragType.SCROLL.ordinal() == type) {
            int count = mSessionValues.getInt("SCROLLZOOM", 0);
            mSessionValues.putInt("SCROLLZOOM", ++count);

        }
    }

    private void clearSessionValues() {
        // Retain the cold start and launchedby information
        final Bundle cleanSheet = new Bundle();
        // COLD keeps its previous value, or becomes true when it was never set. LAUNCHEDBY is
        // copied as it is, including null. Everything else is dropped before the new session
        // begins.
        cleanSheet.putBoolean("COLD", mSessionValues.getBoolean("COLD", true));
        cleanSheet
        .putString("LAUNCHEDBY", mSessionValues.getString("LAUNCHEDBY"));
        mSessionValues.clear();
        mSessionValues.putAll(cleanSheet);
    }
}
