/*
 * Keeps one instance of every camera setting class and registers each under a SETTING constant in
 * an insertion-ordered map. Bulk passes walk that map in registration order. The constructor fills
 * the map and then prunes stale SharedPreferences keys, so the removals are done before any
 * persisted value can be read through this instance. Callers then read persisted values and, on
 * the camera handler thread, set up, read from or write into a Camera.Parameters object, with each
 * setting's CameraParamBehavior doing the per-setting work. pullSettingsForCheck snapshots every
 * setting's check value as a String, and checkSettings later compares the live values with that
 * snapshot and reports the settings whose values differ.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistBehavior;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Manages the group of camera settings. Each available camera setting is held
 * here and registered under a {@link SETTING} constant so that operations on
 * them can be done over the whole collection. This class:
 * <p>
 * 1) Reads all settings from the camera parameters it receives.
 * <p>
 * 2) Reads the persisted settings.
 * <p>
 * 3) Writes the settings back to a parameters object to be sent to the
 * camera.
 * <p>
 * 4) Maintains a version in preferences so that stale settings can be removed.
 */
public class AppSettings {
    private static final String TAG = AppSettings.class.getSimpleName();
    /**
     * Preference key holding the schema version that validatePrefsVersion compares and rewrites.
     * Changing this string makes every install read the default -1, so every removal block would
     * run once more.
     */
    public static final String KEY_PREFS_VERSION =
            "com.motorola.camera.settings.version";
    /**
     * validatePrefsVersion returns early only when the stored version equals this value. Otherwise
     * it runs each removal block whose bound is above the stored version and writes this value
     * back. Example: a stored 1 runs the "< 2" and "< 3" blocks, then stores 3. A stored value
     * above 3 runs no block and is overwritten with 3.
     */
    public static final int CURRENT_PREFS_VERSION = 3;

    // The settings we support.
    public static enum SETTING
    // @formatter:off - turn off standard formatting (too much indentation)
     {

         /**
          * Constant order fixes each ordinal, and getSetting(int) maps ordinals back through
          * mLookup. Inserting a constant therefore shifts the ordinal of every constant after it:
          * here ACTIONS_QD_TUTORIAL is 0, AF_SETTING 1, ALLOW_ISO 2 and ALTM 3. A constant may
          * have no object registered in AppSettings, and get returns null for such a constant.
          */
         ACTIONS_QD_TUTORIAL,
         AF_SETTING,
         ALLOW_ISO,
         ALTM,
         ALTM_STRENGTH,
         ALWAYS_AWARE,
         ALWAYS_AWARE_POPUP,
         ALWAYS_AWARE_SUPPORTED,
         ALWAYS_AWARE_CONTEXT_OVERLAY,
         AUTO_EXPOSURE_LOCK,
         AUTO_WHITE_BALANCE_LOCK,
         AU_TAG,
         AWB_SETTING,
         BACKGROUND_PROCESSING,
         BRIGHTNESS_ALLOWED,
         BURST_STATUS,
         CAMERA_FACING,
         CAPTURE_INTENT,
         COMPOSITION_GUIDE,
         DBG_LOG_AEC,
         DBG_LOG_AF,
         DBG_LOG_AWB,
         DC_OFFSET_AUTO,
         DC_OFFSET_MANUAL,
         DTFE_ROI_LOCK,
         EXPOSURE_COMPENSATION,
         EXPOSURE_WEIGHT,
         FACE_DETECT,
         FIRST_TIME_DTFE_USE,
         FIRST_TIME_GALLERY_USE,
         FIRST_TIME_USE,
         FIRST_TIME_WHEEL_USAGE,
         FIRST_TIME_WHEEL_USE,
         FLASH,
         FLASH_HW,
         FLASH_SW,
         FOCUS,
         FOCUS_AREAS,
         FOCUS_BRACKET,
         FOLIO,
         GEO_LOCATION,
         GEO_LOCATION_EULA,
         HDR,
         HDR_FRAMES,
         HDR_SAVE_ORIGINAL,
         HORIZ_VIEW_ANGLE,
         IMAGE_RATIO,
         IMAGE_RATIO_FORCE,
         IMAGE_STABILIZATION,
         INSTANT_ON,
         ISO,
         JUST_SHOOT_AUDIO,
         JUST_SHOOT_REPLACE,
         JUST_SHOOT_VIDEO,
         LENS_SHADING,
         LUMA_ADAPTATION,
         LUX,
         MAX_FACE_DETECTION,
         MAX_STILL_FPS,
         MCE,
         MEMORY_STATS,
         METERING_AREAS,
         MORPHO_DENOISE,
         MORPHO_VNR,
         MOT_3A,
         MOT_AF_PRESNAP_MODE,
         MOT_ENV_MODE,
         MOT_HDR,
         MOT_IHDR,
         MOT_SW_FLASH,
         MULTI_SHOT_RATE,
         NIGHT_MODE,
         NIGHT_MODE_DIALOG,
         OCR,
         PANORAMA,
         PICTURE_SIZE,
         PREVIEW_FORMAT,
         PREVIEW_FPS_RANGE,
         PREVIEW_HIST,
         PREVIEW_SIZE,
         QC_CDS,
         QC_TINTLESS,
         QC_TNR,
         QC_VIDEO_TNR,
         QC_ZSL,
         QUICK_DRAW,
         QUICK_DRAW_DIALOG,
         QUICK_DRAW_IMPL,
         RECORDING_HINT,
         REC_MULTI_SHOT_MODE,
         RESET_ROI_SETTING,
         RINGER_MODE,
         ROTATION,
         SCENE_MODE,
         SHUTTER_TONE,
         SLOW_MOTION_VIDEO,
         SLOW_MOTION_OVR_VIDEO,
         SLOW_MOTION_VIDEO_UI,
         STORAGE,
         SURFACE_SIZE,
         TEMPORAL_NOISE,
         THUMBNAIL_SIZE,
         TIMER,
         TOUCH_TO_FOCUS,
         TOUCH_TO_FOCUS_DIALOG,
         VERT_VIEW_ANGLE,
         VIDEO_FLIP,
         VIDEO_HDR,
         VIDEO_MODE,
         VIDEO_PROFILE,
         VIDEO_SIZE,
         VIDEO_SIZE_OVERRIDE,
         VIDEO_SNAPSHOT,
         VIDEO_STABILIZATION,
         VIDEO_UHD_DIALOG,
         VISIONFW,
         VFW_CONFIG,
         WHITE_BALANCE,
         WNR,
         ZOOM,
         ZSL,
         ZSL_MARKER,
         ;
         // @formatter:on - turn formatting back on

        // Keeps from having to use values() in the lookup methods.
        private static final Map<Integer, SETTING> mLookup =
                new HashMap<Integer, SETTING>();
        /**
         * Keyed by toString(), which for these constants is the declared name because the enum
         * does not override it. Lookups are case-sensitive, so "ZOOM" finds ZOOM while "zoom"
         * returns null.
         */
        private static final Map<String, SETTING> mStringLookup =
                new HashMap<String, SETTING>();

        static {
            // Both maps are declared above this block because static initialization runs top to
            // bottom. values() returns a new array on each call, so the copy is taken once here.
            final SETTING[] all = values();
            for (SETTING setting : all) {
                // Ordinal keys are autoboxed Integers, so getSetting(3) looks up Integer 3 and
                // returns ALTM.
                mLookup.put(setting.ordinal(), setting);
                mStringLookup.put(setting.toString(), setting);
            }
        }

        /**
         * Looks up a setting by its ordinal.
         *
         * @param ordinal ordinal rep of this setting
         * @return the Setting, or null if there is none
         */
        public static SETTING getSetting(int ordinal) {
            // An ordinal outside the constant range, such as -1, returns null instead of throwing
            // as values()[ordinal] would.
            return mLookup.get(ordinal);
        }

        /**
         * Looks up a constant by its exact declared name and returns null for an unknown name or
         * for null, where valueOf would throw.
         */
        public static SETTING getSetting(String name) {
            return mStringLookup.get(name);
        }
    }

