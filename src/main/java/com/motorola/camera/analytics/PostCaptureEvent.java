package com.motorola.camera.analytics;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.format.Time;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event.TriggerType;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.PreviewSize.AspectRatio;
import com.motorola.camera.ShotType;
import com.motorola.camera.analytics.AnalyticsService.EventType;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.makernotes.MakerNotes;
import com.motorola.camera.makernotes.MotMakerNotesParser;
import com.motorola.camera.settings.AppSettings.SETTING;

import java.util.Locale;
import java.util.Map;

/**
 * Keys shared by all post-capture events; subclasses add their own keys in postProcessData.
 */
public abstract class PostCaptureEvent extends LogEvent {
    protected static final String CAPTURE = "capture";

    //Constant used for pan failure.
    static final String PANFAILURE = "PANFAIL";

    //Constant used to count the number of pans cancelled.
    static final String PANCANCELLED = "PANCANCEL";

    //Constant used to log the storage type.
    static final String STORAGETYPE = "STRG";

    //Constant used to track front camera usage
    static final String FRONTCAMERAUSED = "FRNTCAM";

    //Resolution is used to indicate hd or non-hd.
    static final String RESOLUTION = "RESOLN";

    //Calibration version of the phone
    static final String CALIBERATIONVERSION = "CALVER";

    //Status if the last calibration was successful
    static final String CALSTATUS = "CAL";

    //Key is for the volume key function
    static final String VOLUMEKEYFUNCTION = "VOLKEY";

    //VOLKEYUSED key is for volume key trigger
    static final String VOLKEYUSED = "VOLKEYUSED";

    //Zero.
    protected static final String ZERO = "0";

    //180 value as string.
    protected static final String ONE_HUNDRED_EIGHT = "180";

    //Default tap location.
    protected static final String ZERO_COMMA_ZERO = "0,0";

    //manufacture date used to check the correct calibration of the device
    static final String MANUFACTUREDATE = "MANFCTDATE";

    //manufacture ID used to check the correct calibration of the device
    static final String MANUFACTUREID = "MANFCTID";

    //FOLIO is used to indicate if the setting value.
    static final String FOLIO = "FOLIO";

    //Key is used to indicate if geo tagging is used or not.
    static final String GEOTAGON = "GTAG";

    //Key is used to indicate media file name.
    static final String MEDIANAME = "MEDIANAME";

    //Key is used to indicate if the front camera is supported or not.
    static final String FRONTCAMERASUPPORT = "FRNTSPRT";

    // the CAFSUPPORT is used to indicate that CAF is supported.
    static final String CAFSUPPORT = "CAFSPRT";

    // the CAFFAILURE is used to indicate that CAF has failed.
    static final String CAFFAILURE = "CAFFAIL";

    // the AUTOFOCUSAREASUPPORT key is for autofocus area support
    static final String AUTOFOCUSAREASUPPORT = "AUTOFOCAREASPRT";

    // key is for in app focus failures.
    static final String FOCUSFAILURE = "FOCFAIL";

    // constant for color choice in user's preference
    static final String COLORENABLED = "COLOR";

    // constant for FACE DETECT choice in user's preference
    static final String FACEDETECTENABLED = "FACEDET";

    // constant for morphonoise choice in user's preference
    static final String MORPHONOISEENABLED = "MORPHNOISENBLD";

    // constant to know if Roll Off is enabled of not
    static final String ROLLOFFENABLED = "ROLLOFF";

    //Key is used to indicate if the focus calibration was used.
    static final String FOCUSCALIBERATION = "FOCCAL";

    //key is used to indicate which AWB OTP AWB was selected.
    static final String AWBOTP = "AWBOTP";

    //key is used to CIE OTP's AWB percentage
    static final String CIEOTP = "CIEOTP";

    //key is used to WNR choice in user's preferance
    static final String WNRENABLED = "WNRENBLD";

    //key is used to store shutter tone choice in user's preferance
    static final String SHUTTERTONE = "SHTRTONE";

    //key is used to store the ROI location
    static final String ROILOCATION = "ROILOC";

    //key is used to indicate flash was fired on auto or not
    static final String FLASHFIREDONAUTO = "FLASHFIRED";

    //key is used to store time taken until the shutter callback
    static final String TIMETOSHUTTERCALLBACK = "ZSLTIME";

    //key is used to know what scene mode was selected for this picture
    static final String SCENEMODE = "SCNMODE";

    //key is used to know what effect was used
    static final String EFFECT = "EFFECT";

    //key is used to know for how much time did JS stay in inActive mode
    static final String PAUSEDURATION = "PAUSDUR";

