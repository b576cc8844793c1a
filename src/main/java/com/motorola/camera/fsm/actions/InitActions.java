/*
 * Registers the on-entry callbacks for the camera state machine's init states and supplies the
 * work those states do: opening the camera, choosing the initial picture, preview, thumbnail and
 * frame-rate settings, starting the preview and recording startup KPIs. OpenCameraOnEntryCallback
 * either asks for permissions or issues open, environment-callback, read-parameters and
 * write-parameters requests to CameraService. The read step calls back into the settings hooks,
 * which pick defaults through the static size and fps helpers. Listener results come back as FSM
 * events: a successful write sends INIT_OPEN_COMPLETE, a started preview sends PREVIEW_COMPLETE,
 * and failures send ERROR. HAL environment events are translated through EventParse into Notifier
 * notifications, and a CAF movement listener times focus sweeps to close startup KPI records.
 */
package com.motorola.camera.fsm.actions;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Notifier;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.StatusBarManager;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.execption.CameraExceptionWrapper;
import com.motorola.camera.device.execption.CameraHardwareException;
import com.motorola.camera.device.execption.InitException;
import com.motorola.camera.device.listeners.CAFMovementCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.EnvCallbackListener;
import com.motorola.camera.device.listeners.ErrorCallbackListener;
import com.motorola.camera.device.listeners.ReadParametersListener;
import com.motorola.camera.device.listeners.StartPreviewListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;
import com.motorola.camera.fsm.actions.callbacks.BgProcessConnectOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FaceDetectionOnEntry;
import com.motorola.camera.fsm.actions.callbacks.SetDisplayOrientation;
import com.motorola.camera.fsm.actions.callbacks.SetRoiOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StopPreviewOnEntry;
import com.motorola.camera.fsm.actions.callbacks.ReadParametersOnEntry;
import com.motorola.camera.fsm.actions.callbacks.UpdateParametersOnEntry;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FocusModeSetting;
import com.motorola.camera.settings.ImageRatioSetting;
import com.motorola.camera.settings.MotAfPreSnapModeSetting;
import com.motorola.camera.settings.MotEnvModeSetting;
import com.motorola.camera.settings.NightModeSetting;
import com.motorola.camera.settings.PictureSizeSetting;
import com.motorola.camera.settings.PreviewFpsRangeSetting;
import com.motorola.camera.settings.PreviewSizeSetting;
import com.motorola.camera.settings.RecordingHintSetting;
import com.motorola.camera.settings.ThumbnailSizeSetting;
import com.motorola.camera.settings.VisionFwSetting;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Defines the actions performed in each init state of the camera Fsm.
 */
public class InitActions extends BaseActions {
    /**
     * Minimum AF sweep duration that ends the CAF startup KPI record
     */
    private final static int SWEEP_TIME = 150; // in ms.

    /**
     * Ways EventParse.dataCompare turns a raw HAL int into a notification value: BOOLEAN_CMP gives
     * true only for exactly 1, NOT_ZERO gives true for any non-zero value, and PASS_CMP passes the
     * Integer through unchanged.
     */
    private final static int BOOLEAN_CMP = 0;
    private final static int NOT_ZERO = 1;
    private final static int PASS_CMP = 2;

    private static final String TAG = InitActions.class.getSimpleName();

    /**
     * Aspect-ratio tolerance for getOptimalPreviewSize; getOptimalThumbnailSize shadows it with a
     * tighter local 0.03.
     */
    private static final Double ASPECT_TOLERANCE = 0.05;

