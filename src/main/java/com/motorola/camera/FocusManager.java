/*
 * Runs autofocus, tap-to-focus, metering areas, face detection and low-light handling for the
 * camera preview through one shared instance. Its state is driven by AppSettings listeners, device
 * callbacks and UI calls. mInitialized gates touch, focus, cancel and snap handling and is set
 * true only in initializeFocusParameters, which runs from onPreferenceGroupChanged. Touches and
 * doSnap push focus and metering areas into AppSettings, start the device's autoFocus and move
 * mState through FOCUS_MODE. Device callbacks are posted to MainHandler, so focus results,
 * timeouts, faces and low-light changes are applied on the handler's thread. Every visual change
 * reaches the focus view or icon as a Notifier Bundle keyed by the public tag strings.
 */
package com.motorola.camera;

import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.camera.modes.AbstractMode;
import com.motorola.camera.states.PreCaptureState;
import com.motorola.camera.states.RequestCompletedOrErrorInterface;
import com.motorola.camera.ui.v2.FocusView;
import com.motorola.camera.ui.v2.uicomponents.FocusIconComponent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FocusManager implements AppSettings.OnPreferenceChangeListener, AppSettings.PreviewSizeChangeListener, EnvFeedbackManager.FocusFeedback {
    /**
     * Message codes handled by MainHandler are AUTO_FOCUS_COMPLETE, FINISH_CAPTURE_FOCUS,
     * FACES_DETECTED, LOW_LIGHT_DETECTED and RESET_TOUCH_FOCUS. They must stay distinct, because
     * removeMessages cancels by code.
     */
    private static final int AUTO_FOCUS_COMPLETE = 2;
    public static final String CAF_UPDATE_DATA = "caf-update";
    /**
     * Milliseconds to wait for a focus result before MainHandler gives up, cancels focus and runs
     * capture anyway.
     */
    private static final int CAPTURE_FOCUS_TIMEOUT = 2000;
    private static final int FACES_DETECTED = 4;
    private static final int FINISH_CAPTURE_FOCUS = 1;
    /**
     * Focus bracket side in density-independent pixels; it is multiplied by the display density,
     * so a density of 2.0 gives a 160-pixel bracket.
     */
    private static final int FOCUS_BRACKET_MDPI_SIZE = 80;
    public static final String FOCUS_CHANGE = "focus-change";
    private static final int LOW_LIGHT_DETECTED = 3;
    public static final String LOW_LIGHT_UPDATE_DATA = "low-light";
    public static String mFocusIconResultTag = "FOCUS_ICON_UPDATE_RESULT";
    public static String mFocusIconUpdateTag = "FOCUS_ICON_UPDATE";
    public static String mFocusIconUpdateVisibilityTag = "FOCUS_ICON_UPDATE_VISIBILITY";
    public static String mFocusViewFacesTag = "FOCUS_VIEW_FACES";
    public static String mFocusViewSetAreaTag = "FOCUS_VIEW_SET_AREA";
    public static String mFocusViewSetRegionTag = "FOCUS_VIEW_SET_REGION";
    public static String mFocusViewUpdateAreaTag = "FOCUS_VIEW_UPDATE_AREA";
    public static String mFocusViewUpdateRegionTag = "FOCUS_VIEW_UPDATE_REGION";
    public static String mFocusViewUpdateTag = "FOCUS_VIEW_UPDATE";
    public static String mFocusViewUpdateVisibilityTag = "FOCUS_VIEW_UPDATE_VISIBILITY";
    private static final int RESET_TOUCH_FOCUS = 0;
    /**
     * Milliseconds a finished tap focus stays on screen before RESET_TOUCH_FOCUS clears it.
     */
    private static final int RESET_TOUCH_FOCUS_DELAY = 4000;
    private static final String TAG = "FocusManager";
    /**
     * Created lazily by getInstance with no locking, so the first call should come from the thread
     * whose looper MainHandler is meant to use.
     */
    private static FocusManager sFocusManager;
    /**
     * Set when a continuous-focus run failed before a snap and focus fell back to a centred "auto"
     * run; the result callback reads it from the device's thread.
     */
    private volatile boolean mCAFFailed;
    /**
     * True from doSnap until resetFocus or cleanup. touchEvent reads it to accept video taps only
     * while it is set and picture taps only while it is clear.
     */
    private boolean mCaptureState;
    /**
     * Focus mode taken from AppSettings in initializeFocusParameters; getFocusMode falls back to
     * it whenever no touch or video focus is active.
     */
    private String mDefaultFocusMode;
    private DeviceFaceInterface mDeviceFaceInterface;
    private volatile boolean mFaceDetectStarted;
    /**
     * Single-entry focus area holding the tap rectangle in driver coordinates. It is non-null only
     * while a tap focus is active, and getFocusMode treats non-null as "auto".
     */
    private ArrayList<android.hardware.Camera.Area> mFocusArea;
    private boolean mFocusFailed;
    private String mFocusMode;
    private List<String> mFocusModes;
    private MediaPlayer mFocusTone;
    private AssetFileDescriptor mFocusToneFd;
    /**
     * Metering area built alongside mFocusArea at 1.5 times its size; both are created and cleared
     * together.
     */
    private ArrayList<android.hardware.Camera.Area> mMeteringArea;
    private int mNumFaces;
    private View mPreviewFrame;
    private int mPreviewHeight;
    private int mPreviewLeft;
    /**
     * Volatile because the stop-preview callback clears it; face detection is only started or
     * stopped while it is true.
     */
    private volatile boolean mPreviewRunning;
    private int mPreviewTop;
    private int mPreviewWidth;
    private RequestCompletedOrErrorInterface mStateCallback;
    /**
     * Counts completed taps (ACTION_UP) since the last doSnap, which reports it and resets it to
     * zero.
     */
    private int mTapToFocusCount;
    /**
     * Gate read on the face callback thread; while it is false, detected faces are not posted to
     * the UI.
     */
    private volatile boolean mUpdateFaceUI;
    /**
     * Centred half-size region of the preview, shifted by the preview offset. In video focus only
     * taps inside it are accepted, and it is shown as the focus bracket.
     */
    private Rect mVideoAutoFocusRegionRect;
    /**
     * Set only by initializeFocusParameters and cleared by cleanup; public entry points do nothing
     * while it is false.
     */
    private boolean mInitialized = false;
    /**
     * True after a tap in video focus until cancelAutoFocus, stop preview or cleanup clears it.
     * While set, getFocusMode resolves to "auto".
     */
    private boolean mVideoAutoFocused = false;
    /**
     * Focus state machine: IDLE, FOCUSING, FOCUSING_SNAP_ON_FINISH when a capture waits on the
     * result, then SUCCESS or FAIL until a cancel or capture returns it to IDLE.
     */
    private FOCUS_MODE mState = FOCUS_MODE.STATE_IDLE;
    /**
     * Maps face rectangles from driver coordinates to preview view pixels; it is built in
     * startPreviewDone once face detection is running.
     */
    private Matrix mFaceDetectMatrix = new Matrix();
    private boolean mFocusAreaSupported = false;
    private FocusResultCallback mFocusResultCallback = new FocusResultCallback();
    private StopPreviewListener mStopPreviewListener = new StopPreviewListener();
    private FacesDetectedCallback mFacesDetectedCallback = new FacesDetectedCallback();
    private volatile boolean mLowLight = false;
    /**
     * Inverse of the driver-to-view matrix, so it maps preview pixels to the driver's -1000..1000
     * space for focus and metering areas.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * A Handler built with no Looper is bound to the looper of the thread that constructs
     * FocusManager, so every message below runs on that thread.
     */
    private Handler mHandler = new MainHandler();

    private FocusManager() {
    }

    /**
     * Returns the one shared instance, creating it on first use.
     */
    public static FocusManager getInstance() {
        if (sFocusManager == null) {
            sFocusManager = new FocusManager();
        }
        return sFocusManager;
    }

    /**
     * Registers for preview size and preference changes and routes the device's focus results to
     * FocusResultCallback; cleanup undoes each of these.
     */
    public void start() {
        if (Util.DEBUG) {
            Log.d(TAG, "start called");
        }
        AppSettings.getInstance().registerPreviewSizeChangeListener(this);
        AppSettings.getInstance().addOnPreferenceChangeListener(this);
        if (Util.DEBUG) {
            Log.d(TAG, "start finished");
        }
        // From here on, focus results reach FocusResultCallback, which posts them to the handler
        // rather than handling them inline.
        DeviceWrapper.getDevice().setFocusCallback(this.mFocusResultCallback);
    }

    /**
     * Rebuilds everything that depends on the preview size: the tap matrix, the focus view region
     * and the video focus rectangle. The focus view stays hidden until a tap.
     */
    public void onPreviewSizeChanged(Point size) {
        this.mPreviewWidth = size.x;
        this.mPreviewHeight = size.y;
        if (Util.DEBUG) {
            Log.d(TAG, "onPreviewSizeChanged");
            Log.d(TAG, "mPreviewWidth:" + this.mPreviewWidth);
            Log.d(TAG, "mPreviewHeight:" + this.mPreviewHeight);
        }
        // The face interface is captured here, so startFaceDetect and stopFaceDetect rely on this
        // method having run first.
        this.mDeviceFaceInterface = DeviceWrapper.getDevice();
        DeviceWrapper.getDevice().setStopPreviewListener(this.mStopPreviewListener);
        // The front camera is treated as mirrored; the matrix is inverted inside initializeMatrix,
        // so taps map back to driver space.
        initializeMatrix(!DeviceWrapper.getDevice().isBackCamera(), DeviceWrapper.getDevice().getDisplayOrientation());
        Bundle updateData = new Bundle();
        updateData.putString(mFocusViewUpdateTag, FocusView.FOCUS_UPDATE_TYPE.INIT_FOCUS_VIEW.name());
        int[] params = new int[]{this.mPreviewWidth, this.mPreviewHeight};
        updateData.putIntArray(mFocusViewSetRegionTag, params);
        Notifier.getInstance().notify(Notifier.TYPE.FOCUS, updateData);
        // The bracket is hidden right after init, so nothing shows until touchEvent makes it
        // visible.
        updateData = new Bundle();
        updateData.putString(mFocusViewUpdateTag, FocusView.FOCUS_UPDATE_TYPE.UPDATE_FOCUS_VISIBILITY.name());
        updateData.putInt(mFocusViewUpdateVisibilityTag, View.INVISIBLE);
        Notifier.getInstance().notify(Notifier.TYPE.FOCUS, updateData);
        // A rectangle half the preview's width and height, centred. For example, 1920x1080 gives
        // (480, 270, 1440, 810).
        this.mVideoAutoFocusRegionRect = new Rect(this.mPreviewWidth / 4, this.mPreviewHeight / 4, (this.mPreviewWidth / 4) + (this.mPreviewWidth / 2), (this.mPreviewHeight / 4) + (this.mPreviewHeight / 2));
        this.mPreviewLeft = 0;
        this.mPreviewTop = 0;
        if (Util.DEBUG) {
            Log.d(TAG, "onPreviewSizeChanged mDefaultFocusMode:" + this.mDefaultFocusMode);
            Log.d(TAG, "onPreviewSizeChanged from settings:" + AppSettings.getInstance().getFocusMode());
            Log.d(TAG, "onPreviewSizeChanged:" + getFocusMode());
            Log.d(TAG, "onPreviewSizeChanged:" + this.mState);
        }
    }

    /**
     * Marks the preview as running and, once focus parameters exist, reloads the focus tone if
     * needed and restarts face detection.
     */
    public void startPreviewDone() {
        if (Util.DEBUG) {
            Log.d(TAG, "startPreviewDone");
        }
        this.mPreviewRunning = true;
        // Before initialization there are no focus parameters, so only the running flag is
        // recorded.
        if (this.mInitialized) {
            if (this.mFocusTone == null) {
                initializeFocusTone();
            }
            // Stopping before starting forces a fresh start, because startFaceDetect does nothing
            // while mFaceDetectStarted is already true.
            stopFaceDetect();
            startFaceDetect();
            if (this.mFaceDetectStarted) {
                prepareFaceDetectMatrix(this.mFaceDetectMatrix, DeviceWrapper.getDevice().isBackCamera() ? false : true, DeviceWrapper.getDevice().getDisplayOrientation(), this.mPreviewWidth, this.mPreviewHeight);
            }
            if (Util.DEBUG) {
                Log.d(TAG, "startPreviewDone finished");
            }
        }
    }

    /**
     * Main initialization point: it clears any active touch or video focus, reloads focus
     * capabilities, starts or stops face detection for the new mode, and switches to
     * continuous-picture when that mode is supported.
     */
    public void onPreferenceGroupChanged(PreferenceGroup prefGroup, String[] keysToSkip) {
        if (Util.DEBUG) {
            Log.d(TAG, "onPreferenceGroupChanged");
        }
        // A null group skips the reset; the focus parameters below are still reloaded.
        if (prefGroup != null && needAutoFocusCall() && (this.mFocusArea != null || this.mVideoAutoFocused)) {
            resetTouchFocus();
            resetFocusManager();
        }
        // This is where mInitialized first becomes true, so touch and snap handling only start
        // working after the first preference group change.
        initializeFocusParameters();
        if (AppSettings.getInstance().getFocusMode().equals("infinity")) {
            stopFaceDetect();
        } else {
            startFaceDetect();
        }
        // Any mode other than continuous-video is moved to continuous-picture when the device
        // lists it, and the camera is updated immediately.
        if (!AppSettings.getInstance().getFocusMode().equals("continuous-video") && this.mFocusModes.contains("continuous-picture") && !AppSettings.getInstance().getFocusMode().equals("continuous-picture")) {
            AppSettings.getInstance().setFocusMode("continuous-picture");
            DeviceWrapper.getDevice().updateCameraParameters();
            if (Util.DEBUG) {
                Log.d(TAG, "changed focus mode to CAF:" + AppSettings.getInstance().getFocusMode());
            }
        }
    }

    public void onPreferenceChanged(String key) {
    }

    /**
     * Reads focus capabilities and the current mode from AppSettings and marks the manager
     * initialized.
     */
    private void initializeFocusParameters() {
        // Tap areas need both at least one focus area and "auto" mode, because a tap switches the
        // focus mode to "auto".
        this.mFocusAreaSupported = (AppSettings.getInstance().getMaxNumFocusAreas() > 0 ? true : false) && isSupported("auto", AppSettings.getInstance().getSupportedFocusModes());
        this.mFocusModes = AppSettings.getInstance().getSupportedFocusModes();
        if (Util.DEBUG) {
            Log.d(TAG, "supported focus modes:" + Arrays.toString(this.mFocusModes.toArray()));
        }
        if (Util.DEBUG) {
            Log.d(TAG, "getFocusMode():" + AppSettings.getInstance().getFocusMode());
        }
        // The default mode is snapshotted here; later changes in AppSettings reach getFocusMode
        // only after this method runs again.
        this.mDefaultFocusMode = AppSettings.getInstance().getFocusMode();
        this.mInitialized = true;
        if (Util.DEBUG) {
            Log.d(TAG, "initializeFocusParameters defaultFocusMode:" + this.mDefaultFocusMode);
        }
        Notifier.getInstance().notify(Notifier.TYPE.FM_FOCUS_PARAM_UPDATE, null);
    }

    /**
     * Builds the driver-to-view matrix for the current preview size and stores its inverse in
     * mMatrix for calculateTapArea.
     */
    private void initializeMatrix(boolean isMirror, int displayOrientation) {
        if (Util.DEBUG) {
            Log.d(TAG, "initializeMatrix:" + displayOrientation);
        }
        Matrix matrix = new Matrix();
        prepareMatrix(matrix, isMirror, displayOrientation, this.mPreviewWidth, this.mPreviewHeight);
        // Inverting turns the driver-to-view mapping into view-to-driver, which is the direction
        // tap rectangles need.
        matrix.invert(this.mMatrix);
    }

    /**
     * Prepares the focus-lock sound on the system stream; on failure the player is released and
     * left null, which autoFocusComplete logs.
     */
    private void initializeFocusTone() {
        // The descriptor is opened once and reused across player rebuilds; cleanup closes it.
        if (this.mFocusToneFd == null) {
            this.mFocusToneFd = CameraApp.getInstance().getResources().openRawResourceFd(R.raw.focus_lock);
        }
        try {
            this.mFocusTone = new MediaPlayer();
            if (this.mFocusTone != null) {
                this.mFocusTone.setDataSource(this.mFocusToneFd.getFileDescriptor(), this.mFocusToneFd.getStartOffset(), this.mFocusToneFd.getLength());
                this.mFocusTone.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                this.mFocusTone.prepare();
            }
        } catch (IllegalStateException ex) {
            // Each of these three failures is handled the same way: log, release the half-built
            // player and null it so it is never started.
            Log.e(TAG, ex + " initializeFocusTone() - failed to load audio for focus");
            this.mFocusTone.release();
            this.mFocusTone = null;
        } catch (IOException ex) {
            Log.e(TAG, ex + " initializeFocusTone() - failed to load audio for focus");
            this.mFocusTone.release();
            this.mFocusTone = null;
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, ex + " initializeFocusTone() - failed to load audio for focus");
            this.mFocusTone.release();
            this.mFocusTone = null;
        }
    }

    /**
     * Handles a touch on the preview. Down and move draw the bracket, and ACTION_UP pushes the
     * focus and metering areas and starts a focus run. Both picture and video focus are handled,
     * and the bracket is kept inside the preview offset by previewLeft and previewTop.
     */
    public void touchEvent(MotionEvent event, int previewLeft, int previewTop) {
        if (this.mInitialized && needAutoFocusCall()) {
            // Accepted cases are video focus while mCaptureState is set, and picture focus while
            // it is clear; every other combination returns with no effect.
            if (this.mCaptureState || !(getFocusMode().equals("continuous-video") || this.mVideoAutoFocused)) {
                if (this.mCaptureState && !getFocusMode().equals("continuous-video") && !this.mVideoAutoFocused) {
                    if (Util.DEBUG) {
                        Log.d(TAG, "touch event received in capture state in picture caf!");
                        return;
                    }
                    return;
                } else if (Util.DEBUG) {
                    Log.d(TAG, "touchEvent:" + this.mState + " action:" + event.getAction());
                }
            } else if (Util.DEBUG) {
                Log.d(TAG, "touch event received in non capture state in video caf!");
                return;
            } else {
                return;
            }
            if (Util.DEBUG) {
                Log.d(TAG, "previewLeft:" + previewLeft);
            }
            if (Util.DEBUG) {
                Log.d(TAG, "previewTop:" + previewTop);
            }
            // When the preview has moved, the focus view region and the video rectangle are
            // shifted by the new offset before the tap is tested against them.
            if (!(previewLeft == this.mPreviewLeft && previewTop == this.mPreviewTop)) {
                int[] params = new int[]{previewLeft, previewTop};
                Bundle updateData = new Bundle();
                updateData.putString(mFocusViewUpdateTag, FocusView.FOCUS_UPDATE_TYPE.UPDATE_FOCUS_REGION.name());
                updateData.putIntArray(mFocusViewUpdateRegionTag, params);
                Notifier.getInstance().notify(Notifier.TYPE.FOCUS, updateData);
                this.mVideoAutoFocusRegionRect = new Rect((this.mPreviewWidth / 4) + previewLeft, (this.mPreviewHeight / 4) + previewTop, ((this.mPreviewWidth / 4) + previewLeft) + (this.mPreviewWidth / 2), ((this.mPreviewHeight / 4) + previewTop) + (this.mPreviewHeight / 2));
            }
            int x = Math.round(event.getX());
            int y = Math.round(event.getY());
            // In video focus a tap only counts inside the centred rectangle; taps outside are
            // ignored.
            if (this.mCaptureState && (getFocusMode().equals("continuous-video") || this.mVideoAutoFocused)) {
                if (!this.mVideoAutoFocusRegionRect.contains(x, y)) {
                    Log.d(TAG, "user tapped outside the focus rectangle. No auto focus");
                    return;
                }
            }
            float left;
            float top;
            float focusWidth;
            float focusHeight;
            // The offset is stored before the tap is converted, because newx and newy below are
            // measured from it.
            this.mPreviewLeft = previewLeft;
            this.mPreviewTop = previewTop;
            // In video focus the bracket is the fixed centre rectangle, whatever the tap point;
            // setting mVideoAutoFocused makes getFocusMode return "auto" for the run.
            if (getFocusMode().equals("continuous-video") || this.mVideoAutoFocused) {
                float width = (float) (this.mVideoAutoFocusRegionRect.right - this.mVideoAutoFocusRegionRect.left);
                float height = (float) (this.mVideoAutoFocusRegionRect.bottom - this.mVideoAutoFocusRegionRect.top);
                left = (float) this.mVideoAutoFocusRegionRect.left;
                top = (float) this.mVideoAutoFocusRegionRect.top;
                focusWidth = width;
                focusHeight = height;
                this.mVideoAutoFocused = true;
            } else {
                // A capture is already waiting on a focus result, so a new tap must not replace
                // its areas.
                if (this.mState == FOCUS_MODE.STATE_FOCUSING_SNAP_ON_FINISH) {
                    return;
                }
                // A second tap while a previous focus is active or finished cancels it first; this
                // clears the areas, which are rebuilt just below.
                if (!(this.mFocusArea == null || this.mState == FOCUS_MODE.STATE_IDLE)) {
                    cancelAutoFocus();
                }
                // Down and move only draw the box; the focus run and the tap count happen on
                // release.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.mTapToFocusCount++;
                }
                // Density 2.0 gives a 160-pixel bracket; the metering area below is 1.5 times
                // that, 240 pixels.
                float density = CameraApp.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
                focusWidth = FOCUS_BRACKET_MDPI_SIZE * density;
                focusHeight = FOCUS_BRACKET_MDPI_SIZE * density;
                if (this.mFocusArea == null) {
                    this.mFocusArea = new ArrayList<>();
                    this.mFocusArea.add(new android.hardware.Camera.Area(new Rect(), 1));
                    this.mMeteringArea = new ArrayList<>();
                    this.mMeteringArea.add(new android.hardware.Camera.Area(new Rect(), 1));
                }
                // The tap becomes relative to the preview's top-left corner, because
                // calculateTapArea and mMatrix work in preview coordinates.
                int newx = x - this.mPreviewLeft;
                int newy = y - this.mPreviewTop;
                // Writes the converted driver rectangles straight into the Area objects' rect
                // fields, so the lists keep their identity between taps.
                calculateTapArea((int) focusWidth, (int) focusHeight, 1.0f, newx, newy, this.mPreviewWidth, this.mPreviewHeight, this.mFocusArea.get(0).rect);
                calculateTapArea((int) focusWidth, (int) focusHeight, 1.5f, newx, newy, this.mPreviewWidth, this.mPreviewHeight, this.mMeteringArea.get(0).rect);
                // The bracket's screen position uses absolute touch coordinates and is clamped so
                // it stays inside the preview, whose bounds are shifted by the offset.
                left = (float) clamp(x - (((int) focusWidth) / 2), this.mPreviewLeft, (this.mPreviewWidth + this.mPreviewLeft) - ((int) focusWidth));
                top = (float) clamp(y - (((int) focusHeight) / 2), this.mPreviewTop, (this.mPreviewHeight + this.mPreviewTop) - ((int) focusHeight));
            }
            // Face boxes are hidden during tap focus; RESET_TOUCH_FOCUS restarts detection once
            // the tap focus expires.
            stopFaceDetect();
            float[] areaBounds = new float[]{left, top, left + focusWidth, top + focusHeight};
            Bundle updateData = new Bundle();
            updateData.putFloatArray(mFocusViewSetAreaTag, areaBounds);
            updateData.putString(mFocusViewUpdateTag, FocusView.FOCUS_UPDATE_TYPE.SET_FOCUS_AREA.name());
            Notifier.getInstance().notify(Notifier.TYPE.FOCUS, updateData);
            // The three flags are passed to the focus view as is; here only the middle one is set,
            // while a focus result later sets the first and last from success.
            boolean[] states = new boolean[]{false, true, false};
            updateData = new Bundle();
            updateData.putString(mFocusViewUpdateTag, FocusView.FOCUS_UPDATE_TYPE.UPDATE_FOCUS_AREA.name());
            updateData.putBooleanArray(mFocusViewUpdateAreaTag, states);
            Notifier.getInstance().notify(Notifier.TYPE.FOCUS, updateData);
            updateData = new Bundle();
            updateData.putString(mFocusViewUpdateTag, FocusView.FOCUS_UPDATE_TYPE.UPDATE_FOCUS_VISIBILITY.name());
            updateData.putInt(mFocusViewUpdateVisibilityTag, View.VISIBLE);
            Notifier.getInstance().notify(Notifier.TYPE.FOCUS, updateData);
            // Without focus-area support a picture tap only draws the bracket, and no focus run
            // starts.
            if (this.mFocusAreaSupported || this.mVideoAutoFocused) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setFocusModeParameters();
                    autoFocus(false);
                }
            }
        }
    }

    /**
     * Pushes the current areas and resolved focus mode into AppSettings, applies them to the
     * camera and tells listeners the focus parameters changed.
     */
    private void setFocusModeParameters() {
        if (Util.DEBUG) {
            Log.d(TAG, "setFocusModeParameters");
        }
        if (Util.DEBUG) {
            Log.d(TAG, "mFaceDetectStarted:" + this.mFaceDetectStarted);
        }
        if (this.mFocusAreaSupported) {
            AppSettings.getInstance().setFocusAreas(this.mFocusArea);
        }
        if (AppSettings.getInstance().getMaxNumMeteringAreas() > 0) {
            AppSettings.getInstance().setMeteringAreas(this.mMeteringArea);
        }
        // getFocusMode resolves to "auto" while a tap or video focus is active and to the default
        // mode otherwise, so the same call serves both setting and clearing.
        AppSettings.getInstance().setFocusMode(getFocusMode());
        DeviceWrapper.getDevice().updateCameraParameters();
        Notifier.getInstance().notify(Notifier.TYPE.FM_FOCUS_PARAM_UPDATE, null);
    }

    /**
     * Starts a device focus run. When snapOnFinish is true, the result triggers capture instead of
     * only updating the UI.
     */
    private void autoFocus(boolean snapOnFinish) {
        if (Util.DEBUG) {
            Log.d(TAG, "autoFocus:" + this.mState);
        }
        // A second request while a run is in flight is refused, so one result never has to answer
        // two requests.
        if (this.mState == FOCUS_MODE.STATE_FOCUSING || this.mState == FOCUS_MODE.STATE_FOCUSING_SNAP_ON_FINISH) {
            Log.e(TAG, "autoFocus called on invalid state:" + this.mState);
            return;
        }
        // Outside continuous-video each run is timed: after CAPTURE_FOCUS_TIMEOUT, MainHandler
        // cancels it and runs capture. autoFocusComplete removes that message when the result
        // arrives first.
        if (!getFocusMode().equals("continuous-video")) {
            this.mHandler.sendEmptyMessageDelayed(FINISH_CAPTURE_FOCUS, CAPTURE_FOCUS_TIMEOUT);
            CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.FOCUS_CALLBACK);
            if (Util.DEBUG) {
                Log.d(TAG, "autoFocus:" + this.mState);
            }
            DeviceWrapper.getDevice().autoFocus();
            if (snapOnFinish) {
                this.mState = FOCUS_MODE.STATE_FOCUSING_SNAP_ON_FINISH;
            } else {
                this.mState = FOCUS_MODE.STATE_FOCUSING;
            }
            // A new run supersedes any pending expiry of the previous tap focus.
            this.mHandler.removeMessages(RESET_TOUCH_FOCUS);
        } else {
            // In continuous-video the device is asked to focus without a timeout or a state
            // change, so the result finds mState unchanged.
            DeviceWrapper.getDevice().autoFocus();
        }
        if (Util.DEBUG) {
            Log.d(TAG, "autoFocus finished:" + this.mState);
        }
    }

    /**
     * Stops any focus run and brings the camera and UI back to the default mode with mState IDLE.
     */
    private void cancelAutoFocus() {
        if (Util.DEBUG) {
            Log.d(TAG, "cancelAutoFocus");
        }
        // Continuous-video path: no touch UI to reset and no timeout pending; the video focus flag
        // is cleared after the parameters are pushed.
        if (getFocusMode().equals("continuous-video")) {
            DeviceWrapper.getDevice().cancelAutoFocus();
            setFocusModeParameters();
            this.mState = FOCUS_MODE.STATE_IDLE;
            this.mVideoAutoFocused = false;
            return;
        }
        // Clearing the touch areas before setFocusModeParameters makes it push null areas and the
        // default mode rather than the old tap.
        resetTouchFocus();
        this.mHandler.removeMessages(FINISH_CAPTURE_FOCUS);
        DeviceWrapper.getDevice().cancelAutoFocus();
        setFocusModeParameters();
        this.mState = FOCUS_MODE.STATE_IDLE;
        this.mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * Hides the bracket, clears its flags and drops both areas; does nothing before
     * initialization.
     */
    private void resetTouchFocus() {
        if (Util.DEBUG) {
            Log.d(TAG, "resetTouchFocus");
        }
        if (this.mInitialized) {
            Bundle updateData = new Bundle();
            updateData.putString(mFocusViewUpdateTag, FocusView.FOCUS_UPDATE_TYPE.RESET_FOCUS_AREA.name());
            Notifier.getInstance().notify(Notifier.TYPE.FOCUS, updateData);
            boolean[] states = new boolean[]{false, false, false};
            updateData = new Bundle();
            updateData.putString(mFocusViewUpdateTag, FocusView.FOCUS_UPDATE_TYPE.UPDATE_FOCUS_AREA.name());
            updateData.putBooleanArray(mFocusViewUpdateAreaTag, states);
            Notifier.getInstance().notify(Notifier.TYPE.FOCUS, updateData);
            updateData = new Bundle();
            updateData.putString(mFocusViewUpdateTag, FocusView.FOCUS_UPDATE_TYPE.UPDATE_FOCUS_VISIBILITY.name());
            updateData.putInt(mFocusViewUpdateVisibilityTag, View.INVISIBLE);
            Notifier.getInstance().notify(Notifier.TYPE.FOCUS, updateData);
            this.mFocusArea = null;
            this.mMeteringArea = null;
        }
    }

    /**
     * Starts a plain focus run when the mode needs one. SUCCESS or FAIL means a result is already
     * held, so it is kept, and a run in flight is refused inside autoFocus.
     */
    public void focus() {
        if (this.mInitialized) {
            if (Util.DEBUG) {
                Log.d(TAG, "focus:" + this.mState);
            }
            if (needAutoFocusCall() && !getFocusMode().equals("continuous-video") && this.mState != FOCUS_MODE.STATE_SUCCESS && this.mState != FOCUS_MODE.STATE_FAIL) {
                autoFocus(false);
            }
        }
    }

    /**
     * Cancels focus only when a run is active or a result is held; FOCUSING_SNAP_ON_FINISH is left
     * alone, so a pending capture still gets its result.
     */
    public void cancelFocus() {
        if (this.mInitialized) {
            if (Util.DEBUG) {
                Log.d(TAG, "cancelFocus:" + this.mState);
            }
            if (needAutoFocusCall() && (this.mState == FOCUS_MODE.STATE_FOCUSING || this.mState == FOCUS_MODE.STATE_SUCCESS || this.mState == FOCUS_MODE.STATE_FAIL)) {
                cancelAutoFocus();
            }
        }
    }

    /**
     * Leaves capture state and cancels focus, including video focus even when the current mode
     * would not need a focus call.
     */
    public void resetFocus() {
        if (Util.DEBUG) {
            Log.d(TAG, "resetFocus:" + this.mState);
        }
        if (this.mInitialized) {
            this.mCaptureState = false;
            if (Util.DEBUG) {
                Log.d(TAG, "mVideoAutoFocused:" + this.mVideoAutoFocused);
            }
            if (needAutoFocusCall() || this.mVideoAutoFocused) {
                cancelAutoFocus();
            }
            if (Util.DEBUG) {
                Log.d(TAG, "resetFocus done:" + this.mState);
            }
        }
    }

    /**
     * Entry for taking a picture or starting capture. It records focus statistics, then either
     * captures now, waits for the running focus, or starts a focus run that captures on finish.
     */
    public void doSnap(RequestCompletedOrErrorInterface stateCallback) {
        if (this.mInitialized) {
            if (Util.DEBUG) {
                Log.d(TAG, "doSnap:" + this.mState);
            }
            this.mCaptureState = true;
            this.mStateCallback = stateCallback;
            this.mCAFFailed = false;
            boolean autoFocusModeUsed = false;
            if (getFocusMode().equals("auto")) {
                autoFocusModeUsed = true;
            }
            // Statistics are reported before the counters are reset, so each snap reports the taps
            // and faces since the previous one.
            BlurCheckin.getInstance().setAutoFocusModeUsed(autoFocusModeUsed);
            BlurCheckin.getInstance().setTaptoFocusCount(this.mTapToFocusCount);
            BlurCheckin.getInstance().setFaceDetect(this.mFaceDetectStarted);
            BlurCheckin.getInstance().setNumFacesDetected(this.mNumFaces);
            BlurCheckin.getInstance().setLowLight(this.mLowLight);
            this.mTapToFocusCount = 0;
            this.mNumFaces = 0;
            // Capture runs at once when the mode needs no focus, a result is already held, or
            // video focus is in use.
            if (!needAutoFocusCall() || this.mState == FOCUS_MODE.STATE_SUCCESS || this.mState == FOCUS_MODE.STATE_FAIL || getFocusMode().equals("continuous-video") || this.mVideoAutoFocused) {
                capture();
            } else if (this.mState == FOCUS_MODE.STATE_FOCUSING) {
                // The run in flight is converted to capture on finish; autoFocusComplete or the
                // timeout calls capture later.
                this.mState = FOCUS_MODE.STATE_FOCUSING_SNAP_ON_FINISH;
            } else if (this.mState == FOCUS_MODE.STATE_IDLE) {
                autoFocus(true);
            }
        }
    }

    /**
     * Undoes start and releases resources: pending messages, the tone player and its descriptor,
     * listeners, face detection and the focus callback.
     */
    public void cleanup() {
        if (Util.DEBUG) {
            Log.d(TAG, "cleanup");
        }
        // Clearing this first makes later public calls do nothing until onPreferenceGroupChanged
        // initializes again.
        this.mInitialized = false;
        // A null token removes every pending message, including timeouts and touch resets, so none
        // fire after cleanup.
        this.mHandler.removeCallbacksAndMessages(null);
        if (this.mFocusTone != null) {
            this.mFocusTone.stop();
            this.mFocusTone.release();
            this.mFocusTone = null;
        }
        if (this.mFocusToneFd != null) {
            try {
                this.mFocusToneFd.close();
                this.mFocusToneFd = null;
            } catch (IOException e) {
                Log.e(TAG, "Error closing focus tone file descriptor");
            }
        }
        this.mCaptureState = false;
        this.mVideoAutoFocused = false;
        AppSettings.getInstance().unregisterPreviewSizeChangeListener(this);
        AppSettings.getInstance().removeOnPreferenceChangeListener(this);
        stopFaceDetect();
        DeviceWrapper.getDevice().setFocusCallback(null);
    }

    /**
     * Set true only when the fallback "auto" run after a continuous-focus failure also fails; any
     * result outside that fallback sets it false.
     */
    public boolean getFocusFailureStatus() {
        return this.mFocusFailed;
    }

    /**
     * True from the moment autoFocusComplete falls back to a centred "auto" run until the next
     * doSnap clears it.
     */
    public boolean getCAFFailureStatus() {
        return this.mCAFFailed;
    }

    /**
     * Hard reset used on preference changes and stop preview: cancels the device run, drops every
     * pending message and, if a tap area existed, clears the camera's areas.
     */
    private void resetFocusManager() {
        if (Util.DEBUG) {
            Log.d(TAG, "device cancelAutoFocus from resetFocusManager");
        }
        if (Util.DEBUG) {
            Log.d(TAG, "mFaceDetectStarted:" + this.mFaceDetectStarted);
        }
        DeviceWrapper.getDevice().cancelAutoFocus();
        this.mState = FOCUS_MODE.STATE_IDLE;
        this.mHandler.removeCallbacksAndMessages(null);
        // The camera parameters are only rewritten when there were tap areas to clear.
        if (this.mFocusArea != null) {
            this.mFocusArea = null;
            this.mMeteringArea = null;
            AppSettings.getInstance().setFocusAreas(null);
            AppSettings.getInstance().setMeteringAreas(null);
            DeviceWrapper.getDevice().updateCameraParameters();
        }
    }

    /**
     * Finishes the pre-capture focus step. It reports FOCUS_COMPLETE to the stored callback,
     * returns to IDLE and, outside the video modes, hides faces and the bracket.
     */
    private void capture() {
        if (Util.DEBUG) {
            Log.d(TAG, "capture:" + this.mState);
        }
        if (this.mStateCallback != null) {
            // The callback is the one passed to the most recent doSnap; before any doSnap it is
            // null and the report is skipped.
            this.mStateCallback.requestCompletedOrError(1, 0, 0, PreCaptureState.PRECAPTURE_COMPLETE_TYPE.FOCUS_COMPLETE.name());
        }
        this.mState = FOCUS_MODE.STATE_IDLE;
        AbstractMode.CAPTURE_MODE captureMode = AppSettings.getInstance().getMode();
        // Face UI updates stay off after a picture capture until startFaceDetect sets
        // mUpdateFaceUI again.
        if (!(captureMode == AbstractMode.CAPTURE_MODE.CAMCORDER || captureMode == AbstractMode.CAPTURE_MODE.SERVICE_VIDEO)) {
            resetFaceUI();
            this.mUpdateFaceUI = false;
            Bundle updateData = new Bundle();
            updateData.putString(mFocusViewUpdateTag, FocusView.FOCUS_UPDATE_TYPE.UPDATE_FOCUS_VISIBILITY.name());
            updateData.putInt(mFocusViewUpdateVisibilityTag, View.INVISIBLE);
            Notifier.getInstance().notify(Notifier.TYPE.FOCUS, updateData);
        }
        this.mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * Centres a box of the scaled bracket size on (x, y), clamps it inside the preview and maps it
     * to driver space. For a 1920x1080 preview, a 160-pixel box at (960, 540) becomes view (880,
     * 460, 1040, 620), which is about (-83, -148, 83, 148) in driver space with no mirror or
     * rotation.
     */
    private void calculateTapArea(int focusWidth, int focusHeight, float areaMultiple, int x, int y, int previewWidth, int previewHeight, Rect rect) {
        int areaWidth = (int) (((float) focusWidth) * areaMultiple);
        int areaHeight = (int) (((float) focusHeight) * areaMultiple);
        int left = clamp(x - (areaWidth / 2), 0, previewWidth - areaWidth);
        int top = clamp(y - (areaHeight / 2), 0, previewHeight - areaHeight);
        RectF rectF = new RectF((float) left, (float) top, (float) (left + areaWidth), (float) (top + areaHeight));
        // mMatrix must come from initializeMatrix for the current preview size, otherwise the
        // areas land in the wrong place.
        this.mMatrix.mapRect(rectF);
        rectFToRect(rectF, rect);
    }

    // Maps camera driver coordinates (-1000..1000) to view coordinates.
    private static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation, int viewWidth, int viewHeight) {
        // Mirror, then rotate, then scale, then translate. For 1920x1080 with no mirror and no
        // rotation, driver (-1000, -1000) lands at (0, 0) and (1000, 1000) at (1920, 1080).
        matrix.setScale(mirror ? -1.0f : 1.0f, 1.0f);
        matrix.postRotate((float) displayOrientation);
        matrix.postScale(((float) viewWidth) / 2000.0f, ((float) viewHeight) / 2000.0f);
        matrix.postTranslate(((float) viewWidth) / 2.0f, ((float) viewHeight) / 2.0f);
    }

    /**
     * Fixed-focus modes (infinity, fixed, edof) cannot run autofocus; every other resolved mode
     * can.
     */
    private boolean needAutoFocusCall() {
        String focusMode = getFocusMode();
        if (Util.DEBUG) {
            Log.d(TAG, "needAutoFocusCall:" + focusMode);
        }
        if (focusMode.equals("infinity") || focusMode.equals("fixed") || focusMode.equals("edof")) {
            return false;
        }
        return true;
    }

    /**
     * Resolves the mode to use now, and stores it in mFocusMode as a side effect. It is "auto"
     * while a supported tap area or video focus is active, the default mode otherwise, and the
     * fallbacks below apply when the result is unsupported.
     */
    private String getFocusMode() {
        if (Util.DEBUG) {
            Log.d(TAG, "getFocusMode current focus mode:" + this.mFocusMode);
        }
        // A tap area only counts when focus areas are supported; video focus forces "auto" on its
        // own.
        if ((!this.mFocusAreaSupported || this.mFocusArea == null) && !this.mVideoAutoFocused) {
            this.mFocusMode = this.mDefaultFocusMode;
        } else {
            this.mFocusMode = "auto";
        }
        if (Util.DEBUG) {
            Log.d(TAG, "gtFocusMode auto or default:" + this.mFocusMode);
        }
        // An unsupported choice falls back to "auto" when available, else to whatever AppSettings
        // currently holds.
        if (!isSupported(this.mFocusMode, AppSettings.getInstance().getSupportedFocusModes())) {
            Log.e(TAG, "Current focus mode " + this.mFocusMode + " is not supported!!");
            if (isSupported("auto", AppSettings.getInstance().getSupportedFocusModes())) {
                this.mFocusMode = "auto";
            } else {
                this.mFocusMode = AppSettings.getInstance().getFocusMode();
            }
        }
        if (Util.DEBUG) {
            Log.d(TAG, "getFocusMode returned value:" + this.mFocusMode);
        }
        if (Util.DEBUG) {
            Log.d(TAG, "getFocusMode from app settings:" + AppSettings.getInstance().getFocusMode());
        }
        return this.mFocusMode;
    }

    /**
     * A null list counts as not supported.
     */
    private static boolean isSupported(String value, List<String> supported) {
        return supported != null && supported.indexOf(value) >= 0;
    }

    /**
     * The upper bound is checked first, so when min is greater than max the result is max. For
     * example, clamp(5, 10, 3) returns 3.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Each edge is rounded on its own with Math.round, so -83.33 becomes -83 and 0.5 becomes 1.
     */
    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    /**
     * Applies a focus result on the handler's thread. It may capture, retry once in "auto" at the
     * preview centre, play the tone or schedule the tap reset, and always updates the bracket.
     */
    private void autoFocusComplete(final boolean success) {
        // The result arrived, so the timeout must not also cancel focus and capture.
        this.mHandler.removeMessages(FINISH_CAPTURE_FOCUS);
        if (Util.DEBUG) {
            Log.d(TAG, "autoFocusComplete: " + this.mState);
        }
        // A capture is waiting, so success or an "auto" failure captures right away.
        if (this.mState == FOCUS_MODE.STATE_FOCUSING_SNAP_ON_FINISH) {
            if (success) {
                this.mState = FOCUS_MODE.STATE_SUCCESS;
                capture();
            } else if (AppSettings.getInstance().getFocusMode().equals("auto")) {
                this.mState = FOCUS_MODE.STATE_FAIL;
                capture();
            } else {
                if (Util.DEBUG) {
                    Log.d(TAG, "autoFocus failed before taking picture. Change mode to auto");
                }
                if (Util.DEBUG) {
                    Log.d(TAG, "mFaceDetectStarted:" + this.mFaceDetectStarted);
                }
                // Continuous-focus failure before a snap: cancel, put a bracket-sized area at the
                // preview centre, switch to "auto" and rerun with capture on finish.
                DeviceWrapper.getDevice().cancelAutoFocus();
                this.mState = FOCUS_MODE.STATE_IDLE;
                stopFaceDetect();
                float left;
                float top;
                if (this.mFocusArea == null) {
                    this.mFocusArea = new ArrayList<>();
                    this.mFocusArea.add(new android.hardware.Camera.Area(new Rect(), 1));
                    this.mMeteringArea = new ArrayList<>();
                    this.mMeteringArea.add(new android.hardware.Camera.Area(new Rect(), 1));
                }
                // The centre of the preview in preview coordinates, the same frame
                // calculateTapArea uses for taps.
                int newx = this.mPreviewWidth / 2;
                int newy = this.mPreviewHeight / 2;
                float density = CameraApp.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
                float focusWidth = FOCUS_BRACKET_MDPI_SIZE * density;
                float focusHeight = FOCUS_BRACKET_MDPI_SIZE * density;
                calculateTapArea((int) focusWidth, (int) focusHeight, 1.0f, newx, newy, this.mPreviewWidth, this.mPreviewHeight, this.mFocusArea.get(0).rect);
                calculateTapArea((int) focusWidth, (int) focusHeight, 1.5f, newx, newy, this.mPreviewWidth, this.mPreviewHeight, this.mMeteringArea.get(0).rect);
                left = (float) clamp((this.mPreviewLeft + (this.mPreviewWidth / 2)) - (((int) focusWidth) / 2), this.mPreviewLeft, (this.mPreviewWidth + this.mPreviewLeft) - ((int) focusWidth));
                top = (float) clamp((this.mPreviewTop + (this.mPreviewHeight / 2)) - (((int) focusHeight) / 2), this.mPreviewTop, (this.mPreviewHeight + this.mPreviewTop) - ((int) focusHeight));
                // Set before the retry so FocusResultCallback records whether this fallback run
                // fails.
                this.mCAFFailed = true;
                AppSettings.getInstance().setFocusAreas(this.mFocusArea);
                AppSettings.getInstance().setMeteringAreas(null);
                AppSettings.getInstance().setFocusMode("auto");
                DeviceWrapper.getDevice().updateCameraParameters();
                autoFocus(true);
                if (Util.DEBUG) {
                    Log.d(TAG, "autoFocus again with focus mode:" + AppSettings.getInstance().getFocusMode());
                }
            }
        } else if (this.mState == FOCUS_MODE.STATE_FOCUSING) {
            // A plain focus run settles into SUCCESS or FAIL; the tone plays only on success, for
            // picture focus, with the shutter tone enabled.
            if (success) {
                this.mState = FOCUS_MODE.STATE_SUCCESS;
                if (AppSettings.getInstance().isShutterToneEnabled() && !this.mVideoAutoFocused) {
                    if (this.mFocusTone != null) {
                        this.mFocusTone.start();
                    } else {
                        Log.e(TAG, "FocusTone is null!!!");
                    }
                }
            } else {
                this.mState = FOCUS_MODE.STATE_FAIL;
            }
            // Tap and video focus results are cleared after RESET_TOUCH_FOCUS_DELAY; the message
            // carries the result for the video focus icon.
            if (this.mFocusArea != null || this.mVideoAutoFocused) {
                if (Util.DEBUG) {
                    Log.d(TAG, "sending RESET_TOUCH_FOCUS_DELAY");
                }
                this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(RESET_TOUCH_FOCUS, 0, 0, Boolean.valueOf(success)), RESET_TOUCH_FOCUS_DELAY);
            }
        } else if (this.mState == FOCUS_MODE.STATE_IDLE) {
        }
        // Success sets the first and last flags of the bracket state, failure clears all three.
        boolean[] states = new boolean[]{success, false, success};
        Bundle updateData = new Bundle();
        updateData.putString(mFocusViewUpdateTag, FocusView.FOCUS_UPDATE_TYPE.UPDATE_FOCUS_AREA.name());
        updateData.putBooleanArray(mFocusViewUpdateAreaTag, states);
        Notifier.getInstance().notify(Notifier.TYPE.FOCUS, updateData);
        if (Util.DEBUG) {
            Log.d(TAG, "autoFocusComplete finished:" + this.mState);
        }
    }

    /**
     * Starts face detection when the device reports detectable faces and the mode is not infinity,
     * and re-enables face UI updates even if detection was already running.
     */
    private void startFaceDetect() {
        if (Util.DEBUG) {
            Log.d(TAG, "AppSettings.getInstance().getMaxNumDetectedFaces():" + AppSettings.getInstance().getMaxNumDetectedFaces());
        }
        if (AppSettings.getInstance().getMaxNumDetectedFaces() > 0 && !AppSettings.getInstance().getFocusMode().equals("infinity")) {
            // Detection is only started with the preview running and not already started, so
            // repeated calls are harmless.
            if (this.mFaceDetectStarted || !this.mPreviewRunning) {
                if (Util.DEBUG) {
                    Log.d(TAG, "face detection is already running or preview has not started");
                }
            } else {
                this.mDeviceFaceInterface.setFaceDetectionListener(this.mFacesDetectedCallback);
                this.mDeviceFaceInterface.startFaceDetection();
                this.mFaceDetectStarted = true;
                if (Util.DEBUG) {
                    Log.d(TAG, "face detection started");
                }
            }
            // Set outside the inner check, so face UI updates resume even when detection was
            // already running.
            this.mUpdateFaceUI = true;
        }
    }

    /**
     * Clears the faces, blocks further face UI updates and stops device detection, but only while
     * detection and preview are both running.
     */
    private void stopFaceDetect() {
        if (this.mFaceDetectStarted && this.mPreviewRunning) {
            resetFaceUI();
            this.mUpdateFaceUI = false;
            this.mDeviceFaceInterface.stopFaceDetection();
            this.mFaceDetectStarted = false;
            this.mDeviceFaceInterface.unsetFaceDetectionListener(this.mFacesDetectedCallback);
            if (Util.DEBUG) {
                Log.d(TAG, "face detection stopped");
            }
        } else if (Util.DEBUG) {
            Log.d(TAG, "face detection was not running");
        }
    }

    /**
     * Flattens faces into four ints each (left, top, right, bottom) in view pixels, so two faces
     * give eight ints.
     */
    private void updateFaceUI(android.hardware.Camera.Face[] faces) {
        Bundle updateData = new Bundle();
        updateData.putString(mFocusViewUpdateTag, FocusView.FOCUS_UPDATE_TYPE.UPDATE_FACES.name());
        // Array length is exactly four per face, and the loop fills it in order.
        int[] facesArray = new int[(faces.length * 4)];
        int i = 0;
        for (android.hardware.Camera.Face face : faces) {
            Rect faceRect = convertCameraRect(face.rect);
            facesArray[i] = faceRect.left;
            facesArray[i + 1] = faceRect.top;
            facesArray[i + 2] = faceRect.right;
            facesArray[i + 3] = faceRect.bottom;
            i += 4;
        }
        updateData.putIntArray(mFocusViewFacesTag, facesArray);
        Notifier.getInstance().notify(Notifier.TYPE.FOCUS, updateData);
    }

    /**
     * An empty face array tells the focus view to remove every face box.
     */
    private void resetFaceUI() {
        Bundle updateData = new Bundle();
        updateData.putString(mFocusViewUpdateTag, FocusView.FOCUS_UPDATE_TYPE.UPDATE_FACES.name());
        int[] faces = new int[0];
        updateData.putIntArray(mFocusViewFacesTag, faces);
        Notifier.getInstance().notify(Notifier.TYPE.FOCUS, updateData);
    }

    /**
     * Maps a driver-space rectangle through the face matrix and rounds each edge to whole view
     * pixels.
     */
    public Rect convertCameraRect(Rect rect) {
        RectF r = new RectF();
        r.set(rect);
        this.mFaceDetectMatrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /**
     * Builds the driver-to-view matrix and shifts it by half the difference between getRawSize and
     * the view along whichever axis differs. For raw 1920x1440 and view 1920x1080, dy is 180.
     */
    private void prepareFaceDetectMatrix(Matrix matrix, boolean mirror, int displayOrientation, int viewWidth, int viewHeight) {
        int dx;
        int dy;
        prepareMatrix(matrix, mirror, displayOrientation, viewWidth, viewHeight);
        Point size = AppSettings.getInstance().getRawSize();
        // Equal widths mean only the heights differ, so the shift is vertical; otherwise it is
        // horizontal.
        if (size.x == viewWidth) {
            dx = 0;
            dy = (size.y - viewHeight) >> 1;
        } else {
            dx = (size.x - viewWidth) >> 1;
            dy = 0;
        }
        if (Util.DEBUG) {
            Log.d(TAG, "(dx; dy): " + dx + "; " + dy);
        }
        matrix.postTranslate((float) dx, (float) dy);
    }

    /**
     * Continuous-focus status counts while the resolved mode is continuous-picture, or "auto"
     * under low light.
     */
    public boolean isCAFStatusValid() {
        boolean result = false;
        if (getFocusMode().equals("continuous-picture") || (getFocusMode().equals("auto") && this.mLowLight)) {
            result = true;
        }
        return result;
    }

    /**
     * Receives low-light and continuous-focus status events, updates mLowLight and always
     * broadcasts the result, even for an unknown event with an empty Bundle.
     */
    public void onFocusEnvChangeEvent(Integer event, Integer result) {
        Bundle focusData = new Bundle();
        switch (event.intValue()) {
            case EnvFeedbackManager.ENV_DETECT_LOWLIGHT:
                // Any nonzero result counts as low light.
                if (result.intValue() == 0) {
                    this.mLowLight = false;
                } else {
                    this.mLowLight = true;
                }
                // The raw result is posted so ZSL is changed on the handler's thread.
                this.mHandler.sendMessage(this.mHandler.obtainMessage(LOW_LIGHT_DETECTED, result.intValue(), 0));
                focusData.putBoolean(LOW_LIGHT_UPDATE_DATA, this.mLowLight);
                break;
            // A continuous-focus status report always clears the low-light flag.
            case EnvFeedbackManager.ENV_DETECT_CAF_STATUS:
                focusData.putInt(CAF_UPDATE_DATA, result.intValue());
                this.mLowLight = false;
                focusData.putBoolean(LOW_LIGHT_UPDATE_DATA, this.mLowLight);
                break;
            default:
                break;
        }
        Notifier.getInstance().notify(Notifier.TYPE.FM_CAF_LOWLIGHT_UPDATE, focusData);
    }

    /**
     * States of one focus run; see mState for the order they move through.
     */
    private enum FOCUS_MODE {
        STATE_IDLE,
        STATE_FOCUSING,
        STATE_FOCUSING_SNAP_ON_FINISH,
        STATE_SUCCESS,
        STATE_FAIL
    }

    public enum CAF_STATUS {
        IDLE,
        RUNNING,
        SUSPEND
    }

    /**
     * Receives device focus results and movement reports. Results are posted to MainHandler, so
     * state changes happen on the handler's thread.
     */
    private class FocusResultCallback implements Device.FocusResultListener {
        private FocusResultCallback() {
        }

        /**
         * Ends the KPI timers started in autoFocus and records whether the fallback "auto" run
         * failed, before posting the result.
         */
        public void onAutoFocusComplete(boolean success) {
            if (Util.DEBUG) {
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.TAP_FOCUS_O);
            }
            CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.FOCUS_CALLBACK);
            if (Util.DEBUG) {
                Log.d(FocusManager.TAG, "auto focus result:" + success);
            }
            if (Util.DEBUG) {
                Log.d(FocusManager.TAG, "focusState:" + String.valueOf(FocusManager.this.mState));
            }
            // mFocusFailed only becomes true during the fallback run; a result outside it always
            // resets it to false.
            if (FocusManager.this.mCAFFailed) {
                if (!success) {
                    FocusManager.this.mFocusFailed = true;
                }
            } else {
                FocusManager.this.mFocusFailed = false;
            }
            FocusManager.this.mHandler.sendMessage(FocusManager.this.mHandler.obtainMessage(AUTO_FOCUS_COMPLETE, 0, 0, Boolean.valueOf(success)));
        }

        public void onAutoFocusMovement(boolean isBusy) {
            // Reported as a CAF status event: running while busy, idle when done.
            FocusManager.this.onFocusEnvChangeEvent(EnvFeedbackManager.ENV_DETECT_CAF_STATUS,
                    isBusy ? EnvFeedbackManager.CAF_STATUS_RUNNING : EnvFeedbackManager.CAF_STATUS_IDLE);
        }
    }

    /**
     * Reacts to the device stopping the preview by resetting focus and face state.
     */
    private class StopPreviewListener implements Device.StopPreviewListener {
        private StopPreviewListener() {
        }

        public void onStopPreviewCalled() {
            if (Util.DEBUG) {
                Log.d(FocusManager.TAG, "onStopPreviewCalled");
            }
            // Preview is marked stopped before the reset, so nothing started from here on believes
            // the preview is running.
            FocusManager.this.mPreviewRunning = false;
            FocusManager.this.resetFocusManager();
            FocusManager.this.mVideoAutoFocused = false;
            FocusManager.this.stopFaceDetect();
            if (Util.DEBUG) {
                Log.d(FocusManager.TAG, "onStopPreviewCalled exited");
            }
        }
    }

    /**
     * Forwards faces from the device to the handler, but only while face UI updates are enabled.
     */
    private class FacesDetectedCallback implements Device.FacesDetectedListener {
        private FacesDetectedCallback() {
        }

        public void onFacesDetected(android.hardware.Camera.Face[] faces) {
            if (Util.DEBUG) {
                Log.d(FocusManager.TAG, "face detection callback:" + FocusManager.this.mUpdateFaceUI);
            }
            // The flag is read on the callback's thread, which is why mUpdateFaceUI is volatile.
            if (FocusManager.this.mUpdateFaceUI) {
                FocusManager.this.mHandler.sendMessage(FocusManager.this.mHandler.obtainMessage(FACES_DETECTED, 0, 0, faces));
            }
        }
    }

    /**
     * Runs every posted focus event on one thread: tap reset, focus timeout, focus result, low
     * light and faces.
     */
    private class MainHandler extends Handler {
        private MainHandler() {
        }

        public void handleMessage(Message msg) {
            if (Util.DEBUG) {
                Log.d(FocusManager.TAG, "msg handler:" + msg.what);
            }
            switch (msg.what) {
                case RESET_TOUCH_FOCUS:
                    // A picture tap focus expires: clear it, return to the default mode and
                    // restart face boxes.
                    if (FocusManager.this.needAutoFocusCall() && !FocusManager.this.mVideoAutoFocused) {
                        FocusManager.this.cancelAutoFocus();
                        FocusManager.this.startFaceDetect();
                    }
                    // For video focus the result moves to the focus icon and the bracket is
                    // hidden; mVideoAutoFocused stays set.
                    if (FocusManager.this.mVideoAutoFocused) {
                        Boolean result = (Boolean) msg.obj;
                        Bundle updateData = new Bundle();
                        updateData.putString(FocusManager.mFocusIconUpdateTag, FocusIconComponent.FOCUS_ICON_UPDATE_TYPE.FOCUS_ICON_UPDATE.name());
                        updateData.putBoolean(FocusManager.mFocusIconResultTag, result.booleanValue());
                        Notifier.getInstance().notify(Notifier.TYPE.FOCUS_ICON, updateData);
                        updateData = new Bundle();
                        updateData.putString(FocusManager.mFocusIconUpdateTag, FocusIconComponent.FOCUS_ICON_UPDATE_TYPE.FOCUS_ICON_VISIBILITY_UPDATE.name());
                        updateData.putInt(FocusManager.mFocusIconUpdateVisibilityTag, View.VISIBLE);
                        Notifier.getInstance().notify(Notifier.TYPE.FOCUS_ICON, updateData);
                        updateData = new Bundle();
                        updateData.putString(FocusManager.mFocusViewUpdateTag, FocusView.FOCUS_UPDATE_TYPE.UPDATE_FOCUS_VISIBILITY.name());
                        updateData.putInt(FocusManager.mFocusViewUpdateVisibilityTag, View.INVISIBLE);
                        Notifier.getInstance().notify(Notifier.TYPE.FOCUS, updateData);
                        return;
                    }
                    return;
                // No focus result within CAPTURE_FOCUS_TIMEOUT: stop timing, cancel the run and
                // proceed with capture as if focus finished.
                case FINISH_CAPTURE_FOCUS:
                    if (Util.DEBUG) {
                        Log.d(FocusManager.TAG, "auto focus timed out");
                    }
                    if (Util.DEBUG) {
                        CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.TAP_FOCUS_O);
                    }
                    CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.FOCUS_CALLBACK);
                    FocusManager.this.cancelAutoFocus();
                    FocusManager.this.capture();
                    return;
                case AUTO_FOCUS_COMPLETE:
                    autoFocusComplete(((Boolean) msg.obj).booleanValue());
                    return;
                case LOW_LIGHT_DETECTED:
                    if (FocusManager.this.mPreviewRunning) {
                        // arg1 holds the raw result from onFocusEnvChangeEvent; ZSL is turned on
                        // only when it equals 1.
                        boolean lowLight = msg.arg1 == 1;
                        AppSettings.getInstance().setZSL(lowLight);
                        // While a capture waits on focus, parameters are not pushed to the device;
                        // the ZSL setting itself still changes.
                        if (FocusManager.this.mState != FOCUS_MODE.STATE_FOCUSING_SNAP_ON_FINISH) {
                            DeviceWrapper.getDevice().updateCameraParameters();
                            return;
                        }
                        return;
                    }
                    return;
                // The face count kept here is reported and reset by the next doSnap.
                case FACES_DETECTED:
                    android.hardware.Camera.Face[] faces = (android.hardware.Camera.Face[]) msg.obj;
                    if (Util.DEBUG) {
                        Log.d(FocusManager.TAG, "mUpdateFaceUI:" + FocusManager.this.mUpdateFaceUI);
                    }
                    FocusManager.this.updateFaceUI(faces);
                    FocusManager.this.mNumFaces = faces.length;
                    return;
                default:
                    return;
            }
        }
    }
}