    //key is used to know for how number of times did JS stay in inActive mode
    static final String PAUSECOUNT = "PAUSCNT";

    //key is used to store media orientation
    static final String ORIENTATION = "ORNT";

    //key is used to store orientation as portrait
    protected static final String PORTRAIT = "PORT";

    //key is used to store orientation as landscape
    protected static final String LANDSCAPE = "LAND";

    //key is used to store the HDR setting.
    static final String HDR_PREFERENCE = "HDRMODE";

    //key is used to store value of FOCUS value
    static final String FOCUSLENGTH = "FOCLNGTH";

    //key is used to store time it takes to focus
    static final String TIMETOFOCUS = "FOCTIME";

    //key is used to know if auto focus was used or not
    static final String AUTOFOCUSUSED = "AUTOFOC";

    //key is used to know if tap to focus was used or not
    static final String TAPTOFOCUSCOUNT = "TAPTOFOC";

    //key is used to know the ISO speed
    static final String ISOSPEED = "ISOSPEED";

    //key is used to know what scene was used
    static final String SCENE = "SCENE";

    //key is used to know if multi shots were taken
    static final String NUMOFPICSINBURSTMODE = "BURSTMODEPICS";

    //key is used to know light source
    static final String LIGHTSOURCE = "LGHTSRC";

    //key is used to know exposure time
    static final String EXPOSURETIME = "XPSRTIME";

    //key is used to know exposure
    static final String EXPOSURE = "XPSR";

    //key is used to indicate who triggered the picture to be taken
    static final String CAPTURETRIGGER = "CAPTURETRIGGER";

    //key is used to indicate that the photo capture was lost
    static final String LOSTCAP = "LOSTCAP";

    //values used to set constants to LOSTCAP
    protected static final int LOST_CAPTURE = 1;
    /**
     * LOSTCAP values: 1 when no image bytes exist, 2 when the bytes exist but the HDR merge did
     * not complete.
     */
    protected static final int LOST_HDR_IMAGE = 2;

    //key is used to store flashmode used for still picture
    static final String FLASHMODE = "FLASHMODE";

    //key is used to store value of zoom
    static final String ZOOM = "ZOOM";

    //key is used to store time when picture was taken
    static final String TIMEOFPIC = "TIMEOFPIC";

    //key is used to store the timer value
    static final String TIMERVAL = "TIMERVAL";

    //key is used to store time taken to save
    static final String TIMETOSAVE = "SVTIME";

    //key is used to store number of snapshots taken during video recording
    static final String NUMOFVIDEOSNAPSHOTS = "VIDEOSNAPSHOTS";

    //key is used to store just shoot triggered status
    static final String JUSTSHOOTTRIGGER = "JSTRIG";

    //key is used to store just shoot stopped status
    static final String JUSTSHOOTSTOPPED = "JSSTOP";

    //key is used to DELTA pic that was chosen for just shoot
    static final String JSDELTA = "JSDELTA";

    //key is used to BEST pic that was chosen for just shoot
    static final String JSBEST = "JSBEST";

    //key is used to store just shot short Pic taken in the sequence that was saved
    static final String JSVIDEO = "JSVIDEO";

    //key is used to know what just shoot type was used
    static final String JSSHOTTYPE = "JSSHOTTYP";

    //key is used to store the resolution of the preview window
    static final String DIMENSION = "TAPDIMENSION";

    //key is used to store the tap to focus or touch to focus location for the capture
    static final String TAPLOCATION = "TAPLOCATION";

    //key is used to store duration of tap to focus or touch to focus for the capture
    static final String TOUCH_DURATION = "TOUCHTME";

    //key is used to store the wnr processing time
    static final String WNRPROCESSINGTIME = "WNRPRCSSTME";

    //key is used to store the subject distance
    static final String SUBJECTDISTANCE = "SUBJECTDISTANCE";

    //key is used to store the number of faces in the field of view, if face detection is supported
    static final String NUMBEROFFACESDETECTED = "NUMFACEDET";

    //key is used for stitch time
    static final String PANSAVETIME = "PANSAVETIME";

    //key is used for HDR merge time
    static final String HDRMERGETIME = "HDRMERGETIME";

    //key is used for HDR merge status
    static final String HDRMERGESTATUS = "HDRMRGSTATUS";

    //key is used for HDR AutoGhost Decision
    static final String HDRAUTOGHOSTDECISION = "HDRAUTOGHSTDEC";

    //key is used for HDR dynamic range Decision
    static final String HDRDYNRANGEDECISION = "HDRDYNRANGEDEC";