    /**
     * Registry behind every bulk pass. LinkedHashMap iteration follows the order of the puts in
     * the constructor, not the enum order, so that order decides which setting reads, writes or
     * sets up first. The map is filled once in the constructor and only read afterwards, by the
     * synchronized methods.
     */
    private final Map<SETTING, ISetting> mSettings =
            new LinkedHashMap<SETTING, ISetting>();

    /*
     * These define the individual settings that make up the settings group.
     * These are public so that they may be directly accessed.
     */
    // @formatter:off - turn off standard formatting (too much indentation)
    public final CameraFacingSetting mCameraFacingSetting = new CameraFacingSetting();
    /**
     * These fields are created during field initialization, which runs before the constructor
     * body, so every object already exists when the constructor registers it. A field, its typed
     * getter and get(SETTING) for its key all reach the same instance.
     */
    public final CaptureIntentSetting mCaptureIntentSetting = new CaptureIntentSetting();
    public final CompositionGuideSetting mCompositionGuideSetting = new CompositionGuideSetting();
    public final DcOffsetAutoSetting mDcOffsetAutoSetting = new DcOffsetAutoSetting();
    public final DcOffsetManualSetting mDcOffsetManualSetting = new DcOffsetManualSetting();
    public final FlashSetting mFlashSetting = new FlashSetting();
    public final FocusModeSetting mFocusModeSetting = new FocusModeSetting();
    public final FolioSetting mFolioSetting = new FolioSetting();
    public final LocationSetting mLocationSetting = new LocationSetting();
    public final LocationEulaSetting mLocationEulaSetting = new LocationEulaSetting();
    public final LumaAdaptationSetting mLumaAdaptationSetting = new LumaAdaptationSetting();
    public final HdrSetting mHdrSetting = new HdrSetting();
    public final ImageRatioSetting mImageRatioSetting = new ImageRatioSetting();
    public final PanoramaSetting mPanoramaSetting = new PanoramaSetting();
    public final ShutterToneSetting mShutterToneSetting = new ShutterToneSetting();
    public final SlowMotionSetting mSlowMotionSetting = new SlowMotionSetting();
    public final SlowMotionOvrSetting mSlowMotionOvrSetting = new SlowMotionOvrSetting();
    public final StorageSetting mStorageSetting = new StorageSetting();
    public final TemporalNoiseSetting mTemporalNoiseSetting = new TemporalNoiseSetting();
    public final ZoomSetting mZoomSetting = new ZoomSetting();
    public final RotationSetting mRotationSetting = new RotationSetting();
    public final VideoHdrSetting mVideoHdrSetting = new VideoHdrSetting();
    public final VideoProfileSetting mVideoProfileSetting = new VideoProfileSetting();
    public final PictureSizeSetting mPictureSizeSetting = new PictureSizeSetting();
    public final PreviewSizeSetting mPreviewSizeSetting = new PreviewSizeSetting();
    public final ThumbnailSizeSetting mThumbnailSizeSetting = new ThumbnailSizeSetting();
    public final VideoSnapshotSetting mVideoSnapshotSetting = new VideoSnapshotSetting();
    public final RecordingHintSetting mRecordingHintSetting = new RecordingHintSetting();
    public final PreviewFpsRangeSetting mPreviewFpsRangeSetting = new PreviewFpsRangeSetting();
    public final ZslSetting mZslSetting = new ZslSetting();
    public final ZslMarkerSetting mZslMarkerSetting = new ZslMarkerSetting();
    public final AutoWhiteBalanceLockSetting mAutoWhiteBalanceLockSetting = new AutoWhiteBalanceLockSetting();
    public final AutoExposureLockSetting mAutoExposureLockSetting = new AutoExposureLockSetting();
    public final Mot3ASetting mMot3ASetting = new Mot3ASetting();
    public final MotEnvModeSetting mMotEnvModeSetting = new MotEnvModeSetting();
    public final FirstTimeUseSetting mFirstTimeUseSetting = new FirstTimeUseSetting();
    public final InstantOnSetting mInstantOnSetting = new InstantOnSetting();
    public final PreviewFormatSetting mPreviewFormatSetting = new PreviewFormatSetting();
    public final HorizViewAngleSetting mHorizViewAngleSetting = new HorizViewAngleSetting();
    public final VertViewAngleSetting mVertViewAngleSetting = new VertViewAngleSetting();
    public final TouchToFocusSetting mTouchToFocusSetting = new TouchToFocusSetting();
    public final MaxFaceDetectionSetting mMaxFaceDetectionSetting = new MaxFaceDetectionSetting();
    public final FocusAreasSetting mFocusAreasSetting = new FocusAreasSetting();
    public final MeteringAreasSetting mMeteringAreasSetting = new MeteringAreasSetting();
    public final FirstTimeWheelUsageSetting mFirstTimeWheelUsageSetting = new FirstTimeWheelUsageSetting();
    public final FirstTimeWheelUseSetting mFirstTimeWheelUseSetting = new FirstTimeWheelUseSetting();
    public final HdrSaveOriginalSetting mHdrSaveOriginalSetting = new HdrSaveOriginalSetting();
    public final QuickDrawDialogSetting mQuickDrawDialogSetting = new QuickDrawDialogSetting();
    public final QuickDrawSetting mQuickDrawSetting = new QuickDrawSetting();
    public final QuickDrawImplSetting mQuickDrawImplSetting = new QuickDrawImplSetting();
    public final VideoStabilizationSetting mVideoStabilizationSetting = new VideoStabilizationSetting();
    public final FirstTimeGalleryUseSetting mFirstTimeGalleryUseSetting = new FirstTimeGalleryUseSetting();
    public final WnrSetting mWnrSetting = new WnrSetting();
    public final PreviewHistSetting mPreviewHistSetting = new PreviewHistSetting();
    public final MotAfPreSnapModeSetting mMotAfPreSnapModeSetting = new MotAfPreSnapModeSetting();
    public final LogAecSetting mLogAecSetting = new LogAecSetting();
    public final LogAfSetting mLogAfSetting = new LogAfSetting();
    public final LogAwbSetting mLogAwbSetting = new LogAwbSetting();
    public final QcZslSetting mQcZslSetting = new QcZslSetting();
    public final RecMultiShotModeSetting mRecMultiShotModeSetting = new RecMultiShotModeSetting();
    public final SceneModeSetting mSceneModeSetting = new SceneModeSetting();
    public final MotHdrSetting mMotHdrSetting = new MotHdrSetting();
    public final MotIHdrSetting mMotIHdrSetting = new MotIHdrSetting();
    public final VideoSizeOverrideSetting mVideoSizeOverrideSetting = new VideoSizeOverrideSetting();
    public final MorphoDenoiseSetting mMorphoDenoiseSetting = new MorphoDenoiseSetting();
    public final QcTintlessSetting mQcTintlessSetting = new QcTintlessSetting();
    public final ExposureCompSetting mExposureCompSetting = new ExposureCompSetting();
    public final WhiteBalanceSetting mWhiteBalanceSetting = new WhiteBalanceSetting();
    public final AltmSetting mAltmSetting = new AltmSetting();
    public final AltmStrengthSetting mAltmStrengthSetting = new AltmStrengthSetting();
    public final VideoFlipSetting mVideoFlipSetting = new VideoFlipSetting();
    public final VideoModeSetting mVideoModeSetting = new VideoModeSetting();
    public final VideoSizeSetting mVideoSizeSetting = new VideoSizeSetting();
    public final VideoUhdDialogSetting mVideoUhdDialogSetting = new VideoUhdDialogSetting();
    public final VisionFwSetting mVisionFwSetting = new VisionFwSetting();
    public final BurstStatusSetting mBurstStatusSetting = new BurstStatusSetting();
    public final BackgroundProcessingSetting mBgProcessSetting = new BackgroundProcessingSetting();
    public final MultiShotRateSetting mMultiShotRateSetting = new MultiShotRateSetting();
    public final AlwaysAwareSupported mAwareSupported = new AlwaysAwareSupported();
    public final AlwaysAwareSetting mAlwaysAwareSetting = new AlwaysAwareSetting();
    public final AlwaysAwarePopupSetting mAwarePopupSetting = new AlwaysAwarePopupSetting();
    public final AlwaysAwareContextOverlaySetting mAwareOverlaySetting = new AlwaysAwareContextOverlaySetting();
    public final ExposureWeightSetting mExposureWeightSetting = new ExposureWeightSetting();
    public final MceSetting mMceSetting = new MceSetting();
    public final JustShootReplaceSetting mJSReplaceSetting = new JustShootReplaceSetting();
    public final JustShootVideoSetting mJSVideoSetting = new JustShootVideoSetting();
    public final JustShootAudioSetting mJSAudioSetting = new JustShootAudioSetting();
    public final AuTagSetting mAuTagSetting = new AuTagSetting();
    public final AwbSetting mAwbSetting = new AwbSetting();
    public final AfSetting mAfSetting = new AfSetting();
    public final LensShading mLensShading = new LensShading();
    public final ActionsQdTutorialSetting mActionsQdTutorialSetting = new ActionsQdTutorialSetting();
    public final ResetRoiSetting mResetRoiSetting = new ResetRoiSetting();
    public final TimerSetting mTimerSetting = new TimerSetting();
    public final RingerModeSetting mRingerModeSetting = new RingerModeSetting();
    public final FlashHwSetting mFlashHwSetting = new FlashHwSetting();
    public final FlashSwSetting mFlashSwSetting = new FlashSwSetting();
    public final VfwConfigSetting mVfwConfigSetting = new VfwConfigSetting();
    public final FirstTimeDtfeSetting mFirstTimeDtfeSetting = new FirstTimeDtfeSetting();
    public final HdrFramesSetting mHdrFramesSetting = new HdrFramesSetting();
    public final QCCDSModeSetting mQCCDSModeSetting = new QCCDSModeSetting();
    public final MotSwFlashSetting mMotSwFlashSetting = new MotSwFlashSetting();
    public final MemoryStatsSetting mMemoryStatsSetting = new MemoryStatsSetting();
    public final NightModeSetting mNightModeSetting = new NightModeSetting();
    public final NightModeDialogSetting mNightModeDialogSetting = new NightModeDialogSetting();
    public final QcTnrSetting mQcTnrSetting = new QcTnrSetting();
    public final QcVideoTnrSetting mQcVideoTnrSetting = new QcVideoTnrSetting();
    public final SurfaceSizeSetting mSurfaceSizeSetting = new SurfaceSizeSetting();
    public final BrightnessAllowedSetting mBrightnessAllowedSetting = new BrightnessAllowedSetting();
    public final FaceDetectSetting mFaceDetectSetting = new FaceDetectSetting();
    public final IsoSetting mIsoSetting = new IsoSetting();
    public final AllowIsoSetting mAllowIsoSetting = new AllowIsoSetting();
    public final RoiLockSetting mRoiLockSetting = new RoiLockSetting();
    public final LuxValueSetting mLuxValueSetting = new LuxValueSetting();
    public final MaxStillFpsSetting mMaxStillFpsSetting = new MaxStillFpsSetting();
    public final ImageStabilizationSetting mImageStabilizationSetting = new ImageStabilizationSetting();
    // @formatter:on - turn the formatting back on


