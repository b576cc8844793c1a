/*
 * Builds the camera-ready check-in record, event version 2.0, from a long-lived raw bundle and the
 * app's current settings. addData first records derived values in the raw bundle (launch type,
 * service mode, use case, microphone mute, calibration flags, startup delta), then copies the
 * published subset into the check-in bundle. It finally marks the raw bundle as no longer a cold
 * start and drops the startup stamp, so a later call with the same raw bundle reports a warm
 * start. The static calibration helpers keep per-build flags in the check-in report preferences,
 * which clearCameraCalibration sets per camera.
 */
package com.motorola.camera.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.MediaControlReceiver;
import com.motorola.camera.Util;
import com.motorola.camera.settings.CaptureIntentSetting;
import com.motorola.camera.settings.QuickDrawSetting;

/**
 * Method to process and log event to indicate when Camera Ready to be used.
 */
public class CameraReadyEvent extends LogEvent {
    static final String EVENT_VERSION = "2.0";

    static final String SEQID = "SEQID";
    static final String STARTUP = "STARTUP";
    private static final String LNCH = "LNCH";
    private static final String MICMUTE = "MICMUTE";
    private static final String SERVICEMODE = "SERVICEMODE";
    private static final String LAUNCHED_FROM_GESTURE = "QUIK";
    private static final String LAUNCHED_FROM_D_TAP_PWR = "DTPWR";
    private static final String LAUNCHED_FROM_LOCK_SCREEN = "LOCK";
    private static final String LAUNCHED_FROM_APP_TRAY = "TRAY";
    private static final String LAUNCHED_FROM_CAMERA_BUTTON = "BTN";
    private static final String LAUNCHED_FROM_VOICE = "AOV";
    private static final String ON = "ON";
    private static final String OFF = "OFF";

    static final String QLNCH = "QLNCH";

    private static final String CAMVER = "CAMVER";
    private static final String USECASE = "USECASE";

    /**
     * True if it is a cold start, false otherwise.
     */
    static final String ISCOLDSTART = "COLD";

    /**
     * Time stamp at launch.
     */
    static final String EVTTME = "evttme";

    /**
     * Folio open/close status at launch.
     */
    static final String FOLIO = "FOLIO";

    /**
     * Identifies how camera was launched.
     */
    static final String LAUNCHEDBY = "LAUNCHEDBY";

    private static final String CALIBRATION_BUILD_STRING = "CALIBRATION_BUILD_STRING";

    protected static final String REAR_CAMERA_CALIBRATED = "REAR_CAMERA_CALIBRATED";
    protected static final String FRONT_CAMERA_CALIBRATED = "FRONT_CAMERA_CALIBRATED";

    @Override
    AnalyticsService.EventType getEventType() {
        return AnalyticsService.EventType.CAMERA_READY;
    }

    @Override
    String getEventVersion() {
        return EVENT_VERSION;
    }