    //key is used for HDR postproc mode selected
    static final String HDRPOSTPROCMODE = "HDRPOSTPROCMODE";

    //key is used for HDR autoyhistogramgroup
    static final String HDRAUTOYHISTOGRAMGROUP = "HDRAUTOYHSTGRMGRP";

    //key is used for recorded video length
    static final String VIDEODURATION = "VIDLNGTH";
    
    //key is used for HDR lux index for exposure times based on hdr scene mode
    static final String HDRLUXINDEX = "HDRLUXINDX";

    //event version per events
    private static final String EVENT_VERSION = "3.2";

    @Override
    void addData(Bundle postCaptureData, Bundle bundle, Object imageData) {
        // imageData must be a CapturedMediaData, or this cast throws ClassCastException.
        CapturedMediaData capturedMediaData = (CapturedMediaData) imageData;
        CaptureRecord record = capturedMediaData.getCaptureRecord();
        Map<SETTING, String> settingValues = record.mSettingValues;

        // use case is used to indicate if it is single use case
        bundle.putString(PostCaptureEvent.USECASE,
                postCaptureData.getString(PostCaptureEvent.USECASE));

        // resolution is used to indicate hd or non-hd.
        PreviewSize previewSize = new PreviewSize(settingValues.get(SETTING.PREVIEW_SIZE));
        // True only when the preview size has the HD widescreen aspect ratio.
        bundle.putBoolean(PostCaptureEvent.RESOLUTION, PreviewSize.isAspectRatio(previewSize,
                AspectRatio.HD_WIDESCREEN));

        // Boolean.valueOf(String) is true only for "true" in any case; a missing setting gives
        // false.
        bundle.putBoolean(PostCaptureEvent.GEOTAGON, Boolean.valueOf(settingValues
                .get(SETTING.GEO_LOCATION)));
        bundle.putString(PostCaptureEvent.VOLUMEKEYFUNCTION, PostCaptureEvent.CAPTURE);
        bundle.putString(PostCaptureEvent.EXPOSURE, ZERO_DOT_ZERO);
        bundle.putString(FLASHMODE, settingValues.get(SETTING.FLASH) == null ? NOT_SUPPORTED
                : settingValues.get(SETTING.FLASH));
        // A missing zoom logs 0. Any other value must be integer text or parseInt throws.
        bundle.putInt(ZOOM, settingValues.get(SETTING.ZOOM) == null ? 0
                : Integer.parseInt(settingValues.get(SETTING.ZOOM)));
        bundle.putLong(TIMETOFOCUS, record.mMetaData.getLong("FOCUS_TIME", 0));
        // Logs only the first three characters, e.g. "external" becomes "ext", so a stored value
        // must have at least three characters. A missing value logs INITIALIZED.
        bundle.putString(STORAGETYPE, settingValues.get(SETTING.STORAGE) == null ? INITIALIZED :
                settingValues.get(SETTING.STORAGE).substring(0,3));
        // Rotation "0" or "180" counts as landscape. Every other value, including a missing one,
        // logs portrait.
        bundle.putString(ORIENTATION, PostCaptureEvent.ZERO.equals(settingValues.get(SETTING.ROTATION)) ||
                PostCaptureEvent.ONE_HUNDRED_EIGHT.equals(settingValues.get(SETTING.ROTATION)) ? 
                        PostCaptureEvent.LANDSCAPE : PostCaptureEvent.PORTRAIT); 
        // The default is true, so a record without FOCUS_SUCCESS reports no failure. The same flag
        // feeds both FOCFAIL and CAFFAIL.
        boolean focusSuccess = record.mMetaData.getBoolean("FOCUS_SUCCESS", true);
        bundle.putBoolean(PostCaptureEvent.FOCUSFAILURE, !focusSuccess);
        bundle.putBoolean(PostCaptureEvent.CAFFAILURE, !focusSuccess);
        bundle.putLong(PostCaptureEvent.TIMETOSHUTTERCALLBACK, record.mMetaData.getLong("SHUTTER_CB_TIME", 0));
        // TAPTOFOC and AUTOFOC come from the same touch-to-focus setting, once as 1/0 and once as
        // a boolean.
        bundle.putInt(PostCaptureEvent.TAPTOFOCUSCOUNT, Boolean.valueOf(settingValues.get(SETTING.TOUCH_TO_FOCUS)) ? 1 : 0);
        bundle.putBoolean(PostCaptureEvent.AUTOFOCUSUSED, Boolean.valueOf(settingValues.get(SETTING.TOUCH_TO_FOCUS)));
        bundle.putBoolean(LogEvent.MICMUTE, postCaptureData.getBoolean(LogEvent.MICMUTE, false));
        bundle.putBoolean(PostCaptureEvent.SHUTTERTONE, Boolean.valueOf(settingValues.get(SETTING.SHUTTER_TONE)));
        // True only when the trigger is TriggerType.KEY; a missing trigger gives false.
        bundle.putBoolean(PostCaptureEvent.VOLKEYUSED,TriggerType.KEY.equals(
                record.mMetaData.getSerializable("CAPTURE_TRIGGER")));
        // Camera id 1 is treated as the front camera.
        bundle.putBoolean(FRONTCAMERAUSED, 1 == record.mCameraId);
		
		// True only when the setting is present and parses to a positive integer; "0" or a missing
		// value gives false.
		bundle.putBoolean(FACEDETECTENABLED, (null == settingValues
				.get(SETTING.MAX_FACE_DETECTION) || Integer
				.parseInt(settingValues.get(SETTING.MAX_FACE_DETECTION)) <= 0) ? false
				: true);
		// Local wall-clock time as HHMM, e.g. 9:05 logs "0905".
		bundle.putString(PostCaptureEvent.TIMEOFPIC, getPicTimeString());
		bundle.putString(PostCaptureEvent.FOCUSLENGTH, INITIALIZED);
		bundle.putInt(PostCaptureEvent.NUMOFPICSINBURSTMODE, record.mMetaData.getInt("MULTI_SHOT_COUNT", 0));
		// A missing touch point logs "0,0".
		bundle.putString(PostCaptureEvent.TAPLOCATION, getTapLocation((PointF) record.mMetaData.getParcelable("TOUCH_LOCATION")));
		bundle.putLong(PostCaptureEvent.TOUCH_DURATION, record.mMetaData.getLong("PRESS_DURATION", 0));
        bundle.putString(PostCaptureEvent.HDR_PREFERENCE, settingValues.get(SETTING.HDR));
        // Width and height are logged in swapped order, e.g. "1920x1080" gives "1080,1920".
        bundle.putString(PostCaptureEvent.DIMENSION, getTapDimension(settingValues.get(SETTING.PREVIEW_SIZE)));
        bundle.putBoolean(LogEvent.SERVICEMODE, postCaptureData.getBoolean(LogEvent.SERVICEMODE));
        bundle.putString(PostCaptureEvent.ROILOCATION, getROI(capturedMediaData));
        bundle.putLong(LogEvent.SHOTSEQUENCEID, record.mSessionId);
        // MEDIANAME is added only on this branch; for other users the key is absent.
        if (CameraApp.getInstance().isUserAMotorolan()) {
            bundle.putString(PostCaptureEvent.MEDIANAME, (capturedMediaData
                    .getFinalFileUri() != null) ? capturedMediaData.getFinalFileUri().getPath() : INITIALIZED);
        }
        //Front camera value will return -1 if the front camera is not supported on the platform, else it will return non -1 value
        bundle.putBoolean(PostCaptureEvent.FRONTCAMERASUPPORT,
                (CameraApp.getInstance().getFrontCameraId() != -1));
        bundle.putBoolean(PostCaptureEvent.AUTOFOCUSAREASUPPORT, record.mMetaData.getBoolean(
                "FOCUS_AREAS_SUPPORTED", false));
        bundle.putBoolean(PostCaptureEvent.CAFSUPPORT, record.mMetaData.getBoolean(
                "CAF_SUPPORTED", false));
        bundle.putString(LogEvent.MODE, getCaptureMode(capturedMediaData.getShotType()));
        // A true folio setting means "CLOSE". A false or missing setting means "OPEN".
        bundle.putString(PostCaptureEvent.FOLIO, Boolean.valueOf(settingValues
                .get(SETTING.FOLIO)) ? "CLOSE" : "OPEN");
        bundle.putString(CAPTURETRIGGER, record.mMetaData.getString(
                "CAPTURE_TRIGGER_CHECKIN", "UNKNOWN"));
        bundle.putInt(HDRLUXINDEX, getLuxValue(capturedMediaData));

        // Runs after the shared keys, so a subclass can overwrite any of them.
        postProcessData(postCaptureData, bundle, capturedMediaData);

        // Runs last, so a LOSTCAP value set here replaces one set by postProcessData.
        processLostCaptures(postCaptureData, bundle, capturedMediaData);
    }

