/*
 * Builds the check-in record for a single-shot still image. postProcessData skips every other shot
 * type, then runs fixed steps in order: placeholder values, values from the capture record and
 * settings, EXIF fields, and maker-note and JS fields. Each later step overwrites only the keys it
 * can read, so missing data leaves the earlier placeholder in place. The session bundle
 * dataFromAnalytics holds the REARCALIBRATION and FRONTCALIBRATION flags, and these are removed
 * once a matching capture has reported its calibration data. The EXIF step also sends the chosen
 * capture mode to the app's analytics, keyed by session id.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;
import android.util.Log;

import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.motorola.camera.CameraApp;
import com.motorola.camera.ShotType;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.makernotes.MakerNotes;
import com.motorola.camera.makernotes.MotMakerNotesParser.Tags;
import com.motorola.camera.settings.AppSettings.SETTING;

import java.util.Map;

public class PostCaptureImageEvent extends PostCaptureEvent {
	private static final String STATIC_TAG = PostCaptureImageEvent.class.getSimpleName();
	/**
	 * Date pattern (day, abbreviated month, four-digit year) passed to getMnDateValue along with
	 * the "NS" fallback when the manufacture date is reported.
	 */
	private static final String MANUFACTURE_DATE_FORMAT = "ddMMMyyyy";
    @Override
    protected void postProcessData(Bundle dataFromAnalytics,
            Bundle dataForCheckIn, CapturedMediaData mediaData) {
        // Casting null yields null, so the null check below still covers a missing argument.
        CapturedImageMediaData imageData = (CapturedImageMediaData)mediaData;

        // Only SINGLE shots produce image check-in data; burst and other shot types leave
        // dataForCheckIn as the caller built it.
        if (imageData == null ||imageData.getShotType() != ShotType.SINGLE) {
            // nothing to do here
            return;
        }

        try {
            // Placeholders must be written first, because the steps below write a key only when
            // they find its value.
            populateDefaultImageValues(dataFromAnalytics, dataForCheckIn, imageData);
            populateOptionalImageValues(dataFromAnalytics, dataForCheckIn, imageData);
            processExifData(dataFromAnalytics, dataForCheckIn, imageData);
            // Without maker notes, the maker-note keys keep their placeholders and no calibration
            // step runs, so the session calibration flags stay set for the next capture.
            if (imageData.getMakerNotes() == null) {
                return;
            }
            processMakerNotes(dataFromAnalytics, dataForCheckIn, imageData);
            processJsValues(dataFromAnalytics, dataForCheckIn, imageData);
        } catch (MetadataException|NumberFormatException e) {
            Log.e(STATIC_TAG, "Exception in postProcessData", e);
        }
    }   

    /**
     * Marks each EXIF and maker-note key as not read yet, using -1, 0, "0" or "INITIALIZED";
     * processExifData and processMakerNotes overwrite these only when they find data.
     */
    private static void populateDefaultImageValues(Bundle dataFromAnalytics, 
                                Bundle dataForCheckIn, CapturedImageMediaData imageData) {
        dataForCheckIn.putBoolean("FLASHFIRED", false);
        dataForCheckIn.putDouble("SUBJECTDISTANCE", 0.0f);
        dataForCheckIn.putInt("HDRAUTOGHSTDEC", -1);
        dataForCheckIn.putInt("HDRDYNRANGEDEC", -1);
        dataForCheckIn.putLong("HDRMRGSTATUS", -1);
        dataForCheckIn.putLong("HDRMERGETIME", -1);
        dataForCheckIn.putString("XPSRTIME", "0");
        dataForCheckIn.putInt("ISOSPEED", -1);
        dataForCheckIn.putInt("LGHTSRC", -1);
        dataForCheckIn.putString("HDRPOSTPROCMODE", "INITIALIZED");
        dataForCheckIn.putLong("HDRAUTOYHSTGRMGRP", -1);
        dataForCheckIn.putString("SCNMODE", "INITIALIZED");
        dataForCheckIn.putInt("WNRENBLD", -1);
        dataForCheckIn.putLong("WNRPRCSSTME", -1);
        dataForCheckIn.putInt("MORPHNOISENBLD", -1);
        dataForCheckIn.putInt("NUMFACEDET", 0);
    }

    /**
     * Adds placeholders that apply only in some cases: calibration keys when the camera used
     * matches a pending calibration flag, JS keys when includeJsTags holds, and a timer value when
     * one was set. Exposure compensation is read from the settings map.
     */
    private static void populateOptionalImageValues(Bundle dataFromAnalytics, 
            Bundle dataForCheckIn, CapturedImageMediaData imageData) {
        CaptureRecord captureRecord = imageData.getCaptureRecord();
        Map<SETTING, String> mSettingValues = captureRecord.mSettingValues;

        // Example: REARCALIBRATION is pending but FRNTCAM is true, so isRearCalibrated becomes
        // false and a front capture does not report the rear calibration. FRNTCAM defaults to
        // false when absent, which counts as rear.
        boolean isRearCalibrated = dataFromAnalytics.containsKey("REARCALIBRATION");
        if (isRearCalibrated) {
            // Rear camera has just calibrated, check if its front/rear
            boolean isFront = dataForCheckIn.getBoolean("FRNTCAM");
            isRearCalibrated = !isFront;
        }

        // A pending front calibration counts only when this capture came from the front camera.
        boolean isFrontCalibrated = dataFromAnalytics.containsKey("FRONTCALIBRATION");        
        if (isFrontCalibrated) {
            // If front camera has just calibrated, check if its front/rear
            isFrontCalibrated = dataForCheckIn.getBoolean("FRNTCAM");
        }

        // "NS" and 0 stand for not set; processCalibrationIfRequired replaces them with maker-note
        // values when maker notes exist.
        if (isRearCalibrated || isFrontCalibrated) {
            dataForCheckIn.putInt("ROLLOFF", 0);
            dataForCheckIn.putInt("COLOR", 0);
            dataForCheckIn.putInt("CAL", 0);
            dataForCheckIn.putInt("CIEOTP", 0);
            dataForCheckIn.putInt("AWBOTP", 0);
            dataForCheckIn.putInt("FOCCAL", 0);
            dataForCheckIn.putString("MANFCTID", "NS");
            dataForCheckIn.putString("MANFCTDATE", "NS");
            dataForCheckIn.putString("CALVER", "NS");
        }

        if (includeJsTags(imageData)) {
            dataForCheckIn.putBoolean("JSBEST", false);
            dataForCheckIn.putBoolean("JSVIDEO", false);
            dataForCheckIn.putInt("JSTRIG", -1);
            dataForCheckIn.putInt("JSSTOP", -1);
        }

        // TIMER_CHECKIN defaults to 0, so TIMERVAL is added only when a positive timer was used.
        final int timerValue = captureRecord.mMetaData.getInt("TIMER_CHECKIN", 0);

        if (timerValue > 0) {
            dataForCheckIn.putInt("TIMERVAL", timerValue);
        }

        // Map.get gives null when the setting is absent, and that null is stored as the XPSR
        // value.
        dataForCheckIn.putString("XPSR", mSettingValues.get(SETTING.EXPOSURE_COMPENSATION));
    }

    /**
     * Reads capture fields from the EXIF sub-IFD directory. The method returns before writing
     * anything when there is no metadata or no such directory, which leaves MODE unset and no mode
     * sent to analytics.
     */
    private static void processExifData(Bundle dataFromAnalytics, 
            Bundle dataForCheckIn, CapturedImageMediaData imageData) throws MetadataException {
        Metadata metadata = imageData.getMetadata();

        if (metadata == null) {
            return;
        }

        ExifSubIFDDirectory directory = metadata.getDirectory(ExifSubIFDDirectory.class);

        if (null == directory) {
            return;
        }

        String mode = null;
        // Tag 41986 carries the image type: 1 for DIS, 2 for HDR
        int imageType = getExifIntValue(directory, 41986, 0);
        if (imageType == 1) {
            mode = "DIS";
        } else if (imageType == 2) {
            mode = "HDR";
        } else {
            mode = getCaptureMode(imageData.getShotType());
        }

        dataForCheckIn.putString("MODE", mode);
        // Passes the mode to analytics under the capture's session id so that the shot-to-shot
        // record for that session carries it.
        CameraApp.getInstance().getAnalytics().setShotToShotMode(imageData.getCaptureRecord().mSessionId,
                mode);

        final int flashInExif = 0;
        boolean isFlashFired = dataFromAnalytics.getBoolean("FLASHFIRED", false);

        // Use Data Intent value for Auto Flash decision making.
        if (!"auto".equals(dataForCheckIn.getString("FLASHMODE"))) {
            isFlashFired = false;
        } else {
            // If its auto, and not flash fired by driver, then use exif value. 
            if (!isFlashFired) {
                isFlashFired = (getExifIntValue(directory, ExifSubIFDDirectory.TAG_FLASH,
                    flashInExif) == 0x19);
            }
        }

        dataForCheckIn.putBoolean("FLASHFIRED", isFlashFired);

        final double subjectDistance =
            getExifDoubleValue(directory, ExifSubIFDDirectory.TAG_SUBJECT_DISTANCE, -1);

        // -1 marks a missing tag, so SUBJECTDISTANCE keeps its 0.0 placeholder; a stored value of
        // exactly -1 is treated the same way.
        if (subjectDistance != -1) {
            // Rounds to two decimals: 1.23456 → round(123.456) = 123 → 1.23.
            dataForCheckIn.putDouble("SUBJECTDISTANCE", Math.round(subjectDistance * 100)/(double)100);
        }

        final float exposureTime =
            getExifFloatValue(directory, ExifSubIFDDirectory.TAG_EXPOSURE_TIME, -1);

        // Only a positive exposure time replaces the "0" placeholder. It is stored as text, e.g.
        // 0.01 → "0.01".
        if (exposureTime > 0) {
            dataForCheckIn.putString("XPSRTIME", Float.toString(exposureTime));
        }

        // Like the light source below, the value is written only when the tag exists; otherwise
        // the -1 placeholder stays.
        final int isoSpeed = getExifIntValue(directory, ExifSubIFDDirectory.TAG_ISO_EQUIVALENT, -1);

        if (isoSpeed != -1) {
            dataForCheckIn.putInt("ISOSPEED", isoSpeed);
        }

        final int lightSource = getExifIntValue(directory, ExifSubIFDDirectory.TAG_LIGHT_SOURCE, -1);
        if (lightSource != -1) {
            dataForCheckIn.putInt("LGHTSRC", lightSource);
        }
    }

    /**
     * Overwrites the HDR, scene-mode, noise-reduction and face-count placeholders with maker-note
     * values. Each fallback equals its placeholder, so a missing tag gives the same value as
     * before. It then handles calibration.
     */
    private static void processMakerNotes(Bundle dataFromAnalytics, Bundle dataForCheckIn,
            CapturedImageMediaData imageData) throws NumberFormatException {
        MakerNotes makerNotes = imageData.getMakerNotes();

        dataForCheckIn.putInt("HDRAUTOGHSTDEC", MakerNotes.getMnIntValue(makerNotes,
            Tags.TAG_HDR_AUTO_GHOST_DECISION, -1));

        dataForCheckIn.putInt("HDRDYNRANGEDEC",  MakerNotes.getMnIntValue(makerNotes,
            Tags.TAG_HDR_DYNAMIC_RANGE_DECISION, -1));

        dataForCheckIn.putLong("HDRMRGSTATUS", MakerNotes.getMnLongValue(makerNotes,
            Tags.TAG_HDR_MERGE_STATUS, -1L));

        dataForCheckIn.putLong("HDRMERGETIME", MakerNotes.getMnLongValue(makerNotes,
            Tags.TAG_HDR_MERGE_TIME, -1L));

        dataForCheckIn.putString("HDRPOSTPROCMODE", MakerNotes.getMnStringValue(makerNotes,
            Tags.TAG_HDR_POST_PROC_MODE, "INITIALIZED"));

        dataForCheckIn.putLong("HDRAUTOYHSTGRMGRP", MakerNotes.getMnLongValue(makerNotes,
            Tags.TAG_HDR_AUTO_Y_HISTOGRAM_GROUP, -1L));

        dataForCheckIn.putString("SCNMODE", MakerNotes.getMnStringValue(makerNotes,
            Tags.TAG_SCENEMODE, "INITIALIZED"));

        dataForCheckIn.putInt("WNRENBLD", MakerNotes.getMnIntValue(makerNotes,
            Tags.TAG_WNR_ENABLED, -1));

        dataForCheckIn.putLong("WNRPRCSSTME", MakerNotes.getMnLongValue(makerNotes,
            Tags.TAG_WNR_PROCESSING_TIME, -1L));

        dataForCheckIn.putInt("MORPHNOISENBLD", MakerNotes.getMnIntValue(makerNotes,
            Tags.TAG_MORPHO_NOISE_ENABLED, -1));

        dataForCheckIn.putInt("NUMFACEDET", MakerNotes.getMnIntValue(makerNotes,
                Tags.TAG_FD_NUMFACES, 0));

        // Runs last because it also clears the session calibration flags once their data has been
        // written.
        processCalibrationIfRequired(dataFromAnalytics,dataForCheckIn,imageData);
    }

    /**
     * Repeats the front/rear test from populateOptionalImageValues, replaces the "NS"/0
     * calibration placeholders with maker-note values, and then clears the pending flags in both
     * the session bundle and CameraReadyEvent, so that each calibration is reported by one
     * matching capture.
     */
    private static void processCalibrationIfRequired(Bundle dataFromAnalytics,
            Bundle dataForCheckIn, CapturedImageMediaData imageData) throws NumberFormatException {
        boolean isRearCalibrated = dataFromAnalytics.containsKey("REARCALIBRATION");
        
        if (isRearCalibrated) {
            // Rear camera has just calibrated, check if its front/rear
            boolean isFront = dataForCheckIn.getBoolean("FRNTCAM");
            isRearCalibrated = !isFront;
        }

        boolean isFrontCalibrated = dataFromAnalytics.containsKey("FRONTCALIBRATION");
        
        if (isFrontCalibrated) {
            // If front camera has just calibrated, check if its front/rear
            isFrontCalibrated = dataForCheckIn.getBoolean("FRNTCAM");
        }

        MakerNotes makerNotes = imageData.getMakerNotes();

        if (isRearCalibrated || isFrontCalibrated) {
            dataForCheckIn.putInt("ROLLOFF", MakerNotes.getMnIntValue(makerNotes,
                Tags.TAG_CAL_ROLLOFF_ENABLED, 0));

            dataForCheckIn.putInt("COLOR", MakerNotes.getMnIntValue(makerNotes,
                Tags.TAG_CAL_COLOR_ENABLED, 0));

            dataForCheckIn.putInt("CAL", MakerNotes.getMnIntValue(makerNotes,
                Tags.TAG_CAL_CALSTATUS, 0));

            dataForCheckIn.putInt("CIEOTP", MakerNotes.getMnIntValue(makerNotes,
                Tags.TAG_CAL_CHECK_CIE_OTP, 0));

            dataForCheckIn.putInt("AWBOTP", MakerNotes.getMnIntValue(makerNotes,
                Tags.TAG_CAL_CHECK_AWB_OTP, 0));

            dataForCheckIn.putInt("FOCCAL", MakerNotes.getMnIntValue(makerNotes,
                Tags.TAG_AF_CAL_INFO_VALID, 0));

            dataForCheckIn.putString("MANFCTID", MakerNotes.getMnStringValue(makerNotes,
                Tags.TAG_OTP_MANUFACTURE_ID, "NS"));

            dataForCheckIn.putString("MANFCTDATE", MakerNotes.getMnDateValue(makerNotes,
                Tags.TAG_OTP_MANUFACTURE_DATE, MANUFACTURE_DATE_FORMAT, "NS"));

            dataForCheckIn.putString("CALVER", MakerNotes.getMnStringValue(makerNotes,
                Tags.TAG_CAL_VERSION, "NS"));
        }

        // The rear flag is cleared only after a rear capture has reported it; front captures leave
        // it pending.
        if (isRearCalibrated) {
            // Remove the rear calibration key from the ongoing session
            dataFromAnalytics.remove("REARCALIBRATION");
            // Reset data in Camera Ready Event
            CameraReadyEvent.clearCameraCalibration("REAR_CAMERA_CALIBRATED");
        }

        // When FRNTSPRT is absent, getBoolean returns false, so this branch then clears the front
        // flag on every call.
        if (isFrontCalibrated || !dataForCheckIn.getBoolean("FRNTSPRT")) {
            // Either the front camera calibration has been reported, or the front camera is
            // not supported; remove the key and reset the check-in values.
            dataFromAnalytics.remove("FRONTCALIBRATION");
            // Reset data in Camera Ready Event
            CameraReadyEvent.clearCameraCalibration("FRONT_CAMERA_CALIBRATED");
        }
    }

    /**
     * Runs only after maker notes are confirmed present. It replaces the JS placeholders and adds
     * JSSHOTTYP and JSDELTA, which have no earlier placeholder and so appear only on this path.
     * Missing capture metadata flags read as false, and missing maker-note tags read as -1.
     */
    private static void processJsValues(Bundle dataFromAnalytics, Bundle dataForCheckIn,
            CapturedImageMediaData imageData) throws NumberFormatException {
        if (includeJsTags(imageData)) {
            Bundle metaData = imageData.getCaptureRecord().mMetaData;
            dataForCheckIn.putBoolean("JSBEST", metaData.getBoolean("JS_BEST_SHOT"));
            dataForCheckIn.putBoolean("JSVIDEO", metaData.getBoolean("JS_VIDEO"));

            MakerNotes makerNotes = imageData.getMakerNotes();

            dataForCheckIn.putInt("JSSHOTTYP", MakerNotes.getMnIntValue(makerNotes,
                Tags.TAG_VFW_SHOT_TYPE, /*INVALID*/ -1));

            dataForCheckIn.putInt("JSTRIG", MakerNotes.getMnIntValue(makerNotes,
                Tags.TAG_VFW_BEST_SHOT_BIT_FIELD, /*INVALID*/ -1));

            dataForCheckIn.putInt("JSSTOP", MakerNotes.getMnIntValue(makerNotes,
                Tags.TAG_VFW_SEQ_BIT_FIELD, /*INVALID*/ -1));


            dataForCheckIn.putInt("JSDELTA", MakerNotes.getMnIntValue(makerNotes,
                Tags.TAG_VFW_BEST_SHOT_SHUTTER_DELTA, /*INVALID*/ -1));

        }
    }

    /**
     * Both BACKGROUND_PROCESSING and VISIONFW must be exactly "on". Calling equals on the literal
     * makes a missing setting (null) give false instead of throwing.
     */
    private static boolean includeJsTags(CapturedImageMediaData imageData) {
        boolean includeJsData = false;
        final CaptureRecord captureRecord = imageData.getCaptureRecord();
        final SETTING bgSetting = SETTING.BACKGROUND_PROCESSING;
        final String onValue = "on";

        includeJsData = (onValue.equals(captureRecord.mSettingValues.get(bgSetting)) &&
            onValue.equals(captureRecord.mSettingValues.get(SETTING.VISIONFW)));

        return includeJsData;
    }

    /**
     * Returns the default only when the tag is absent. A tag that is present but cannot be
     * converted throws MetadataException, which ends all processing in postProcessData's catch.
     */
    private static int getExifIntValue(ExifSubIFDDirectory directory, int tag, int defaultValue)
        throws MetadataException {
        if (!directory.containsTag(tag)) {
            return defaultValue;
        }
        return directory.getInt(tag);
    }

    /**
     * Same absent-tag rule as getExifIntValue, with a double result; subject distance uses it with
     * -1 as the missing marker.
     */
    private static double getExifDoubleValue(ExifSubIFDDirectory directory, int tag,
                                                 double defaultValue) throws MetadataException {
        if (!directory.containsTag(tag)) {
            return defaultValue;
        }
        return directory.getDouble(tag);
    }

    /**
     * Same absent-tag rule with a float result; exposure time uses it, and callers treat any value
     * of 0 or below as missing.
     */
    private static float getExifFloatValue(ExifSubIFDDirectory directory, int tag,
        float defaultValue) throws MetadataException {
        if (!directory.containsTag(tag)) {
            return defaultValue;
        }
        return directory.getFloat(tag);
    }
}