    @Override
    void addData(Bundle rawBundle, Bundle checkinBundle, Object eventData) {

        final CaptureIntentSetting captureIntentSetting =
                CameraApp.getInstance().getSettings().getCaptureIntentSetting();

        // Only service mode with video gives "Camcorder"; every other case, in or out of service
        // mode, reports "Camera".
        final boolean serviceMode = captureIntentSetting.isServiceMode();
        final String useCase;
        if (serviceMode) {
            if (captureIntentSetting.isVideoServiceMode()) {
                useCase = "Camcorder";
            } else {
                useCase = "Camera";
            }
        } else {
            useCase = "Camera";
        }

        // SEQID is the time since boot at publish time, on the same clock as the startup stamp.
        final long timeSinceBoot = SystemClock.elapsedRealtime();
        rawBundle.putLong(SEQID, timeSinceBoot);
        // STARTUP must hold an elapsedRealtime stamp taken at launch; e.g. a stamp of 10000 and a
        // current value of 10850 give a startup of 850 ms. If it is missing, getLong returns 0 and
        // the value becomes the whole time since boot.
        long startupDelta = timeSinceBoot - rawBundle.getLong(STARTUP);
        rawBundle.putLong(STARTUP, startupDelta);
        rawBundle.putString(LNCH, getLaunchType(captureIntentSetting.getValue()));
        rawBundle.putBoolean(SERVICEMODE, serviceMode);
        rawBundle.putString(USECASE, useCase);
        // MICMUTE and the calibration flags are written to the raw bundle only; the published
        // fields below do not include them.
        rawBundle.putBoolean(MICMUTE, isMicrophoneMute());
        setCalibrationIfRequired(rawBundle);

        // Published fields
        checkinBundle.putInt(CAMVER, 0);
        checkinBundle.putString(USECASE, useCase);
        checkinBundle.putLong(STARTUP, rawBundle.getLong(STARTUP));
        checkinBundle.putLong(EVTTME, rawBundle.getLong(EVTTME));
        checkinBundle.putString(LNCH, rawBundle.getString(LNCH));
        // With no ISCOLDSTART key the launch counts as a cold start; the reset at the end makes
        // every later call on the same raw bundle report false.
        checkinBundle.putBoolean(ISCOLDSTART, rawBundle.getBoolean(ISCOLDSTART, true));
        checkinBundle.putBoolean(SERVICEMODE, serviceMode);
        // Reports "INITIALIZED" when nothing has stored a launch source under LAUNCHEDBY.
        checkinBundle.putString(LAUNCHEDBY, rawBundle.getString(LAUNCHEDBY, "INITIALIZED"));
        checkinBundle.putString(QLNCH, getQuickLaunch());
        // A missing FOLIO_STATUS counts as open.
        boolean folioClosed = rawBundle.getBoolean("FOLIO_STATUS", false);
        String folio = folioClosed ? "CLOSE" : "OPEN";
        checkinBundle.putString(FOLIO, folio);

        // Must run after the published values are copied; doing it earlier would report every
        // launch as warm and publish a startup of 0.
        rawBundle.putBoolean(ISCOLDSTART, false);
        rawBundle.remove(STARTUP);
    }

    /**
     * Falls back to TRAY for a null intent, a null action, or any action not matched below; e.g. a
     * CAMERA_BUTTON action gives BTN.
     */
    String getLaunchType(Intent intent) {
        String launchedBy = LAUNCHED_FROM_APP_TRAY;

        if (intent == null) {
            return launchedBy;
        }

        String action = intent.getAction();
        if (Util.DEBUG) {
            Log.d(TAG, "action:" + action);
        }

        if (action != null) {
            if ("android.intent.action.CAMERA_BUTTON".equals(action)) {
                launchedBy = LAUNCHED_FROM_CAMERA_BUTTON;
            } else if ("android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(action) ||
                    "android.media.action.STILL_IMAGE_CAMERA".equals(action)) {
                String source = null;

                // The system UI extra wins over the Motorola caller extra when both are present.
                if (intent.hasExtra("com.android.systemui.camera_launch_source")) {
                    source = intent.getStringExtra("com.android.systemui.camera_launch_source");
                } else if (intent.hasExtra("motorola.intent.extra.CALLER")) {
                    source = intent.getStringExtra("motorola.intent.extra.CALLER");
                }

                // For still-image actions any source other than the power double tap or the two
                // gesture names, including none, counts as a lock-screen launch.
                if (source == null) {
                    launchedBy = LAUNCHED_FROM_LOCK_SCREEN;
                } else if (source.equals("lockscreen_affordance")) {
                    launchedBy = LAUNCHED_FROM_LOCK_SCREEN;
                } else if (source.equals("power_double_tap")) {
                    launchedBy = LAUNCHED_FROM_D_TAP_PWR;
                } else if (source.equals("wiggle_gesture") ||
                           source.equals("quick-draw")) {
                    launchedBy = LAUNCHED_FROM_GESTURE;
                } else {
                    launchedBy = LAUNCHED_FROM_LOCK_SCREEN; // For any other unknown source
                }
            } else if (MediaControlReceiver.isMediaAction(action)) {
                // Is the event coming from a quick launch / voice command?
                String caller = intent.getStringExtra("motorola.intent.extra.CALLER");
                // A media action counts as a voice launch only with both the quick-launch category
                // and the moto-voice caller; otherwise it stays TRAY.
                if (intent.hasCategory("motorola.intent.category.QUICK_LAUNCH") &&
                    "moto-voice".equals(caller)) {
                    launchedBy = LAUNCHED_FROM_VOICE;
                }
            }
        }

        return launchedBy;
    }