    abstract protected void postProcessData(Bundle postCaptureData, Bundle bundle,
            CapturedMediaData capturedMediaData);

    @Override
    EventType getEventType() {
        return EventType.POST_CAPTURE;
    }

    @Override
    String getEventVersion() {
        return EVENT_VERSION;
    }

    private static String getPicTimeString() {
        Time t = new Time();
        t.setToNow();

        // Time.hour runs 0 to 23, so this is a 24-hour clock; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d%02d", t.hour, t.minute);

    }

    private static String getTapLocation(PointF point) {

        if (null == point) {
            return ZERO_COMMA_ZERO;
        }
        // Floats print with a decimal point, e.g. (120.5, 300) gives "120.5,300.0".
        return String.valueOf(point.x) + "," + String.valueOf(point.y);
    }

    private static String getTapDimension(String previewDimension) {

        if (null == previewDimension) {
            return NOT_FOUND;
        }

        // The preview size is expected as "<width>x<height>".
        String[] pictureDimension = previewDimension.split("x");

        // Any text without exactly one 'x' yields NF rather than a partial value.
        if (pictureDimension.length == 2) { // ensuring that it works on all
                                            // resolution
            return pictureDimension[1] + ',' + pictureDimension[0];
        } else {
            return NOT_FOUND;
        }

    }