    /** This is only used to detect AF sweep. */
    protected CAFMovementCallbackListener mCAFMovementCallback =
        new CAFMovementCallbackListener() {
        // Holds the sweep start timestamp while movement is reported, then is overwritten with the
        // elapsed time when movement stops.
        long sweepTime;
        // Starts false, so a first callback reporting no movement is dropped by the debounce; only
        // changes of value reach the code below.
        boolean mLastValue = false;

        @Override
        public void onEventCallback(int arg, Boolean data) {
            // debounce
            if (mLastValue != data) {
                mLastValue = data;
                if (Util.VERBOSE) Log.v(TAG, "CAF movement: " + data);

                if (!data) {
                    // Woah, false means movement was stopped
                    sweepTime = System.currentTimeMillis() - sweepTime;

                    // Sweeps of 150 ms or less are ignored and the listener stays registered, so
                    // the next sweep is timed. Example: movement from t=1000 to t=1120 gives 120
                    // and is skipped; a later sweep lasting 400 ms ends the record.
                    if (sweepTime > SWEEP_TIME) {
                        // this is legit, tracking time ended
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Removal runs later on mHandler rather than inside this callback.
                                CameraService.removeAutoFocusMoveListener(
                                    mCAFMovementCallback);
                            }
                        });
                        // TOTAL_STARTUP_W_CAF_O ends when a movement stop follows a sweep longer
                        // than SWEEP_TIME.
                        CameraApp.getInstance().getCameraKpi().endKpiRecord(
                            CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O);
                    }
                } else {
                    // we have movement, tracking time starts
                    sweepTime = System.currentTimeMillis();
                    // AWB_AE_CONVERGENCE is closed at each reported start of movement while this
                    // listener is registered.
                    CameraApp.getInstance().getCameraKpi().endKpiRecord(
                        CameraKpi.KPI.AWB_AE_CONVERGENCE);
                }
            }
        }
    };

    protected ErrorCallbackListener mErrorCallbackListener = new ErrorCallbackListener() {
        @Override
        public void onEventCallback(int halErrorCode, Integer data) {
            // HAL errors carry only the raw code, with no state, exception or app name, unlike the
            // open-camera error path, which uses NON_HAL_CAMERA_ERROR.
            sendMessage(IState.EVENTS.ERROR, new CameraExceptionWrapper(null, null, null, halErrorCode));
        }
    };


    /**
     * Constructor
     *
     * @param smgr the camera state machine
     */
    public InitActions(CameraFSM smgr) {
        super(smgr);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void loadActions() {
        // Each init state gets an on-entry callback and no exit callback; INIT_WAIT_FOR_SURFACE
        // has neither, so entering it performs no action here.
        mCameraFSM.addStateCallbacks(States.INIT_OPEN_CAMERA,
            new OpenCameraOnEntryCallback(mCameraFSM, States.INIT_OPEN_CAMERA), null);
        mCameraFSM.addStateCallbacks(States.INIT_READ_PARAMS,
            new ReadParametersOnEntry(mCameraFSM, States.INIT_READ_PARAMS, this), null);
        mCameraFSM.addStateCallbacks(States.INIT_WRITE_PARAMS,
            new UpdateParametersOnEntry(mCameraFSM, States.INIT_WRITE_PARAMS, this), null);
        mCameraFSM.addStateCallbacks(States.INIT_ENABLE_BG_PROC,
            new BgProcessConnectOnEntry(mCameraFSM, States.INIT_ENABLE_BG_PROC, true, this), null);
        mCameraFSM.addStateCallbacks(States.INIT_WAIT_FOR_SURFACE, null, null);
        mCameraFSM.addStateCallbacks(States.INIT_START_PREVIEW,
            new InitStartPreviewOnEntry(mCameraFSM, States.INIT_START_PREVIEW, this), null);
        mCameraFSM.addStateCallbacks(States.INIT_WAIT_FOR_LOAD_COMPLETE,
            new WaitForLoadCompleteOnEntry(mCameraFSM, States.INIT_START_PREVIEW), null);
        mCameraFSM.addStateCallbacks(States.INIT_START_FACE_DETECTION,
            new FaceDetectionOnEntry(mCameraFSM, States.INIT_START_FACE_DETECTION, true, this), null);
        mCameraFSM.addStateCallbacks(States.INIT_SET_ORIENTATION,
            new SetDisplayOrientation(mCameraFSM, States.INIT_SET_ORIENTATION, this), null);
        mCameraFSM.addStateCallbacks(States.INIT_STOP_PREVIEW,
            new StopPreviewOnEntry(mCameraFSM, States.INIT_STOP_PREVIEW, this), null);
        mCameraFSM.addStateCallbacks(States.INIT_SET_ROI,
            new SetRoiOnEntry(mCameraFSM, States.INIT_SET_ROI, this, true), null);
        mCameraFSM.addStateCallbacks(States.INIT_END,
            new InitEndOnEntry(mCameraFSM, States.INIT_END, this), null);
    }

    /**
     * Called from mReadParamsListener.onPreReadSettings in OpenCameraOnEntryCallback.
     */
    public void preReadPersistedSettingsInit() {
        /** Hook run before the persisted settings are read; nothing to do here. */
    }

    /**
     * Called from onPostReadSettings after the persisted settings are read, where an InitException
     * becomes an ERROR event. Sizes are fixed first, so if they throw, none of the defaults below
     * are applied.
     */
    public void postReadPersistedSettingsInit() throws InitException {
        AppSettings settings = CameraApp.getInstance().getSettings();

        FocusModeSetting focusSetting = settings.getFocusModeSetting();
        RecordingHintSetting recordingHintSetting = settings.getRecordingHintSetting();
        MotEnvModeSetting envModeSetting = settings.getMotEnvModeSetting();
        MotAfPreSnapModeSetting afPreSnapModeSetting = settings.getMotAfPreSnapModeSetting();
        PreviewFpsRangeSetting previewFpsRangeSetting = settings.getPreviewFpsRangeSetting();
        VisionFwSetting visionFWSetting = settings.getVisionFwSetting();

        setupPicturePreviewSize();

        // Null means no range was usable (an empty list, or every upper bound above the max still
        // fps), and the setting then keeps its value.
        int[] defaultFpsRange = getPreviewFpsRange(previewFpsRangeSetting.getSupportedValues());
        if (defaultFpsRange != null) {
            previewFpsRangeSetting.setValue(defaultFpsRange);
        }

        // Environment mode can be enabled only when high-quality ZSL was selected first, so this
        // flag gates the env-mode step below.
        boolean envEnabled = false;

        // High-quality ZSL is selected when supported; this is the only place envEnabled becomes
        // true.
        if (settings.getZslSetting().getSupportedValues().contains("high-quality-zsl")) {
            // ZSL supported, enable it!
            settings.getZslSetting().setValue("high-quality-zsl");
            envEnabled = true;
        }

        // Continuous-picture focus replaces the value read from storage whenever the device lists
        // it.
        if (focusSetting.getSupportedValues().contains("continuous-picture")) {
            // set CAF mode
            focusSetting.setValue("continuous-picture");
        }

        if (envEnabled && envModeSetting.getSupportedValues().contains("on")) {
            // enable env mode
            envModeSetting.setValue("on");
        }

        // Only debug builds turn on saving HDR originals.
        if (Util.DEBUG) {
            settings.getHdrSaveOriginalSetting().setHdrSaveOrigIfSupported();
        }

        settings.getBackgroundProcessingSetting().updateSetting();

        // visionfw
        if (FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.JUST_SHOOT)) {
            // With the JUST_SHOOT feature limited, the vision framework setting is forced to its
            // off value through the WithoutBehavior setter; otherwise the setting updates itself.
            visionFWSetting.setValueWithoutBehavior(visionFWSetting.getOffValue());
        } else {
            visionFWSetting.updateSetting();
        }

        settings.getPreviewHistSetting().updateSetting();


        // AF pre-snap does not depend on ZSL and is enabled whenever supported.
        if (afPreSnapModeSetting.getSupportedValues().contains("on")) {
            // enable AF pre-snap mode
            afPreSnapModeSetting.setValue("on");
        }

        settings.getLogAecSetting().updateSetting();
        settings.getLogAfSetting().updateSetting();
        settings.getLogAwbSetting().updateSetting();
        settings.getMorphoDenoiseSetting().updateSetting();

        settings.getQcTintlessSetting().updateSetting();
        settings.getMot3ASetting().updateSetting();
        settings.getDcOffsetAutoSetting().updateSetting();
        settings.getLumaAdaptationSetting().updateSetting();
        settings.getMceSetting().updateSetting();

        settings.getTemporalNoiseSetting().updateSetting();

        // The recording hint is reset to false at the end of init, after all other settings have
        // been applied.
        recordingHintSetting.setValue(false);
    }

    /**
     * Chooses picture, preview and thumbnail sizes, preferring persisted values that the device
     * still supports; the chosen picture size drives both the preview aspect ratio and the
     * thumbnail ratio.
     */
    public static void setupPicturePreviewSize() throws InitException {
        AppSettings settings = CameraApp.getInstance().getSettings();
        PreviewSizeSetting previewSizeSetting = settings.getPreviewSizeSetting();
        PictureSizeSetting picSizeSetting = settings.getPictureSizeSetting();
        ImageRatioSetting imageRatioSetting = settings.getImageRatioSetting();
        ThumbnailSizeSetting thumbnailSizeSetting = settings.getThumbnailSizeSetting();
        NightModeSetting nightModeSetting = settings.getNightModeSetting();

        PreviewSize picSizeVal = picSizeSetting.getValue();
        PreviewSize persistedPicSize = picSizeSetting.getPersistBehavior().getPersistedValue();
        // Both lists must be non-empty; otherwise InitException aborts setup, and
        // onPostReadSettings turns it into an ERROR event.
        if (picSizeSetting.getSupportedValues().isEmpty()
                || previewSizeSetting.getSupportedValues().isEmpty()) {
            throw new InitException("Supported picture and/or preview sizes are empty");
        }

        if (persistedPicSize != null
                && picSizeSetting.getSupportedValues().contains(persistedPicSize)) {
            // In night mode the persisted size is not written back, because the night-mode branch
            // below replaces it with a downsampled size. Either way, picSizeVal becomes the
            // persisted size, so the later ratio math uses it.
            if (!persistedPicSize.equals(picSizeVal) && !"on".equals(nightModeSetting.getValue())) {
                picSizeSetting.setValue(persistedPicSize);
            }
            picSizeVal = persistedPicSize;
        } else {
            // load default setting from the supported values
            picSizeVal = getOptimalPictureSize(
               picSizeSetting.getSupportedValues(), imageRatioSetting.getValue());
            // As above, night mode skips storing the computed default because the night-mode
            // branch overwrites the picture size.
            if (!"on".equals(nightModeSetting.getValue())) {
                picSizeSetting.setValueWithoutBehavior(picSizeVal);
            }
        }

        // Night mode divides the base size by the downsampling factor using integer division and
        // lets the night-mode setting pick a supported size near that target; for example,
        // 4000x3000 with factor 2 gives 2000x1500. picSizeVal keeps the undivided size, which the
        // preview and thumbnail choices below use.
        if ("on".equals(nightModeSetting.getValue())) {
            // get minimum possible picture size as the factor
            PreviewSize minimalFactor = new PreviewSize(
                    picSizeVal.width / nightModeSetting.getDownSamplingFactor(),
                    picSizeVal.height / nightModeSetting.getDownSamplingFactor());

            picSizeSetting.setValueWithoutBehavior(nightModeSetting
                    .getOptimalPictureSizeForNightMode(
                            picSizeSetting.getSupportedValues(), minimalFactor));
        }

        /** check for preview size set by user in the past */
        PreviewSize previewSizeValue = previewSizeSetting.getValue();
        PreviewSize persistedPreviewSize =
            previewSizeSetting.getPersistBehavior().getPersistedValue();

        // A persisted preview size is honored only if it is still supported, and setValue runs
        // only when it differs from the current value.
        if (persistedPreviewSize != null
                && previewSizeSetting.getSupportedValues().contains(persistedPreviewSize)) {
            if (!persistedPreviewSize.equals(previewSizeValue)) {
                previewSizeSetting.setValue(persistedPreviewSize);
            }
        } else {
            // Otherwise the preview is matched to the surface size and the picture's aspect ratio,
            // so preview and capture share a shape when a supported size allows it.
            Point surfaceSizeValue = settings.getSurfaceSizeSetting().getValue();
            double ratioV = picSizeVal.getAspectRatio();
            // get optimal preview size from new image size
            previewSizeValue = getOptimalPreviewSize(surfaceSizeValue,
                previewSizeSetting.getSupportedValues(), ratioV);
            previewSizeSetting.setValueWithoutBehavior(previewSizeValue);
        }

        // The thumbnail uses the first supported size within 0.03 of the picture ratio, falling
        // back to the thumbnail setting's current value.
        thumbnailSizeSetting.setValue(getOptimalThumbnailSize(
                        thumbnailSizeSetting.getSupportedValues(),
                        picSizeVal.getAspectRatio(), thumbnailSizeSetting.getValue()));
    }

    /**
     * Gets the optimal picture size for the default aspect ratio. In case we
     * don't have a picture size for the default aspect ratio, 4:3 is chosen.
     *
     * @param supportedSizes The supported picture sizes.
     * @param aspectRatioType The requested aspect ratio type.
     * @return The optimal picture size.
     */
    public static PreviewSize getOptimalPictureSize(List<PreviewSize> supportedSizes, String aspectRatioType) {
        // These track the largest-area size near 16:9 and the largest-area size near 4:3 seen so
        // far.
        PreviewSize widescreenRatio = null;
        PreviewSize standardRatio = null;

        for (PreviewSize size : supportedSizes) {
            // Ratios are rounded to two decimals before the 0.03 window test. For example,
            // 1920x1080 gives 1.78 and counts as widescreen, 4000x3000 gives 1.33 and counts as
            // standard, and 2560x1080 at 2.37 counts as neither.
            float ratio = (float) size.width / size.height;
            /* Rounding to 2 decimal places to disregard small differences. */
            ratio = Math.round(ratio * 100.0f) / 100.0f;
            if (Util.DEBUG) Log.d(TAG, "supported picture size: " + size.width + "x" + size.height + " ratio: " + ratio);
            // A 16:9 size that is not larger than the current widescreen pick falls through to the
            // else-if, where the 4:3 test rejects it.
            if ((widescreenRatio == null
                || (widescreenRatio.height * widescreenRatio.width < size.height * size.width))
                && (Math.abs(ratio - 1.78f) < 0.03f)) {
                widescreenRatio = size;
            } else if ((standardRatio == null
                || (standardRatio.height * standardRatio.width < size.height * size.width))
                && (Math.abs(ratio - 1.33f) < 0.03f)) {
                standardRatio = size;
            }
        }

        // default choice
        PreviewSize size = widescreenRatio;
        // Widescreen wins when requested and available, and standard wins when requested and
        // available. Otherwise the widescreen size is returned if one exists, else the standard
        // one. So a standard request with no 4:3 size returns the widescreen size, and null comes
        // back only when neither ratio was found.
        if (!(size != null && "widescreen".equals(aspectRatioType))) {
            if (standardRatio != null && "standard".equals(aspectRatioType)) {
                size = standardRatio;
            } else if (size == null) {
                size = standardRatio;
            }
        }

        if (Util.DEBUG) Log.i(TAG, "Setting picture size :" + size);
        return size;
    }

    /**
     * Gets the optimal preview size for the picture aspect ratio.
     *
     * @param desiredSize The desired dimension of the preview surface
     * @param supportedSizes The supported preview sizes.
     * @param targetRatio The picture aspect ratio.
     * @return The optimal preview size.
     */
    public static PreviewSize getOptimalPreviewSize(Point desiredSize,
            List<PreviewSize> supportedSizes, double targetRatio) {
        PreviewSize desiredPreviewSize = new PreviewSize(desiredSize);
        if (Util.DEBUG) Log.d(TAG, "target ratio: " + targetRatio + " " + desiredPreviewSize.toString());
        // A null list returns null; an empty list also returns null, because neither loop assigns
        // optimalSize.
        if (supportedSizes == null) return null;

        PreviewSize optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        // Heights are compared against the value from getMin, falling back to the raw height when
        // that value is zero or negative.
        int targetHeight = desiredPreviewSize.getMin();

        if (targetHeight <= 0) {
            targetHeight = desiredPreviewSize.height;
        }

        // Try to find a size matching aspect ratio.
        for (PreviewSize size : supportedSizes) {
            if (Util.DEBUG) Log.d(TAG, "supported preview size: " + size.toString() + ", aspect ratio: " +
                    size.getAspectRatio());
            // Sizes more than 0.05 from the target ratio are skipped; among the rest, the smallest
            // height difference wins, and strict < keeps the first of equal candidates. Example:
            // with target ratio 1.333 and target height 1080, the list 1920x1080, 1280x960,
            // 1440x1080 skips 1920x1080 and picks 1440x1080 with difference 0.
            if (Math.abs(size.getAspectRatio() - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Could not find any size with the same aspect ratio, in this case we choose a preview size
        // which does not match the aspect ratio but has the minimum height difference.
        if (optimalSize == null) {
            if (Util.DEBUG) Log.d(TAG, "No preview size match the aspect ratio");
            // The fallback ignores ratio entirely, so any non-empty list yields a size here.
            minDiff = Double.MAX_VALUE;
            for (PreviewSize size : supportedSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        if (Util.DEBUG) {
            if (optimalSize != null) {
                Log.d(TAG, String.format("Optimal preview size is %sx%s",
                        optimalSize.width, optimalSize.height));
            } else {
                Log.w(TAG, "optimalSize == null");
            }
        }

        return optimalSize;
    }

    /**
     * Gets optimal thumbnail size for the given picture aspect ratio.
     *
     * @param supportedSizes
     * @param targetRatio
     * @param defaultValue
     * @return size
     */
    public static PreviewSize getOptimalThumbnailSize(List<PreviewSize> supportedSizes,
            double targetRatio, PreviewSize defaultValue) {
        // Use a very small tolerance because we want an exact match.
        final double ASPECT_TOLERANCE = 0.03f;

        // Returns the first size in list order that falls within tolerance, not the closest one,
        // so list order decides among several matches.
        for (PreviewSize size : supportedSizes) {
            if (Math.abs(size.getAspectRatio() - targetRatio) < ASPECT_TOLERANCE) {
                return size;
            }
        }

        // Could not find the exact thumnail size that match exactly the picture aspect ratio,
        // let's choose the cover default value.
        return defaultValue;
    }


    /**
     * Returns the preview fps range based on the max still fps value from settings
     * @param fpsRanges list of supported fps ranges
     * @return fps range pair
     */
    public static int[] getPreviewFpsRange(List<int[]> fpsRanges) {
        // An empty list returns null, which postReadPersistedSettingsInit treats as leaving the
        // setting unchanged.
        if (fpsRanges.size() == 0) {
            Log.e(TAG, "No supported frame rates returned!");
            return null;
        }

        int maxStillPreviewFpsValue = CameraApp.getInstance()
                .getSettings().getMaxStillFpsSetting().getValue();

        // The set is ordered by FpsRange.compareTo, widest first. Ranges of equal width compare as
        // equal, so the set keeps only the first range added for each width.
        SortedSet<FpsRange> supportedPreviewFpsRange = new TreeSet<FpsRange>();

        // Find suitable frame rate ranges
        for (int[] fpsRange : fpsRanges) {
            // Ranges are in thousandths of a frame per second, so the max still fps is scaled by
            // 1000, and only ranges whose upper bound fits are kept. Example: a limit of 30 gives
            // 30000, so [7500,60000] is dropped while [15000,30000] and [30000,30000] are kept.
            if (fpsRange[1] <= (maxStillPreviewFpsValue * 1000)) {
                supportedPreviewFpsRange.add(new FpsRange(fpsRange));
            }
        }

        // first() is the widest kept range; in the example above, [15000,30000] with width 15000
        // beats [30000,30000] with width 0.
        if (supportedPreviewFpsRange.size() > 0) {
            // return the widest fps range available.
            return supportedPreviewFpsRange.first().mRange;
        }
        Log.e(TAG, "Can't find an appropriate frame rate range!");
        return null;
    }

    /**
     * Wraps a [min, max] fps pair and orders pairs by descending span, max minus min.
     */
    static class FpsRange implements Comparable<FpsRange> {
        /**
         * First element is minimum fps and second element is maximum fps
         * during the camera session.
         */
        int mRange[];

        FpsRange(int [] range) {
            // Keeps the caller's array, and getPreviewFpsRange returns this same array.
            this.mRange = range;
        }

        @Override
        public int compareTo(FpsRange another) {
            // The reversed subtraction gives descending order: comparing a span of 15000 against a
            // span of 0 yields -15000, so the wider range sorts first.
            return (another.mRange[1] - another.mRange[0])
                    - (this.mRange[1] - this.mRange[0]);
        }
    }

    /**
     * Maps the integer event ids from HAL environment callbacks to Notifier types and to a rule
     * for reading the data value. Ids 6, 7, 9 and 10 have no member, and any unlisted id finds no
     * entry.
     */
    private enum EventParse {
        LOW_LIGHT(0, Notifier.TYPE.ENV_LOW_LIGHT, BOOLEAN_CMP),
        HANDSHAKE(1, Notifier.TYPE.ENV_HANDSHAKE, NOT_ZERO),
        /**
         * CAF_STATUS is recognized but has no Notifier type, so mEnvCallbackListener drops it.
         */
        CAF_STATUS(2, null, BOOLEAN_CMP), // ignored for events
        HDR(3, Notifier.TYPE.ENV_HDR, BOOLEAN_CMP),
        IS(4, Notifier.TYPE.ENV_IS, BOOLEAN_CMP),
        ALTM(5, Notifier.TYPE.ENV_ALTM, BOOLEAN_CMP),
        FLASH_NEEDED(8, Notifier.TYPE.ENV_FLASH_NEEDED, BOOLEAN_CMP),
        CAL_STATUS(11, Notifier.TYPE.ENV_CAL_STATUS, PASS_CMP),
        LUX_INT(12, Notifier.TYPE.ENV_LUX_INTPART, PASS_CMP),
        LUX_FR(13, Notifier.TYPE.ENV_LUX_FRPART, PASS_CMP),
        THERMAL(14, Notifier.TYPE.ENV_THERMAL_LEVEL, PASS_CMP),
        NIGHT_MODE_LUX(15, Notifier.TYPE.ENV_NIGHT_MODE_THLD, PASS_CMP);

        int mEvent;
        int mCompare;
        Notifier.TYPE mType;

        /**
         * Filled once in the static block from values(); 13 is only the initial capacity for the
         * 12 members.
         */
        private static final SparseArray<EventParse> mLookup
                = new SparseArray<EventParse>(13);

        static {
            for (EventParse eventParse : EventParse.values()) {
                mLookup.append(eventParse.mEvent, eventParse);
            }
        }

        EventParse(int event, Notifier.TYPE type, int compare) {
            this.mEvent = event;
            this.mType = type;
            this.mCompare = compare;
        }

        /**
         * Use the compare information from the enum member to determine what the
         * int value really means. For example:
         *
         * LOW_LIGHT is a boolean, so we take the 0 or 1 value from the int type
         * to see if we should say 'true' or 'false'
         *
         * @param dataIn
         * @return
         */
        Object dataCompare(Integer dataIn) {
            Object ret = dataIn;

            // Example: LOW_LIGHT with 2 yields false because only exactly 1 is true, while
            // HANDSHAKE with 2 yields true; PASS_CMP entries such as LUX_INT keep the Integer.
            if (mCompare == BOOLEAN_CMP) {
                ret = (1 == dataIn) ? true : false;
            } else if (mCompare == NOT_ZERO) {
                ret = (0 == dataIn) ? false : true;
            }

            return ret;
        }

        static EventParse getEventParse(int event) {
            // Returns null for ids that have no member.
            return mLookup.get(event);
        }

        @Override
        public String toString() {
            return "EventParse{" +
                    "mCompare=" + mCompare +
                    ", mEvent=" + mEvent +
                    ", mType=" + mType +
                    '}';
        }
    }

    public class InitEndOnEntry extends AutoAdvanceOnEntry {

        public InitEndOnEntry(CameraFSM smgr, States state, BaseActions actions) {
            super(smgr, state, actions);
        }

        @Override
        public void performAction() {
            // VIDEO_COMPLETION is closed only with KPI recording enabled, and before
            // super.performAction runs.
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().endKpiRecord(
                    CameraKpi.KPI.VIDEO_COMPLETION);
            }
            super.performAction();
        }
    }

    protected class InitStartPreviewOnEntry extends CameraStateOnEntryCallback
            implements StartPreviewListener {

        /**
         * Used to send PREVIEW_COMPLETE and ERROR back to the FSM.
         */
        protected final BaseActions mBaseActions;

        /**
         * @param machine the camera state machine
         * @param state the state this callback belongs to
         * @param baseActions actions used to send messages
         */
        public InitStartPreviewOnEntry(CameraFSM machine,
            States state, BaseActions baseActions) {
            super(machine, state);
            mBaseActions = baseActions;
        }

        @Override
        public void performAction() {
            super.performAction();
            CameraFSM.FsmData fsmData = mCameraFSM.getFsmData();
            SurfaceHolder surfaceHolder = fsmData.getSurfaceHolder();
            SurfaceTexture surfaceTexture = fsmData.getSurfaceTexture();
            // The CAF movement listener is attached only with KPI enabled, just before the preview
            // starts, so focus sweeps after the start can be timed.
            if (Util.KPI) {
                CameraService.addAutoFocusMoveListener(mCAFMovementCallback);
            }
            // A SurfaceTexture takes precedence over a SurfaceHolder when both are set; with
            // neither, ERROR is sent and the preview is not marked as started.
            if (surfaceTexture != null) {
                CameraService.startPreview(surfaceTexture, this);
            } else if (surfaceHolder != null) {
                CameraService.startPreview(surfaceHolder, this);
            } else {
                Log.e(TAG, "Start preview called without surface");
                mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
                return;
            }
            // The preview is marked started as soon as the request is issued, before onComplete
            // reports the result.
            mCameraFSM.getFsmData().setPreviewStarted(true);
        }

        /**
         * Sends the PREVIEW_COMPLETE event once the preview has started.
         */
        @Override
        public void onComplete(StartPreviewData preview) {
            // The navigation bar color is set only after first-time use is done, and only on API
            // levels up to JELLY_BEAN_MR2.
            if (!CameraApp.getInstance().getSettings().getFirstTimeUseSetting().getValue()
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                new StatusBarManager().setNavBarBackgroundColor(CameraApp.getInstance(),CameraApp.getInstance().getResources().getColor(R.color.status_bar_color));
            }
            // Orientation is stored before PREVIEW_COMPLETE is sent, so handlers of that event see
            // the new value.
            CameraApp.getInstance().setPreviewDisplayOrientation(preview.mDisplayOrientation);
            mBaseActions.sendMessage(IState.EVENTS.PREVIEW_COMPLETE);
        }

        @Override
        public void onError(Exception exception) {
            mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
        }
    }

    /**
     * Opens the camera, then issues the Service read/write parameters commands
     */
    protected class OpenCameraOnEntryCallback extends CameraStateOnEntryCallback {
        // This handles the response from open
        private CameraListener mOpenCameraListener = new CameraListener() {
            @Override
            public void onComplete(Void data) {
                // A successful open only closes a KPI record; advancing the FSM waits for the
                // write-parameters step.
                if (Util.KPI) {
                    CameraApp.getInstance().getCameraKpi().endKpiRecord(
                                        CameraKpi.KPI.START_TO_HAL_OPEN);
                }
            }

            @Override
            public void onError(Exception exception) {
                String app = null;
                // An app name is attached only for CameraHardwareException, and the code is always
                // NON_HAL_CAMERA_ERROR.
                if (exception instanceof CameraHardwareException) {
                    app = ((CameraHardwareException) exception).getAppName();
                }
                sendMessage(IState.EVENTS.ERROR,
                    new CameraExceptionWrapper(mState, exception, app, ErrorActions.NON_HAL_CAMERA_ERROR));
            }
        };

        // enable event callbacks
        private CameraListener mSetEnvListener = new CameraListener() {
            // Successful registration needs no action; only failure reaches the FSM.
            @Override
            public void onComplete(Void data) {
            }

            @Override
            public void onError(Exception exception) {
                sendMessage(IState.EVENTS.ERROR, mState);
            }
        };

        private ReadParametersListener mReadParamsListener = new ReadParametersListener() {
            @Override
            public void onPreReadSettings() {
                preReadPersistedSettingsInit();
            }

            @Override
            public void onPostReadSettings() {
                // An InitException from size or default setup becomes an ERROR event for this
                // state instead of propagating to CameraService.
                try {
                    postReadPersistedSettingsInit();
                } catch (InitException exception) {
                    sendMessage(IState.EVENTS.ERROR, mState);
                }
            }

            @Override
            public void onComplete(Void data) {
            }

            @Override
            public void onError(Exception exception) {
                sendMessage(IState.EVENTS.ERROR, mState);
            }
        };

        private CameraListener mWriteParamsListener = new CameraListener() {
            @Override
            public void onComplete(Void data) {
                // Only this listener advances the FSM: INIT_OPEN_COMPLETE is sent after the
                // parameters are written.
                sendMessage(IState.EVENTS.INIT_OPEN_COMPLETE);
            }

            @Override
            public void onError(Exception exception) {
                sendMessage(IState.EVENTS.ERROR, mState);
            }
        };

        /**
         * HAL events are sent here. Known events are forwarded to the
         * Notifier; the lux value is also stored in the settings.
         */
        private EnvCallbackListener mEnvCallbackListener = new EnvCallbackListener() {
            @Override
            public void onEventCallback(int event, Integer data) {

                // Unknown ids are only logged. LUX_INT also stores its integer part in the lux
                // setting before notifying, while LUX_FR is only notified.
                EventParse eventParse = EventParse.getEventParse(event);
                if (eventParse != null) {
                    if (eventParse.mType != null) {
                        if (EventParse.LUX_INT == eventParse) {
                            CameraApp.getInstance().getSettings().getLuxValueSetting().setValue(data);
                        }
                        Notifier.getInstance().notify(eventParse.mType, eventParse
                                .dataCompare(data));
                    }
                }

                if (Util.VERBOSE) Log.v(TAG, ((eventParse != null) ? ("EventParse:" + eventParse)
                        : ("Unknown event:" + event)) + " data:" + data);
            }
        };

        public OpenCameraOnEntryCallback(CameraFSM machine, States state) {
            super(machine, state);
        }

        /**
         * Opens the camera and reads/writes its parameters, or asks for
         * the missing permissions first.
         */
        @Override
        public void performAction() {
            super.performAction();

            PermissionsManager permissions = PermissionsManager.getInstance();
            // Either a missing critical permission or a pending optional-permission request stops
            // start-up here, and the camera is not opened in that case.
            if (permissions.isMissingCriticalPermissions()
                        || permissions.shouldRequestOptionalPermissions()) {
                // we should request permissions
                Bundle bundle = new Bundle();
                // The start-up request code travels with PERMISSION_REQUIRED in the bundle.
                bundle.putInt("perm_request_code", PermissionsManager.PERM_REQ_START_UP);
                sendMessage(IState.EVENTS.PERMISSION_REQUIRED, bundle);
            } else {
                // Four requests are issued in this order: open with the facing from settings,
                // register for environment events, read parameters and apply settings, then write
                // parameters.
                CameraService.openCamera(mCameraFSM, CameraApp.getInstance().getSettings()
                    .getCameraFacingSetting().getValue(), mErrorCallbackListener, mOpenCameraListener);

                CameraService.setEnvCallback(mEnvCallbackListener, mSetEnvListener);
                CameraService.readParametersApplySettings(mReadParamsListener);
                CameraService.writeParameters(mWriteParamsListener);
            }
        }
    }

    /**
     * Sends the LOADING_COMPLETE event on entry if loading has already
     * completed.
     */
    public class WaitForLoadCompleteOnEntry extends CameraStateOnEntryCallback {

        public WaitForLoadCompleteOnEntry(CameraFSM machine, States state) {
            super(machine, state);
        }

        @Override
        public void performAction() {
            CameraFSM.FsmData fsmData = mCameraFSM.getFsmData();
            // When loading is not yet complete, this entry sends nothing.
            if (fsmData.isLoadingComplete()) {
                sendMessage(IState.EVENTS.LOADING_COMPLETE);
            }
        }
    }
}
