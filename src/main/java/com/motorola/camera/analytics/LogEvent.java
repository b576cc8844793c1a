package com.motorola.camera.analytics;

import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ShotType;
import com.motorola.camera.analytics.AnalyticsService.EventType;

/**
 * Base for analytics events: a subclass fills a bundle with its keys, and this class adds the
 * sequence id and app version before handing it to the service.
 */
public abstract class LogEvent {
    /**
     * getClass() gives the concrete subclass name, so each subclass logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();

    // The none constant is for unapplicable data.
    static final String NONE = "NONE";

    //Applicable constants
    static final String INITIALIZED = "INITIALIZED";

    // Mode is used to indicate the capture mode.
    static final String MODE = "MODE";

    // Not found 
    static final String NOT_FOUND = "NF";

    // Not supported Flash is used to indicate the flash setting used.
    static final String NOT_SUPPORTED = "NS";

    // Constant added for zero dot zero string
    static final String ZERO_DOT_ZERO = "0.0";

    // Default point is used to indicate the default touch/af area location.
    static final String DEFAULT_POINT = ZERO_DOT_ZERO + "," + ZERO_DOT_ZERO;

    //Sequence ID is used to indicate if the events are following the user triggered sequence order
    static final String SEQID = "SEQID";

    //This constant is used to indicate if the service mode is on
    static final String SERVICEMODE = "SERVICEMODE";

    //Shot Sequence ID is used to indicate if the events are following the user triggered sequence order
    static final String SHOTSEQUENCEID = "SHOTSEQID";

    // Capture Mode type SINGLESHOT is used to describe the shotypes 
    final static String CAPTURE_MODE_TYPE_SINGLESHOT = "SINGLESHOT";

    // Capture Mode Type CAMCORDER  is used to describe the shotypes 
    static final String CAPTURE_MODE_TYPE_CAMCORDER = "CAMCORDER";

    // Capture Mode Type MULTISHOT is used to describe the shotypes 
    static final String CAPTURE_MODE_TYPE_MULTISHOT = "MULTISHOT";

    // Capture Mode Type HDR is used to describe the shotypes 
    static final String CAPTURE_MODE_TYPE_HDR = "HDR";

    // Capture Mode Type PANORAMA is used to describe the shotypes 
    static final String CAPTURE_MODE_TYPE_PANORAMA = "PANORAMA";

    // Capture Mode Type SLOWMOTION is used to describe the shotypes 
    static final String CAPTURE_MODE_TYPE_SLOW_MOTION = "SLOW_MOTION";

    // Capture Mode Type UHD is used to describe the shotypes 
    static final String CAPTURE_MODE_TYPE_UHD = "UHD";

    // Capture Mode Type DIS is used to describe the shotypes 
    static final String CAPTURE_MODE_TYPE_DIS = "DIS";

    //Camera string used for Launch type key
    static final String CAMERA = "Camera";

    //Camcoder string used for Launch type key
    static final String CAMCORDER = "Camcorder";

    static final String LAUNCHTYPE = "LNCH";

    // Calibration Success is used to indicate if the front camera calibration was successful
    static final String FRONTCALIBRATION = "FRONTCALIBRATION";

    // Calibration Success is used to indicate if the back camera calibration was successful
    static final String REARCALIBRATION = "REARCALIBRATION";

    static final String USECASE = "USECASE";

    // "AUTO" is a string constant
    static final String AUTO = "AUTO";

    //This constant is used to indicate that microphone mute was used.
    static final String MICMUTE = "MICMUTE";

    //key is for App version code
    static final String APKVER = "APKVER";

    /**
     * The subclass keys are added first, so SEQID and APKVER written afterwards replace any value
     * addData put under those keys.
     */
    void logEvent(AnalyticsService service, Bundle postCaptureData, Object imageData) {
        // Create a bundle for specific post capture data.
        Bundle bundle = new Bundle();
        addData(postCaptureData, bundle, imageData);

        // Bundle.getLong returns 0 when the key is missing, so a caller that sets no sequence id
        // logs 0.
        bundle.putLong(SEQID, postCaptureData.getLong(LogEvent.SEQID));
        bundle.putInt(LogEvent.APKVER, CameraApp.getInstance().getAppVersion());

        service.logEvent(getEventType(), getEventVersion(), bundle);
    }

    /**
     * Obtains the capture mode for logging
     *
     * @param shotType
     * @return captureMode
     */
    static String getCaptureMode(final ShotType shotType) {
        // This default covers every shot type not listed below, so HDR and DIS are never returned
        // from here even though constants exist for them.
        String captureMode = CAPTURE_MODE_TYPE_SINGLESHOT;
        // A null shotType throws NullPointerException when the switch runs.
        switch (shotType) {
            case SINGLE:
                captureMode = CAPTURE_MODE_TYPE_SINGLESHOT;
                break;
            case MULTI:
                captureMode = CAPTURE_MODE_TYPE_MULTISHOT;
                break;
            case PANORAMA:
                captureMode = CAPTURE_MODE_TYPE_PANORAMA;
                break;
            case VIDEO_ULTRA_HD:
                captureMode = CAPTURE_MODE_TYPE_UHD;
                break;
            case VIDEO_SLOW_MOTION:
                captureMode = CAPTURE_MODE_TYPE_SLOW_MOTION;
                break;
            case VIDEO:
                captureMode = CAPTURE_MODE_TYPE_CAMCORDER;
                break;
        }
        return captureMode;
    }

    /**
     * Version string sent alongside the event type with every logged bundle.
     */
    abstract String getEventVersion();

    /**
     * Must put the event-specific keys into bundle; postCaptureData is the caller's input and
     * imageData is the captured item.
     */
    abstract void addData(Bundle postCaptureData, Bundle bundle, Object imageData);

    abstract EventType getEventType();
}