    /**
     * Centre of the touch-focus rectangle as "x,y". Otherwise the default "0.0,0.0" is returned,
     * because float concatenation prints the ".0".
     */
    private static String getROI(CapturedMediaData capturedMediaData) {

        PointF roiLocation = new PointF(0, 0);
        String regionOfInterest = roiLocation.x + "," + roiLocation.y;
        
        // Video and other non-image captures always get the default.
        if (!(capturedMediaData instanceof CapturedImageMediaData)) {
            return regionOfInterest;
        }
        
        if (Boolean.valueOf(capturedMediaData.getCaptureRecord().mSettingValues
                .get(SETTING.TOUCH_TO_FOCUS))) {
            RectF region = (RectF) capturedMediaData.getCaptureRecord().mMetaData
                    .getParcelable("ROI_TOUCH_RECT");
            
            if (null != region) {
                // Midpoint of the rectangle, e.g. left 100, right 300 gives x 200.0.
                roiLocation.x = (region.left + region.right) / 2;
                roiLocation.y = (region.top + region.bottom) / 2;
                regionOfInterest = String.valueOf(roiLocation.x) + "," + String.valueOf(roiLocation.y);
            }
        }

        return regionOfInterest;
    }

    /**
     * The LUX setting must hold integer text; Integer.valueOf rejects anything else.
     */
    private static int getLuxValue(CapturedMediaData capturedMediaData) {
        return Integer.valueOf(capturedMediaData.getCaptureRecord().mSettingValues.get(SETTING.LUX));
    }

    /**
     * Checks if a single, multi or panorama capture image data was lost and logs it.
     * 
     * @param postCaptureData
     * @param bundle
     * @param capturedMediaData
     */
    private static void processLostCaptures(Bundle postCaptureData, Bundle bundle,
            CapturedMediaData capturedMediaData) {

        // Only captures whose flow exited early (mExitBeforeDone) and are single, multi or
        // panorama shots are checked. The cast below requires their media data to be
        // CapturedImageMediaData.
        CaptureRecord record = capturedMediaData.getCaptureRecord();

        // Check if a single, multi or panorama capture data was lost
        if ((record.mExitBeforeDone) && (record.mShotType == ShotType.SINGLE ||
                record.mShotType == ShotType.MULTI ||
                record.mShotType == ShotType.PANORAMA)) {

            // Checks if the data was lost somewhere
            CapturedImageMediaData capturedImageMediaData = (CapturedImageMediaData) capturedMediaData;
            MakerNotes makerNotes = capturedImageMediaData.getMakerNotes();

            // The byte buffer is checked first, so a capture with no bytes is always reported as
            // 1, never 2.
            if (capturedImageMediaData.getByteBuffer() == null) {
                // Since capture wasn't successful the byte buffer
                // will be null.
                bundle.putInt(PostCaptureEvent.LOSTCAP, LOST_CAPTURE);
                
            } else if (makerNotes != null && 
                    MakerNotes.getMnLongValue(makerNotes, MotMakerNotesParser.Tags.TAG_HDR_MERGE_STATUS, -1) == -1L &&
                    MakerNotes.getMnLongValue(makerNotes, MotMakerNotesParser.Tags.TAG_HDR_MERGE_TIME, -1) == 0L) {
                // HDR merge did not complete
                bundle.putInt(PostCaptureEvent.LOSTCAP, LOST_HDR_IMAGE);
            }

        }
    }

}