    private String getQuickLaunch() {
        QuickDrawSetting quickDraw = CameraApp.getInstance().getSettings().getQuickDrawSetting();

        String quickLaunch;
        // A setting with a single supported value cannot be toggled, so it is reported as not
        // supported.
        if (quickDraw.getSupportedValues().size() > 1) {
            quickLaunch = quickDraw.getValue() ? ON : OFF;
        } else {
            // Feature is not supported.
            quickLaunch = "NS";
        }
        return quickLaunch;
    }


    /**
     * Tests if microphone is muted.
     * @return true if microphone is muted, false otherwise.
     */
    public boolean isMicrophoneMute() {
        return ((AudioManager) CameraApp.getInstance().getSystemService(Context.AUDIO_SERVICE))
                .isMicrophoneMute();
    }

    /**
     * Determines if either camera needs to be calibrated.  If either camera calibration
     * is necessary the corresponding value in the bundle is set to true.
     * @param rawBundle Bundle in which calibration value is set.
     */
    public static void setCalibrationIfRequired(Bundle rawBundle) {

        SharedPreferences sharedPreferences =
                CameraApp.getInstance().getCheckinReportPreferences();

        // Null preferences give an empty stored build, which differs from any non-empty
        // fingerprint, so clearCalibration runs and itself does nothing.
        String build = sharedPreferences != null ?
                sharedPreferences.getString(CALIBRATION_BUILD_STRING, "") : "";

        // A new build fingerprint resets both cameras to uncalibrated before the flags are read.
        if (!Build.FINGERPRINT.equals(build)) {
            clearCalibration();
        }

        boolean rearCalMet = false;
        boolean frontCalMet = false;

        SharedPreferences sharedPrefs =
                CameraApp.getInstance().getCheckinReportPreferences();

        if (sharedPrefs != null) {
            rearCalMet = sharedPrefs.getBoolean(REAR_CAMERA_CALIBRATED, false);
            frontCalMet = sharedPrefs.getBoolean(FRONT_CAMERA_CALIBRATED, false);
        }

        // An uncalibrated camera adds REARCALIBRATION=true; a calibrated one adds nothing to the
        // raw bundle.
        if (!rearCalMet) {
            rawBundle.putBoolean("REARCALIBRATION", true);
        }

        if (!frontCalMet) {
            rawBundle.putBoolean("FRONTCALIBRATION", true);
        }
    }

    /**
     * Stores the current build and clears both REAR_CAMERA_CALIBRATED and
     * FRONT_CAMERA_CALIBRATED settings.
     */
    public static void clearCalibration() {

        //Clear both camera booleans.
        SharedPreferences sharedPreferences =
                CameraApp.getInstance().getCheckinReportPreferences();

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Storing the fingerprint ties the reset flags to the current build, so later calls on
            // this build skip the reset.
            editor.putString(CALIBRATION_BUILD_STRING, Build.FINGERPRINT);
            editor.putBoolean(REAR_CAMERA_CALIBRATED, false);
            editor.putBoolean(FRONT_CAMERA_CALIBRATED, false);
            // apply writes asynchronously: the new values are visible through these preferences at
            // once but reach disk later.
            editor.apply();
        }
    }

    /**
     * Marks a particular camera as calibrated.
     * @param cameraCalibrationKey which camera to set the calibration flag for.
     */
    public static void clearCameraCalibration(String cameraCalibrationKey) {

        SharedPreferences sharedPreferences =
                CameraApp.getInstance().getCheckinReportPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stores true, so setCalibrationIfRequired stops flagging this camera until the build
            // fingerprint changes; the key must be REAR_CAMERA_CALIBRATED or
            // FRONT_CAMERA_CALIBRATED for that effect.
            editor.putBoolean(cameraCalibrationKey, true);
            editor.apply();
        }
    }
}