    /**
     * Registers all settings and validates the persisted preference version.
     */
    public AppSettings() {
        // Place all settings into the map for ease of management.
        // The map keeps insertion order, which is the order settings are
        // processed in.
        // @formatter:off - turn off standard formatting (too much indentation)
        mSettings.put(SETTING.ALTM, mAltmSetting);
        // Moving a put line changes when that setting acts relative to the others in every bulk
        // method; for example, ALTM is currently visited first and ALTM_STRENGTH second.
        mSettings.put(SETTING.ALTM_STRENGTH, mAltmStrengthSetting);
        mSettings.put(SETTING.CAMERA_FACING, mCameraFacingSetting);
        mSettings.put(SETTING.CAPTURE_INTENT, mCaptureIntentSetting);
        mSettings.put(SETTING.DC_OFFSET_AUTO, mDcOffsetAutoSetting);
        mSettings.put(SETTING.DC_OFFSET_MANUAL, mDcOffsetManualSetting);
        // FLASH_HW and FLASH_SW are put before FLASH, so each pass handles both of them before
        // FLASH.
        mSettings.put(SETTING.FLASH_HW, mFlashHwSetting);
        mSettings.put(SETTING.FLASH_SW, mFlashSwSetting);
        mSettings.put(SETTING.FLASH, mFlashSetting);
        mSettings.put(SETTING.FOCUS, mFocusModeSetting);
        mSettings.put(SETTING.FOLIO, mFolioSetting);
        mSettings.put(SETTING.GEO_LOCATION, mLocationSetting);
        mSettings.put(SETTING.GEO_LOCATION_EULA, mLocationEulaSetting);
        mSettings.put(SETTING.LUMA_ADAPTATION, mLumaAdaptationSetting);
        mSettings.put(SETTING.MORPHO_DENOISE, mMorphoDenoiseSetting);
        mSettings.put(SETTING.MCE, mMceSetting);
        mSettings.put(SETTING.PANORAMA, mPanoramaSetting);
        mSettings.put(SETTING.SHUTTER_TONE, mShutterToneSetting);
        mSettings.put(SETTING.SLOW_MOTION_VIDEO, mSlowMotionSetting);
        mSettings.put(SETTING.SLOW_MOTION_OVR_VIDEO, mSlowMotionOvrSetting);
        mSettings.put(SETTING.STORAGE, mStorageSetting);
        mSettings.put(SETTING.TEMPORAL_NOISE, mTemporalNoiseSetting);
        mSettings.put(SETTING.ZOOM, mZoomSetting);
        mSettings.put(SETTING.ROTATION, mRotationSetting);
        mSettings.put(SETTING.VIDEO_FLIP, mVideoFlipSetting);
        mSettings.put(SETTING.VIDEO_PROFILE, mVideoProfileSetting);
        mSettings.put(SETTING.VIDEO_HDR, mVideoHdrSetting);
        mSettings.put(SETTING.VIDEO_SIZE, mVideoSizeSetting);
        mSettings.put(SETTING.VIDEO_MODE, mVideoModeSetting);
        mSettings.put(SETTING.VIDEO_UHD_DIALOG, mVideoUhdDialogSetting);
        // PICTURE_SIZE precedes IMAGE_RATIO, THUMBNAIL_SIZE and PREVIEW_SIZE, so in every pass the
        // picture size setting is handled before those three.
        mSettings.put(SETTING.PICTURE_SIZE, mPictureSizeSetting);
        mSettings.put(SETTING.IMAGE_RATIO, mImageRatioSetting);
        mSettings.put(SETTING.THUMBNAIL_SIZE, mThumbnailSizeSetting);
        mSettings.put(SETTING.PREVIEW_SIZE, mPreviewSizeSetting);
        mSettings.put(SETTING.VIDEO_SNAPSHOT, mVideoSnapshotSetting);
        mSettings.put(SETTING.RECORDING_HINT, mRecordingHintSetting);
        mSettings.put(SETTING.PREVIEW_FPS_RANGE, mPreviewFpsRangeSetting);
        mSettings.put(SETTING.ZSL, mZslSetting);
        mSettings.put(SETTING.ZSL_MARKER, mZslMarkerSetting);
        mSettings.put(SETTING.AUTO_WHITE_BALANCE_LOCK, mAutoWhiteBalanceLockSetting);
        mSettings.put(SETTING.AUTO_EXPOSURE_LOCK, mAutoExposureLockSetting);
        mSettings.put(SETTING.MOT_ENV_MODE, mMotEnvModeSetting);
        mSettings.put(SETTING.FIRST_TIME_USE, mFirstTimeUseSetting);
        // ALWAYS_AWARE_SUPPORTED is put ahead of ALWAYS_AWARE, ALWAYS_AWARE_POPUP and
        // ALWAYS_AWARE_CONTEXT_OVERLAY, so it is visited first among them.
        mSettings.put(SETTING.ALWAYS_AWARE_SUPPORTED, mAwareSupported);
        mSettings.put(SETTING.ALWAYS_AWARE, mAlwaysAwareSetting);
        mSettings.put(SETTING.ALWAYS_AWARE_POPUP, mAwarePopupSetting);
        mSettings.put(SETTING.ALWAYS_AWARE_CONTEXT_OVERLAY, mAwareOverlaySetting);
        mSettings.put(SETTING.INSTANT_ON, mInstantOnSetting);
        mSettings.put(SETTING.PREVIEW_FORMAT, mPreviewFormatSetting);
        mSettings.put(SETTING.HORIZ_VIEW_ANGLE, mHorizViewAngleSetting);
        mSettings.put(SETTING.VERT_VIEW_ANGLE, mVertViewAngleSetting);
        mSettings.put(SETTING.MOT_3A, mMot3ASetting);
        mSettings.put(SETTING.TOUCH_TO_FOCUS, mTouchToFocusSetting);
        mSettings.put(SETTING.MAX_FACE_DETECTION, mMaxFaceDetectionSetting);
        mSettings.put(SETTING.FOCUS_AREAS, mFocusAreasSetting);
        mSettings.put(SETTING.METERING_AREAS, mMeteringAreasSetting);
        mSettings.put(SETTING.FIRST_TIME_WHEEL_USAGE, mFirstTimeWheelUsageSetting);
        mSettings.put(SETTING.FIRST_TIME_WHEEL_USE, mFirstTimeWheelUseSetting);
        mSettings.put(SETTING.HDR_SAVE_ORIGINAL, mHdrSaveOriginalSetting);
        mSettings.put(SETTING.QUICK_DRAW_DIALOG, mQuickDrawDialogSetting);
        mSettings.put(SETTING.QUICK_DRAW, mQuickDrawSetting);
        mSettings.put(SETTING.QUICK_DRAW_IMPL, mQuickDrawImplSetting);
        mSettings.put(SETTING.VIDEO_STABILIZATION, mVideoStabilizationSetting);
        mSettings.put(SETTING.FIRST_TIME_GALLERY_USE, mFirstTimeGalleryUseSetting);
        mSettings.put(SETTING.WNR, mWnrSetting);
        mSettings.put(SETTING.PREVIEW_HIST, mPreviewHistSetting);
        mSettings.put(SETTING.MOT_AF_PRESNAP_MODE, mMotAfPreSnapModeSetting);
        mSettings.put(SETTING.DBG_LOG_AEC, mLogAecSetting);
        mSettings.put(SETTING.DBG_LOG_AF, mLogAfSetting);
        mSettings.put(SETTING.DBG_LOG_AWB, mLogAwbSetting);
        mSettings.put(SETTING.QC_ZSL, mQcZslSetting);
        mSettings.put(SETTING.REC_MULTI_SHOT_MODE, mRecMultiShotModeSetting);
        mSettings.put(SETTING.SCENE_MODE, mSceneModeSetting);
        mSettings.put(SETTING.MOT_HDR, mMotHdrSetting);
        mSettings.put(SETTING.MOT_IHDR, mMotIHdrSetting);
        mSettings.put(SETTING.VIDEO_SIZE_OVERRIDE, mVideoSizeOverrideSetting);
        mSettings.put(SETTING.QC_TINTLESS, mQcTintlessSetting);
        mSettings.put(SETTING.EXPOSURE_COMPENSATION, mExposureCompSetting);
        mSettings.put(SETTING.WHITE_BALANCE, mWhiteBalanceSetting);
        mSettings.put(SETTING.VISIONFW, mVisionFwSetting);
        mSettings.put(SETTING.BURST_STATUS, mBurstStatusSetting);
        mSettings.put(SETTING.BACKGROUND_PROCESSING, mBgProcessSetting);
        mSettings.put(SETTING.MULTI_SHOT_RATE, mMultiShotRateSetting);
        mSettings.put(SETTING.EXPOSURE_WEIGHT, mExposureWeightSetting);
        mSettings.put(SETTING.JUST_SHOOT_REPLACE, mJSReplaceSetting);
        mSettings.put(SETTING.JUST_SHOOT_VIDEO, mJSVideoSetting);
        mSettings.put(SETTING.JUST_SHOOT_AUDIO, mJSAudioSetting);
        mSettings.put(SETTING.RESET_ROI_SETTING, mResetRoiSetting);
        // NIGHT_MODE_DIALOG is put before NIGHT_MODE. NIGHT_MODE, QC_TNR and QC_VIDEO_TNR get
        // their place in the processing order from these first puts.
        mSettings.put(SETTING.NIGHT_MODE_DIALOG, mNightModeDialogSetting);
        mSettings.put(SETTING.NIGHT_MODE, mNightModeSetting);
        mSettings.put(SETTING.QC_TNR, mQcTnrSetting);
        mSettings.put(SETTING.QC_VIDEO_TNR, mQcVideoTnrSetting);
        mSettings.put(SETTING.COMPOSITION_GUIDE, mCompositionGuideSetting);
        mSettings.put(SETTING.LUX, mLuxValueSetting);
        mSettings.put(SETTING.HDR, mHdrSetting);
        mSettings.put(SETTING.AU_TAG, mAuTagSetting);
        mSettings.put(SETTING.AWB_SETTING, mAwbSetting);
        mSettings.put(SETTING.AF_SETTING, mAfSetting);
        mSettings.put(SETTING.LENS_SHADING, mLensShading);
        mSettings.put(SETTING.ACTIONS_QD_TUTORIAL, mActionsQdTutorialSetting);
        mSettings.put(SETTING.TIMER, mTimerSetting);
        mSettings.put(SETTING.RINGER_MODE, mRingerModeSetting);
        mSettings.put(SETTING.VFW_CONFIG, mVfwConfigSetting);
        mSettings.put(SETTING.FIRST_TIME_DTFE_USE, mFirstTimeDtfeSetting);
        mSettings.put(SETTING.HDR_FRAMES, mHdrFramesSetting);
        mSettings.put(SETTING.QC_CDS, mQCCDSModeSetting);
        mSettings.put(SETTING.MOT_SW_FLASH, mMotSwFlashSetting);
        mSettings.put(SETTING.MEMORY_STATS, mMemoryStatsSetting);

        // These three keys were already put above. A LinkedHashMap put on an existing key replaces
        // the value, here with the same object, without moving the key, so these lines change
        // neither the contents nor the order.
        mSettings.put(SETTING.NIGHT_MODE, mNightModeSetting);
        mSettings.put(SETTING.QC_TNR, mQcTnrSetting);
        mSettings.put(SETTING.QC_VIDEO_TNR, mQcVideoTnrSetting);
        // SURFACE_SIZE through IMAGE_STABILIZATION are keys not put earlier. They are appended
        // after MEMORY_STATS and are the last settings visited by each pass.
        mSettings.put(SETTING.SURFACE_SIZE, mSurfaceSizeSetting);
        mSettings.put(SETTING.BRIGHTNESS_ALLOWED, mBrightnessAllowedSetting);
        mSettings.put(SETTING.FACE_DETECT, mFaceDetectSetting);
        mSettings.put(SETTING.ISO, mIsoSetting);
        mSettings.put(SETTING.ALLOW_ISO, mAllowIsoSetting);
        mSettings.put(SETTING.DTFE_ROI_LOCK, mRoiLockSetting);
        mSettings.put(SETTING.MAX_STILL_FPS, mMaxStillFpsSetting);
        mSettings.put(SETTING.IMAGE_STABILIZATION, mImageStabilizationSetting);
        //@formatter:on - turn the formatting back on

        // We need to check to see if preferences are good.
        validatePrefsVersion();
    }

    /**
     * The settings accessor.
     *
     * @param setting The setting to be accessed.
     * @return The Setting object referenced by the passed constant.
     */
    public synchronized ISetting get(SETTING setting) {
        // Returns null for a constant with no registered object, because the map holds only what
        // the constructor put. This method is synchronized like the bulk passes, while the typed
        // getters below are not.
        return mSettings.get(setting);
    }

    /**
     * Reads the persisted value of every setting through its persist
     * behavior.
     */
    public synchronized void readPersistedSettings() {
        if (Util.DEBUG) {
            Log.d(TAG, "readPersistedSettings start");
        }

        // Each setting reads its persisted value through its own PersistBehavior, in registration
        // order. Nothing here catches exceptions, so an exception escaping performRead ends the
        // loop and leaves the later settings unread. The removals queued by validatePrefsVersion
        // are already visible here, because apply() updates the in-memory preferences at once.
        for (final ISetting setting : mSettings.values()) {
            // getPersistBehavior must return non-null for every registered setting; a null would
            // throw NullPointerException on the next line.
            final PersistBehavior persister = setting.getPersistBehavior();
            persister.performRead(setting);
        }
        if (Util.DEBUG) {
            Log.d(TAG, "readPersistedSettings stop");
        }
    }

    /**
     * Reads the camera parameters into every setting. Must be called on the
     * camera handler thread.
     *
     * @param parameters The parameters to be read into the settings.
     * @param cameraId The id of the camera the parameters belong to.
     * @throws IllegalAccessException If called from any other thread.
     */
    public synchronized void readParametersIntoSettings(
            Camera.Parameters parameters, int cameraId) throws IllegalAccessException {
        // check current thread
        if (!CameraHandlerThread.TAG.equals(Thread.currentThread().getName())) {
            // The check compares only the current thread's name with CameraHandlerThread.TAG. The
            // exception is thrown outside the try below, so it reaches the caller before any
            // setting is touched.
            throw new IllegalAccessException(
                    "Invalid thread access of Camera Parameters");
        }
        if (Util.DEBUG) {
            Log.d(TAG, "readParametersIntoSettings start");
        }

        // An IllegalAccessException from one setting's performCameraRead is logged and swallowed,
        // but it ends the loop. Settings after the failing one are not read in this call, the
        // debug dump is skipped, and the method still returns normally.
        try {
            for (final ISetting setting : mSettings.values()) {
                final CameraParamBehavior reader = setting.getCameraBehavior();
                reader.performCameraRead(parameters, cameraId);
            }

            if (Util.DEBUG) {
                // The debug dump walks enum order, not registration order, and prints UNDEFINED
                // SETTING for each constant that get returns null for.
                for (SETTING key : SETTING.values()) {
                    // get takes the lock this method already holds; Java monitors are reentrant,
                    // so this call does not block.
                    final ISetting setting = this.get(key);
                    if (null == setting) {
                        Log.d(TAG, key + " -> UNDEFINED SETTING");
                    } else {
                        Log.d(TAG, setting.toString());
                    }
                }
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Unable to read camera parameters", e);
        }
        if (Util.DEBUG) {
            Log.d(TAG, "readParametersIntoSettings stop");
        }
    }


    /**
     * Writes every setting into the camera parameters. Must be called on the
     * camera handler thread.
     *
     * @param parameters The parameters to be written with the current setting
     *            data to eventually be sent to the camera.
     * @param cameraId The id of the camera the parameters belong to.
     * @throws IllegalAccessException If called from any other thread.
     */
    public synchronized void writeSettingsIntoParameters(
            Camera.Parameters parameters, int cameraId) throws IllegalAccessException {
        // check current thread
        if (!CameraHandlerThread.TAG.equals(Thread.currentThread().getName())) {
            // Same thread-name guard as in readParametersIntoSettings. It runs before the loop, so
            // a call from the wrong thread writes nothing into parameters.
            throw new IllegalAccessException(
                    "Invalid thread access of Camera Parameters");
        }

        if (Util.DEBUG) {
            Log.d(TAG, "writeSettingsIntoParameters start");
        }

        // Settings write into the one shared parameters object in registration order, so if two of
        // them set the same parameter key, the later one wins. A caught IllegalAccessException
        // ends the loop and leaves the remaining settings unwritten, while the method returns
        // normally.
        try {
            for (final ISetting setting : mSettings.values()) {
                final CameraParamBehavior writer = setting.getCameraBehavior();
                writer.performCameraWrite(parameters, cameraId);
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Unable to write camera parameters", e);
        }

        if (Util.DEBUG) {
            Log.d(TAG, "writeSettingsIntoParameters stop");
        }
    }

    /**
     * Lets every setting set itself up for the given camera. Must be called on
     * the camera handler thread.
     *
     * @param parameters The parameters object coming from the service.
     * @param cameraId The id of the camera the parameters belong to.
     * @throws IllegalAccessException If called from any other thread.
     */
    public synchronized void setupForCamera(Camera.Parameters parameters, int cameraId) throws IllegalAccessException {
        // check current thread
        if (!CameraHandlerThread.TAG.equals(Thread.currentThread().getName())) {
            // Same guard; it throws before the loop, so no setting runs performCameraSetup on the
            // wrong thread.
            throw new IllegalAccessException(
                    "Invalid thread access of Camera Parameters");
        }
        if (Util.DEBUG) {
            Log.d(TAG, "setupForCamera start");
        }

        // performCameraSetup runs for each setting in registration order. As in the other camera
        // passes, a caught IllegalAccessException is only logged and ends the loop early, and the
        // return gives the caller no sign of it.
        try {
            for (final ISetting setting : mSettings.values()) {
                final CameraParamBehavior writer = setting.getCameraBehavior();
                writer.performCameraSetup(parameters, cameraId);
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Unable to setup camera parameters", e);
        }

        if (Util.DEBUG) {
            Log.d(TAG, "setupForCamera stop");
        }
    }

    /**
     * Pulls the check values of all settings as Strings, so they can later be
     * compared with {@link #checkSettings(Map)}.
     *
     * @return A map from each setting to its current check value.
     */
    public synchronized Map<SETTING, String> pullSettingsForCheck() {
        if (Util.VERBOSE) {
            Log.v(TAG, "storeSettingsForCheck start");
        }
        // A new HashMap is built on every call, so the caller owns the snapshot and later changes
        // to the settings do not alter it. A null check value is stored as a null entry.
        Map<SETTING, String> settingMap = new HashMap<SETTING, String>();
        for (ISetting setting : mSettings.values()) {
            // The entry is keyed by the setting's own getKey(), not by the constant it was
            // registered under. checkSettings looks values up the same way, so the snapshot and
            // the comparison use the same keys.
            SETTING key = setting.getKey();
            final String val = setting.getCheckValue();
            settingMap.put(key, val);
            if (Util.VERBOSE) {
                Log.v(TAG, key + " : " + val);
            }
        }
        if (Util.VERBOSE) {
            Log.v(TAG, "storeSettingsForCheck stop");
        }
        return settingMap;
    }

    /**
     * This validates that a certain setting was actually set after it was
     * written to the parameters object.
     * <p>
     * This function pulls values from the settings as Strings.
     *
     * @param storedSettings This defines the settings that were pulled and to
     *            be checked.
     * @return A set of settings that did not correctly set.
     */
    public synchronized Set<SETTING> checkSettings(Map<SETTING, String> storedSettings) {
        // A HashSet, so the failed settings come back in no particular order rather than in
        // registration order.
        Set<SETTING> failedSettings = new HashSet<SETTING>();
        for (ISetting currentSetting : mSettings.values()) {
            SETTING key = currentSetting.getKey();
            final String storedValue = storedSettings.get(key);
            final String currentValue = currentSetting.getCheckValue();
            // Null-aware equality test: a mismatch is exactly one side null, or both non-null and
            // different, and both null counts as set. Example: stored "auto" with current "on"
            // fails, and stored null with current null passes. A key missing from storedSettings
            // reads as null, so it fails only if its current value is non-null.
            if (((storedValue == null && currentValue != null)
                    || (storedValue != null && currentValue == null))
                    || (storedValue != null && !storedValue
                            .equals(currentValue))) {
                // The returned set is empty when every registered setting matches. Keys in
                // storedSettings with no registered setting are never examined.
                failedSettings.add(key);
                Log.w(TAG, "Setting failed to set: " + key);
                Log.w(TAG, "Before write: " + storedValue + ", after: "
                        + currentValue);
            } else if (Util.VERBOSE) {
                Log.v(TAG, "Setting checked: " + key + " = " + currentValue);
            }
        }
        return failedSettings;
    }

    /**
     * Removes persisted settings left over from older preference versions and
     * stores the current version.
     */
    private synchronized void validatePrefsVersion() {
        // Runs from the constructor, so CameraApp.getInstance() must already return the
        // application with its preferences. The removals take effect before readPersistedSettings
        // can be called on this instance.
        SharedPreferences prefs =
                CameraApp.getInstance().getPreferences();
        // An invalid value is used in case the preference could not be
        // retrieved.
        int lastVersion = -1;
        // SharedPreferences.getInt throws ClassCastException when the key holds a non-int value.
        // The catch then leaves lastVersion at -1, which makes every removal block below run.
        try {
            lastVersion = prefs.getInt(KEY_PREFS_VERSION, -1);
        } catch (Exception e) {
            if (Util.DEBUG) {
                Log.e(TAG, "unable to acquire local preference version" + e);
            }
        }

        if (Util.DEBUG) {
            Log.d(TAG, "preference version: " + lastVersion);
        }

        // Exact match only: a stored 3 skips all removals and the version write, so an install
        // that is already current does no preference edit here.
        if (lastVersion == CURRENT_PREFS_VERSION) {
            // No problem.
            return;
        }

        // All removals and the version write go through one editor and take effect together at
        // apply(). Removing a key that does not exist is a no-op.
        SharedPreferences.Editor editor = prefs.edit();
        // Each step removes what is stale for every version below it.
        if (lastVersion < 0) {
            // Keys are the class's canonical name plus a suffix, so renaming or moving
            // PictureSizeSetting or PreviewSizeSetting changes which keys this block removes. With
            // lastVersion -1 all four blocks run; with 2, only the "< 3" block runs.
            editor.remove(PictureSizeSetting.class.getCanonicalName() + ".0.standard");
            editor.remove(PictureSizeSetting.class.getCanonicalName() + ".0.widescreen");
            editor.remove(PictureSizeSetting.class.getCanonicalName() + ".1.standard");
            editor.remove(PictureSizeSetting.class.getCanonicalName() + ".1.widescreen");
            editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".0.standard");
            editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".0.widescreen");
            editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".1.standard");
            editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".1.widescreen");
        }
        if (lastVersion < 1) {
            // A literal key, so this removal does not depend on any class name.
            editor.remove("com.motorola.camera.settings.AwareSetting");
        }
        if (lastVersion < 2) {
            // Literal keys again; unlike the computed keys above, they do not follow a class
            // rename.
            editor.remove("com.motorola.camera.settings.AlwaysAwareSupported.0");
            editor.remove("com.motorola.camera.settings.AlwaysAwareSupported.1");
        }
        if (lastVersion < 3) {
            // The same four PreviewSizeSetting keys as in the first block. This block also reaches
            // installs at versions 0, 1 and 2, which skip the first block; an unversioned install
            // removes them twice, which has no extra effect.
            editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".0.standard");
            editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".0.widescreen");
            editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".1.standard");
            editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".1.widescreen");
        }

        // Set prefs to new version so that we don't try removing anything again
        editor.putInt(KEY_PREFS_VERSION, CURRENT_PREFS_VERSION);
        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure. The stored version marks the cleanup as done, so the next
        // construction returns at the equality check.
        editor.apply();
    }

    /**
     * Typed getters return the public final fields directly. They are never null, they are not
     * synchronized, and each returns the same instance that get(SETTING) returns for its key.
     */
    public AutoExposureLockSetting getAutoExposureLockSetting() {
        return mAutoExposureLockSetting;
    }

    public AutoWhiteBalanceLockSetting getAutoWhiteBalanceLockSetting() {
        return mAutoWhiteBalanceLockSetting;
    }

    public ActionsQdTutorialSetting getActionsQdTutorialSetting() {
        return mActionsQdTutorialSetting;
    }

    public AltmSetting getAltmSetting() {
        return mAltmSetting;
    }

    public AltmStrengthSetting getAltmStrengthSetting() {
        return mAltmStrengthSetting;
    }

    public CameraFacingSetting getCameraFacingSetting() {
        return mCameraFacingSetting;
    }

    public CaptureIntentSetting getCaptureIntentSetting() {
        return mCaptureIntentSetting;
    }

    public CompositionGuideSetting getCompositionGuideSetting() {
        return mCompositionGuideSetting;
    }

    public DcOffsetAutoSetting getDcOffsetAutoSetting() {
        return mDcOffsetAutoSetting;
    }

    public DcOffsetManualSetting getDcOffsetManualSetting() {
        return mDcOffsetManualSetting;
    }

    public FlashSetting getFlashSetting() {
        return mFlashSetting;
    }

    public FlashHwSetting getFlashHwSetting() {
        return mFlashHwSetting;
    }

    public FlashSwSetting getFlashSwSetting() {
        return mFlashSwSetting;
    }

    public FolioSetting getFolioSetting() {
        return mFolioSetting;
    }

    /**
     * Returns mFocusModeSetting, the object registered under FOCUS.
     */
    public FocusModeSetting getFocusModeSetting() {
        return mFocusModeSetting;
    }

    public HdrSetting getHdrSetting() {
        return mHdrSetting;
    }

    public ImageRatioSetting getImageRatioSetting() {
        return mImageRatioSetting;
    }

    /**
     * Returns mLocationSetting, registered under GEO_LOCATION.
     */
    public LocationSetting getLocationSetting() {
        return mLocationSetting;
    }

    public LocationEulaSetting getLocationEulaSetting() {
        return mLocationEulaSetting;
    }

    public LumaAdaptationSetting getLumaAdaptationSetting() {
        return mLumaAdaptationSetting;
    }

    public MceSetting getMceSetting() {
        return mMceSetting;
    }

    public MorphoDenoiseSetting getMorphoDenoiseSetting() {
        return mMorphoDenoiseSetting;
    }

    public AlwaysAwareSetting getAlwaysAwareSetting() {
        return mAlwaysAwareSetting;
    }

    /**
     * Returns mAwarePopupSetting, the object registered under ALWAYS_AWARE_POPUP.
     */
    public AlwaysAwarePopupSetting getAlwaysAwarePopupSetting() {
        return mAwarePopupSetting;
    }

    /**
     * Returns mAwareSupported, registered under ALWAYS_AWARE_SUPPORTED.
     */
    public AlwaysAwareSupported getAlwaysAwareSupported() {
        return mAwareSupported;
    }

    /**
     * Returns mAwareOverlaySetting, registered under ALWAYS_AWARE_CONTEXT_OVERLAY.
     */
    public AlwaysAwareContextOverlaySetting getAlwaysAwareContextOverlaySetting() {
        return mAwareOverlaySetting;
    }

    public PanoramaSetting getPanoramaSetting() {
        return mPanoramaSetting;
    }

    public PictureSizeSetting getPictureSizeSetting() {
        return mPictureSizeSetting;
    }

    public PreviewFpsRangeSetting getPreviewFpsRangeSetting() {
        return mPreviewFpsRangeSetting;
    }

    public PreviewSizeSetting getPreviewSizeSetting() {
        return mPreviewSizeSetting;
    }

    public QuickDrawDialogSetting getQuickDrawDialogSetting() {
        return mQuickDrawDialogSetting;
    }

    public QuickDrawSetting getQuickDrawSetting() {
        return mQuickDrawSetting;
    }

    public QuickDrawImplSetting getQuickDrawImplSetting() {
        return mQuickDrawImplSetting;
    }

    public RecordingHintSetting getRecordingHintSetting() {
        return mRecordingHintSetting;
    }

    public RotationSetting getRotationSetting() {
        return mRotationSetting;
    }

    public ShutterToneSetting getShutterToneSetting() {
        return mShutterToneSetting;
    }

    public SlowMotionSetting getSlowMotionSetting() {
        return mSlowMotionSetting;
    }

    public SlowMotionOvrSetting getSlowMotionOvrSetting() {
        return mSlowMotionOvrSetting;
    }

    public StorageSetting getStorageSetting() {
        return mStorageSetting;
    }

    public TemporalNoiseSetting getTemporalNoiseSetting() {
        return mTemporalNoiseSetting;
    }

    public VideoFlipSetting getVideoFlipSetting() {
        return mVideoFlipSetting;
    }

    public VideoHdrSetting getVideoHdrSetting() {
        return mVideoHdrSetting;
    }

    public VideoModeSetting getVideoModeSetting() {
        return mVideoModeSetting;
    }

    public VideoProfileSetting getVideoProfileSetting() {
        return mVideoProfileSetting;
    }

    public VideoSizeSetting getVideoSizeSetting() {
        return mVideoSizeSetting;
    }

    public VideoSnapshotSetting getVideoSnapshotSetting() {
        return mVideoSnapshotSetting;
    }

    public VideoUhdDialogSetting getVideoUhdDialogSetting() {
        return mVideoUhdDialogSetting;
    }

    public ZoomSetting getZoomSetting() {
        return mZoomSetting;
    }

    public ZslSetting getZslSetting() {
        return mZslSetting;
    }

    public ZslMarkerSetting getZslMarkerSetting() {
        return mZslMarkerSetting;
    }

    public Mot3ASetting getMot3ASetting() {
        return mMot3ASetting;
    }

    public MotEnvModeSetting getMotEnvModeSetting() {
        return mMotEnvModeSetting;
    }

    public FirstTimeUseSetting getFirstTimeUseSetting() {
        return mFirstTimeUseSetting;
    }

    public InstantOnSetting getInstantOnSetting() {
        return mInstantOnSetting;
    }

    public PreviewFormatSetting getPreviewFormatSetting() {
        return mPreviewFormatSetting;
    }

    public HorizViewAngleSetting getHorizViewAngleSetting() {
        return mHorizViewAngleSetting;
    }

    public VertViewAngleSetting getVertViewAngleSetting() {
        return mVertViewAngleSetting;
    }

    public TouchToFocusSetting getTouchToFocusSetting() {
        return mTouchToFocusSetting;
    }

    public MaxFaceDetectionSetting getMaxFaceDetectionSetting() {
        return mMaxFaceDetectionSetting;
    }

    public FocusAreasSetting getFocusAreasSetting() {
        return mFocusAreasSetting;
    }

    public MeteringAreasSetting getMeteringAreasSetting() {
        return mMeteringAreasSetting;
    }

    public FirstTimeWheelUsageSetting getFirstTimeWheelUsageSetting() {
        return mFirstTimeWheelUsageSetting;
    }

    public FirstTimeWheelUseSetting getFirstTimeWheelUseSetting() {
        return mFirstTimeWheelUseSetting;
    }

    public HdrSaveOriginalSetting getHdrSaveOriginalSetting() {
        return mHdrSaveOriginalSetting;
    }

    public VideoStabilizationSetting getVideoStabilizationSetting() {
        return mVideoStabilizationSetting;
    }

    public FirstTimeGalleryUseSetting getFirstTimeGalleryUseSetting() {
        return mFirstTimeGalleryUseSetting;
    }

    public WnrSetting getWnrSetting() {
        return mWnrSetting;
    }

    public PreviewHistSetting getPreviewHistSetting() {
        return mPreviewHistSetting;
    }

    public MotAfPreSnapModeSetting getMotAfPreSnapModeSetting() {
        return mMotAfPreSnapModeSetting;
    }

    /**
     * The three log getters return the objects registered under DBG_LOG_AEC, DBG_LOG_AF and
     * DBG_LOG_AWB.
     */
    public LogAecSetting getLogAecSetting() {
        return mLogAecSetting;
    }

    public LogAfSetting getLogAfSetting() {
        return mLogAfSetting;
    }

    public LogAwbSetting getLogAwbSetting() {
        return mLogAwbSetting;
    }

    public QcZslSetting getQcZslSetting() {
        return mQcZslSetting;
    }

    public RecMultiShotModeSetting getRecMultiShotModeSetting() {
        return mRecMultiShotModeSetting;
    }

    public SceneModeSetting getSceneModeSetting() {
        return mSceneModeSetting;
    }

    public MotHdrSetting getMotHdrSetting() {
        return mMotHdrSetting;
    }

    public MotIHdrSetting getMotIHdrSetting() {
        return mMotIHdrSetting;
    }

    public VideoSizeOverrideSetting getVideoSizeOverrideSetting() {
        return mVideoSizeOverrideSetting;
    }

    public QcTintlessSetting getQcTintlessSetting() {
        return mQcTintlessSetting;
    }

    /**
     * Returns mExposureCompSetting, registered under EXPOSURE_COMPENSATION.
     */
    public ExposureCompSetting getExposureCompSetting() {
        return mExposureCompSetting;
    }

    public WhiteBalanceSetting getWhiteBalanceSetting() {
        return mWhiteBalanceSetting;
    }

    public VisionFwSetting getVisionFwSetting() {
        return mVisionFwSetting;
    }

    public BurstStatusSetting getBurstStatusSetting() {
        return mBurstStatusSetting;
    }

    /**
     * Returns mBgProcessSetting, registered under BACKGROUND_PROCESSING.
     */
    public BackgroundProcessingSetting getBackgroundProcessingSetting() {
        return mBgProcessSetting;
    }

    public MultiShotRateSetting getMultiShotRateSetting() {
        return mMultiShotRateSetting;
    }

    public ExposureWeightSetting getExposureWeightSetting() {
        return mExposureWeightSetting;
    }

    /**
     * The three JustShoot getters return the mJS fields registered under JUST_SHOOT_REPLACE,
     * JUST_SHOOT_VIDEO and JUST_SHOOT_AUDIO.
     */
    public JustShootReplaceSetting getJustShootReplaceSetting() {
        return mJSReplaceSetting;
    }

    public JustShootVideoSetting getJustShootVideoSetting() {
        return mJSVideoSetting;
    }

    public JustShootAudioSetting getJustShootAudioSetting() {
        return mJSAudioSetting;
    }

    public AuTagSetting getAuTagSetting() {
        return mAuTagSetting;
    }

    public AwbSetting getAwbSetting() {
        return mAwbSetting;
    }

    public AfSetting getAfSetting() {
        return mAfSetting;
    }

    /**
     * Returns mLensShading, registered under LENS_SHADING; the getter name adds Setting, while the
     * field and its type do not.
     */
    public LensShading getLensShadingSetting() {
        return mLensShading;
    }

    public ResetRoiSetting getResetRoiSetting() {
        return mResetRoiSetting;
    }

    public TimerSetting getTimerSetting() {
        return mTimerSetting;
    }

    public ThumbnailSizeSetting getThumbnailSizeSetting() {
        return mThumbnailSizeSetting;
    }

    public RingerModeSetting getRingerModeSetting() {
        return mRingerModeSetting;
    }

    public VfwConfigSetting getVfwConfigSetting() {
        return mVfwConfigSetting;
    }

    public FirstTimeDtfeSetting getFirstTimeDtfeSetting() {
        return mFirstTimeDtfeSetting;
    }

    public HdrFramesSetting getHdrFramesSetting() {
        return mHdrFramesSetting;
    }

    /**
     * Returns mQCCDSModeSetting, registered under QC_CDS.
     */
    public QCCDSModeSetting getQCCDSModeSetting() {
        return mQCCDSModeSetting;
    }

    public MotSwFlashSetting getMotSwFlashSetting() {
        return mMotSwFlashSetting;
    }

    public MemoryStatsSetting getMemoryStatsSetting() {
        return mMemoryStatsSetting;
    }

    public NightModeSetting getNightModeSetting() {
        return mNightModeSetting;
    }

    public NightModeDialogSetting getNightModeDialogSetting() {
        return mNightModeDialogSetting;
    }

    public QcTnrSetting getQcTnrSetting() {
        return mQcTnrSetting;
    }

    public QcVideoTnrSetting getQcVideoTnrSetting() {
        return mQcVideoTnrSetting;
    }

    public SurfaceSizeSetting getSurfaceSizeSetting() {
        return mSurfaceSizeSetting;
    }

    public BrightnessAllowedSetting getBrightnessAllowedSetting() {
        return mBrightnessAllowedSetting;
    }

    public FaceDetectSetting getFaceDetectSetting() {
        return mFaceDetectSetting;
    }

    public IsoSetting getIsoSetting() {
        return mIsoSetting;
    }

    public AllowIsoSetting getAllowIsoSetting() {
        return mAllowIsoSetting;
    }

    /**
     * Returns mRoiLockSetting, registered under DTFE_ROI_LOCK.
     */
    public RoiLockSetting getRoiLockSetting() {
        return mRoiLockSetting;
    }

    /**
     * Returns mLuxValueSetting, registered under LUX.
     */
    public LuxValueSetting getLuxValueSetting() {
        return mLuxValueSetting;
    }

    public MaxStillFpsSetting getMaxStillFpsSetting() {
        return mMaxStillFpsSetting;
    }

    /**
     * Like every typed getter, returns the field directly; get(SETTING.IMAGE_STABILIZATION)
     * returns this same object.
     */
    public ImageStabilizationSetting getImageStabilizationSetting() {
        return mImageStabilizationSetting;
    }

}
