/*
 * Draws the touch region-of-interest indicator on the preview and turns taps, long presses and
 * drags on an RoiTexture into focus, exposure and lock events sent through the renderer. Camera
 * state entries and exits go to one of two state tables, chosen by whether the app reports full
 * DTFE UX support. These tables set drawing, visibility and the flags that feed the indicator's
 * lens-moving state. Continuous-autofocus movement reports reach a listener that forwards only
 * changes to a Handler, which updates the same flags under the instance lock that the GL and UI
 * callbacks also take. Recolouring and indicator resets do nothing until loadTexturesDeferred has
 * initialised the texture.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CAFMovementCallbackListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ExposureCompSetting;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.settings.RoiLockSetting;
import com.motorola.camera.settings.TouchToFocusSetting;
import com.motorola.camera.ui.v3.widgets.gl.textures.RoiTexture;

/**
 * TouchRoiComponent controls the user interaction modes with TTFE and ROI on the preview surface.
 * It is a singular component that manages all of ttfe, roi, exposure, and focus interaction based
 * upon UX and CamState.
 */
public class TouchRoiComponent extends iGlComponent implements RoiTexture.RoiCallback {

    // =================================================================================================================
    // ====================================== Member Variables =========================================================
    // =================================================================================================================

    private RoiTexture mRoiTex;

    private static final String TAG = TouchRoiComponent.class.getSimpleName();

    /**
     * True only when touch-to-focus is on, offers at least two allowed values and panorama is off.
     * Recomputed in updateTteEnabledStatus, it gates drawing, touch handling, CAF listener
     * registration and recolouring.
     */
    private boolean mTtfeEnabled;

    /**
     * Message code for CAF movement changes posted to mHandler.
     */
    private static final int CAF_MSG = 2;

    /**
     * Set at exposure end when continuous-picture focus is supported and cleared by the next CAF
     * report. While true, the indicator is not reported as settled.
     */
    private boolean mWaitingForFocus;
    /**
     * Last lens-movement value reported by CAF.
     */
    private boolean mActiveFocus;
    /**
     * Whether the touch areas count as applied; false while exposure is dragged or zoom runs.
     */
    private boolean mActiveAreas;
    /**
     * Controls both whether onDraw renders and, together with long press, whether touches reach
     * the texture.
     */
    private boolean mEnableDraw;
    /**
     * Turned off while video records or is paused in full UX, and back on at IDLE or load.
     */
    private boolean mHapticEnable;
    /**
     * Set by onDrag so onLongPress ignores presses during a drag.
     */
    private boolean mDragging;

    // =================================================================================================================
    // ====================================== Class structure ==========================================================
    // =================================================================================================================

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The Handler is built without a Looper argument, so it uses the Looper of the thread
            // that constructed the component. The lock guards flags also read on the GL and UI
            // paths.
            switch (msg.what) {
                case CAF_MSG:
                    boolean isMoving = (Boolean) msg.obj;

                    synchronized (TouchRoiComponent.this) {
                        if (Util.VERBOSE) Log.v(TAG, "CAF movement: " + isMoving);
                        // Any CAF report ends the wait. For example, isMoving false with areas
                        // active gives setLensMoving(true) in updateColor.
                        mWaitingForFocus = false;
                        mActiveFocus = isMoving;
                        updateColor();
                    }

                    break;
            }

            // Returns true for every message, including unknown codes, so the Handler's own
            // handleMessage is never reached.
            return true;
        }
    });

    private CAFMovementCallbackListener mCAFListener = new CAFMovementCallbackListener() {
        // Starts false, so an initial false report is dropped. Only transitions are forwarded: the
        // reports false, true, true, false post two messages.
        boolean mLastValue = false;

        @Override
        public void onEventCallback(int what, Boolean isMoving) {
            if (mLastValue != isMoving) {
                mLastValue = isMoving;
                // The Boolean travels as msg.obj and is unboxed in handleMessage.
                mHandler.sendMessage(mHandler.obtainMessage(CAF_MSG, isMoving));
            }
        }
    };
    // =================================================================================================================
    // ====================================== Methods ==================================================================
    // =================================================================================================================

    /**
     * Instantiates a TouchRoiComponent with the given texture manager and renderer.
     */
    public TouchRoiComponent(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);

        // This component is passed for two parameters. As the RoiCallback, it receives the onDrag,
        // onSingleTap and onLongPress calls below.
        mRoiTex = new RoiTexture(mRenderer, this, this);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {

        // Runs in order: load the texture, orient it, set the default rect, mark the ROI inactive,
        // then compute TTFE status. That last step also registers or removes the CAF listener and
        // sets exposure-comp support before the flags are reset.
        mRoiTex.loadTexture();
        mRoiTex.setDisplayOrientation(mOrientation);
        mRoiTex.setPreRotation(mOrientation, 0, 0, 1);

        setDefaultTouchRect();

        mRoiTex.setRoiActive(false);
        updateTteEnabledStatus();

        mActiveAreas = false;
        mWaitingForFocus = false;
        mHapticEnable = true;

        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        // Does nothing unless the base reports textures initialised, so it is a no-op before load
        // or on a repeated call.
        if (TextureInitState.INITIALIZED != mTexInitState) return;

        mRoiTex.unloadTexture();
    }

    @Override
    public synchronized boolean onPreDraw (float[] texMatrix, float[] vertexMatrix, float[] modelMatrix) {
        // The texture receives the matrices every frame, even when hidden. The return value passes
        // mEnableDraw back to the caller.
        mRoiTex.onPreDraw(texMatrix, modelMatrix);

        return mEnableDraw;
    }

    @Override
    public void onSurfaceChanged(PreviewSize ps) {
        mRoiTex.updateScreenSize(ps);
    }

    @Override
    public synchronized void onDraw(float[] texMatrix, float[] vertexMatrix, float[] modelMatrix) {
        if (!mEnableDraw) return;

        mRoiTex.draw(texMatrix, modelMatrix);
    }

    @Override
    public synchronized void onRotate(int toOrientation) {
        super.onRotate(toOrientation);
        // super runs before the init check, so the base sees rotations that arrive before textures
        // load; loadTexturesDeferred later applies mOrientation.
        if (TextureInitState.INITIALIZED != mTexInitState) return;

        mRoiTex.setDisplayOrientation(toOrientation);
        mRoiTex.applyRotationAnimation();
    }

    @Override
    public void onCameraStateEntry(States state) {
        // The feature is queried on every call, so the table is chosen per state change.
        if (CameraApp.getInstance().getAppFeatures().supports(AppFeatures.Feature.DTFE_UX_FULL))
            onCameraStateEntryFull(state);
        else
            onCameraStateEntryLimited(state);
    }

    @Override
    public void onCameraStateExit(States state) {
        if (CameraApp.getInstance().getAppFeatures().supports(AppFeatures.Feature.DTFE_UX_FULL))
            onCameraStateExitFull(state);
        else
            onCameraStateExitLimited(state);
    }

    /**
     * State table for devices without full DTFE UX; any state not listed is ignored. The CAF
     * listener is re-evaluated at the post-capture cleanup states, including the video one.
     */
    private void onCameraStateEntryLimited(States state) {
        switch (state) {
            case IDLE:
                synchronized (this) {
                    // On IDLE, drawing and visibility follow mTtfeEnabled and the areas count as
                    // applied again.
                    mEnableDraw = mTtfeEnabled;
                    mRoiTex.setVisibility(mTtfeEnabled);
                    mActiveAreas = true;

                    updateColor();
                }

                break;

            case SS_POSTCAPTURE_CLEANUP:
            case MS_POSTCAPTURE_CLEANUP:
            case VID_POSTCAPTURE_CLEANUP:
                setupCafListener();
                break;

            case INIT_START_PREVIEW:
            case SWITCH_START_PREVIEW:
                resetRoiIndicator();
                break;

            case CLOSE:
            case ERROR:
                synchronized (this) {
                    // Cancels the touch in progress and nulls the touch-derived metering and focus
                    // areas.
                    mRoiTex.cancelTouch();
                    clearRoiSettings();
                }
                break;
            case MS_CHECK_PRECONDITIONS:
                // The ROI cannot be dragged from this state until MS_RESTORE_ROI turns dragging
                // back on.
                mRoiTex.setDraggable(false);
                break;

            case MS_RESTORE_ROI:
                mRoiTex.setDraggable(true);
                break;

            case DTFE_ENABLE_ROI_ASSIGN_AREAS:
            case DTFE_DISABLE_ROI_CLEAR_AREAS:
            case DTFE_ENABLE_ROI_STOP_FACE_DETECT:
            case DTFE_DISABLE_ROI_START_FACE_DETECT:
            case EXPOSURE_CANCEL:
            case EXPOSURE_COMP_DISABLE_FLASH:
                synchronized (this) {
                    mEnableDraw = mTtfeEnabled;
                    mRoiTex.setVisibility(mTtfeEnabled);
                }
                break;
            case EXPOSURE_CANCEL_AUTO_FOCUS:
                // Cancel ROI lock, if locked.
                RoiLockSetting roiLock = CameraApp.getInstance().getSettings().getRoiLockSetting();
                if (roiLock.getValue()) roiLock.setValue(false);
                break;
            case EXPOSURE_END:
                synchronized (this) {
                    mRenderer.requestRenderWhenDirty(this);
                    mActiveAreas = true;
                    // Without continuous-picture support, nothing waits for a CAF report, so
                    // updateColor can report settled as soon as no movement has been reported.
                    mWaitingForFocus = isCafSupported();

                    updateColor();
                }
                break;

            case EXPOSURE_START:
                synchronized (this) {
                    // Renders continuously while exposure is adjusted; EXPOSURE_END switches back
                    // to render-when-dirty.
                    mRenderer.requestRenderContinuesly(this);
                    mEnableDraw = mTtfeEnabled;
                    mActiveAreas = false;
                    updateColor();
                    mRoiTex.setVisibility(mTtfeEnabled);
                    // Each exposure drag starts from a compensation of 0 on both the texture and
                    // the setting.
                    resetExposure();
                }
                break;

            case ZOOM_START:
                synchronized (this) {
                    mEnableDraw = mTtfeEnabled;
                    mRoiTex.setVisibility(mTtfeEnabled);
                    mActiveAreas = false;

                    updateColor();
                }
                break;

            case ZOOM_END:
                synchronized (this) {
                    mActiveAreas = true;
                    updateColor();
                }
                break;

            case SETTINGS_UPDATE_PARAMS:
                // This is only for non-DTFE-Full devices.
                synchronized (this) {
                    clearRoiSettings();
                    resetRoiIndicator();
                }
                break;

            case VID_PRECAPTURE_SETUP:
                synchronized (this) {
                    resetRoiIndicator();
                    // Runs after resetRoiIndicator, which can recompute mTtfeEnabled, so drawing
                    // stays off for recording regardless of that result.
                    mEnableDraw = false;
                }
                break;
        }
    }

    /**
     * State table for full DTFE UX. It mirrors the limited table, adds video counterparts of the
     * photo states and handles haptics and exposure-comp support around recording.
     */
    private void onCameraStateEntryFull(States state) {
        switch (state) {
            case IDLE:
                synchronized (this) {
                    mEnableDraw = mTtfeEnabled;
                    mRoiTex.setVisibility(mTtfeEnabled);
                    mActiveAreas = true;
                    // Restores haptics that VID_CAPTURING or VID_PAUSED turned off.
                    mHapticEnable = true;

                    updateColor();
                }
                break;
            case SS_POSTCAPTURE_CLEANUP:
            case MS_POSTCAPTURE_CLEANUP:
            case VID_POST_START_PREVIEW:
                // Here the CAF listener is re-evaluated after video preview restarts, not at video
                // post-capture cleanup as in the limited table.
                setupCafListener();
                break;

            case INIT_START_PREVIEW:
            case SWITCH_START_PREVIEW:
                resetRoiIndicator();
                break;

            case CLOSE:
            case ERROR:
                synchronized (this) {
                    mRoiTex.cancelTouch();
                    clearRoiSettings();
                }
                break;

            case MS_CHECK_PRECONDITIONS:
                mRoiTex.setDraggable(false);
                break;

            case MS_RESTORE_ROI:
                mRoiTex.setDraggable(true);
                break;

            case VID_PRE_UNLOCK_ROI:
            case VID_POST_UNLOCK_ROI:
                synchronized (this) {
                    // Clears the lock only on the texture; no event is dispatched.
                    mRoiTex.setFocusExposeLocked(false);
                }
                break;

            case DTFE_ENABLE_ROI_ASSIGN_AREAS:
            case DTFE_DISABLE_ROI_CLEAR_AREAS:
            case DTFE_ENABLE_ROI_STOP_FACE_DETECT:
            case DTFE_DISABLE_ROI_START_FACE_DETECT:
            case VID_DTFE_LOCK_ROI:
            case VID_DTFE_UNLOCK_ROI:
            case VID_PAUSE_CAPTURE:
            case VID_RESUME_CAPTURE:
            case VID_DTFE_ENABLE_ROI_ASSIGN_AREAS:
            case VID_DTFE_DISABLE_ROI_CLEAR_AREAS:
            case VID_EXPOSURE_COMP_AUTO_FOCUS:
            case VID_PAUSED_SETUP:
            case VID_PAUSED_CLEANUP:
            case VID_DTFE_ENABLE_ROI_END:
            case VID_DTFE_DISABLE_ROI_END:
            case VID_EXPOSURE_CANCEL:
            case EXPOSURE_CANCEL:
            case EXPOSURE_COMP_DISABLE_FLASH:
                synchronized (this) {
                    // These states only refresh drawing and visibility from mTtfeEnabled.
                    mEnableDraw = mTtfeEnabled;
                    mRoiTex.setVisibility(mTtfeEnabled);
                }
                break;
            case EXPOSURE_CANCEL_AUTO_FOCUS:
            case VID_EXPOSURE_CANCEL_AUTO_FOCUS:
                // Cancel ROI lock, if locked.
                RoiLockSetting roiLock = CameraApp.getInstance().getSettings().getRoiLockSetting();
                if (roiLock.getValue()) roiLock.setValue(false);
                break;
            case VID_EXPOSURE_END:
            case EXPOSURE_END:
                synchronized (this) {
                    mRenderer.requestRenderWhenDirty(this);
                    mActiveAreas = true;
                    mWaitingForFocus = isCafSupported();

                    updateColor();
                }
                break;
            case VID_EXPOSURE_START:
            case EXPOSURE_START:
                synchronized (this) {
                    mRenderer.requestRenderContinuesly(this);
                    mEnableDraw = mTtfeEnabled;
                    mActiveAreas = false;
                    updateColor();
                    mRoiTex.setVisibility(mTtfeEnabled);
                    resetExposure();
                }
                break;
            case VID_ZOOM_START:
            case ZOOM_START:
                synchronized (this) {
                    mEnableDraw = mTtfeEnabled;
                    mRoiTex.setVisibility(mTtfeEnabled);
                    mActiveAreas = false;

                    updateColor();
                }
                break;
            case VID_ZOOM_END:
            case ZOOM_END:
                synchronized (this) {
                    mActiveAreas = true;
                    updateColor();
                }
                break;
            case SETTINGS_UPDATE_ROI_CANCEL_AUTO_FOCUS:
                // This is only for the DTFE-Full UX support devices.
                synchronized (this) {
                    clearRoiSettings();
                    resetRoiIndicator();
                }
                break;
            case VID_CAPTURING:
            case VID_PAUSED:
                synchronized (this) {
                    mEnableDraw = mTtfeEnabled;
                    mRoiTex.setVisibility(mTtfeEnabled);
                    mActiveAreas = true;
                    // Keeps the indicator usable during recording but silences haptic feedback.
                    mHapticEnable = false;

                    updateColor();
                }
                break;
            case VID_POSTCAPTURE_CLEANUP:
                // Reset the exposure after use.
                synchronized (this) {
                    mEnableDraw = false;
                    // Exposure compensation, disabled at VID_PRECAPTURE_SETUP, is offered again
                    // once recording is cleaned up, if its range is non-empty.
                    ExposureCompSetting expComp = getExposureCompSetting();
                    mRoiTex.supportsExposureCompensation(!expComp.getMinValue().equals(expComp.getMaxValue()));
                    resetExposure();
                }
                break;
            case VID_PRECAPTURE_SETUP:
                synchronized (this) {
                    mEnableDraw = false;
                    // Listener registration is re-evaluated before recording. Exposure comp is
                    // withdrawn and reset to 0 until VID_POSTCAPTURE_CLEANUP offers it again.
                    setupCafListener();
                    mRoiTex.supportsExposureCompensation(false);
                    resetExposure();
                }
                break;
        }
    }

    /**
     * Exit actions for full UX. Leaving a lock state clears both focus flags without recolouring,
     * so the change shows at the next updateColor call.
     */
    private void onCameraStateExitFull(States state) {
        switch (state) {
            case DTFE_LOCK_ROI:
            case VID_DTFE_LOCK_ROI:
                synchronized (this) {
                    mWaitingForFocus = false;
                    mActiveFocus = false;
                }
                break;
            case IDLE:
            case VID_PAUSED:
            case VID_CAPTURING:
                synchronized (this) {
                    // Leaving these states hides the indicator; the next state's entry decides
                    // whether it shows again.
                    mEnableDraw = false;
                    mRoiTex.setVisibility(false);
                }
                break;
        }
    }

    private void onCameraStateExitLimited(States state) {
        switch (state) {
            case IDLE:
                synchronized (this) {
                    mEnableDraw = false;
                    mRoiTex.setVisibility(false);
                }
                break;
        }
    }

    @Override
    public synchronized boolean onUiEvent(MotionEvent event) {
        // Touches pass to the texture when TTFE is on and either the indicator is drawn or a long
        // press is in progress, so a long press still gets events while hidden.
        if (mTtfeEnabled && (mEnableDraw || mRoiTex.isLongPress()))
            return mRoiTex.onTouch(event);

        return false;
    }

    @Override
    public void onDrag(boolean enable, Vector3F texPoint, float radius) {

        // Recorded so onLongPress does nothing while a drag is active.
        mDragging = enable;

        RectWrapper rc = mRoiTex.getRect();

        Bundle args = new Bundle();
        // Converts a centre-origin point with upward y into corner-origin view coordinates with
        // downward y. For a 1080x1920 view, a rect centre of (100, 200) gives x=640 and y=760.
        args.putFloat("x", rc.centerX() + mViewSize.width / 2f);
        args.putFloat("y", -(rc.centerY() - mViewSize.height / 2f));
        args.putBoolean("enable",enable);

        if (Util.VERBOSE) Log.v(TAG, "onDrag bundle: " + args);

        // Starting a drag sends EXPOSURE_ROI and ending it sends EXPOSURE_EXIT, each with the
        // current rect centre.
        mRenderer.dispatchEvent(new Event(enable ? Event.ACTION.EXPOSURE_ROI : Event.ACTION.EXPOSURE_EXIT, args));

        // Every drag callback clears the texture lock. It then lets the camera-switch and
        // record-button components check the drag point against their bounds.
        mRoiTex.setFocusExposeLocked(false);
        checkCollision(texPoint, radius);
    }

    @Override
    public void onSingleTap(PointF point) {
        if (Util.DEBUG) Log.d(TAG, "onSingleTap location:"+point);

        // Toggles: a tap on an active ROI disables it, and a tap on an inactive one enables it.
        boolean enable = mRoiTex.isRoiActive() ? false : true;
        boolean isLocked = mRoiTex.isLocked();

        // A tap always releases an existing lock first. The event sent is then DTFE_UNLOCK instead
        // of enable or disable.
        if (isLocked) mRoiTex.setFocusExposeLocked(false);

        mRoiTex.animateEnable(enable, false);
        if (mHapticEnable) mRenderer.playHaptic(HapticFeedbackConstants.KEYBOARD_TAP);

        Bundle args = new Bundle();
        args.putBoolean("enable",enable);

        if (enable) {
            RectWrapper rc = mRoiTex.getRect();

            args.putFloat("x", rc.centerX()+mViewSize.width/2f);
            args.putFloat("y", -(rc.centerY()- mViewSize.height/2f));

            if (Util.VERBOSE) Log.v(TAG, "ROI view rect bundle: " + args);

            mRenderer.dispatchEvent(new Event(isLocked ? Event.ACTION.DTFE_UNLOCK:  Event.ACTION.DTFE_ENABLE, args));
        } else {
            // On disable, runs the collision check at a zero vector with a radius of half the
            // texture layout height, then resets exposure compensation to 0.
            checkCollision(new Vector3F(), mRoiTex.getLayoutSize().y/2f);

            resetExposure();

            mRenderer.dispatchEvent(new Event(isLocked ? Event.ACTION.DTFE_UNLOCK:  Event.ACTION.DTFE_DISABLE, args));
        }
    }

    @Override
    public void onLongPress(boolean enable, PointF point) {

        if (Util.DEBUG) Log.d(TAG, "onLongPress enable:"+enable+" location:"+point);

        // Only the press start acts, and only when no drag is active; the release call is ignored.
        if (!mDragging && enable) {
            if (mHapticEnable) mRenderer.playHaptic(HapticFeedbackConstants.LONG_PRESS);

            // Reuses enable for the new lock state. An unlocked ROI becomes locked and sends
            // DTFE_LOCK; a locked ROI is unlocked and sends DTFE_UNLOCK.
            enable = !mRoiTex.isLocked();

            mRoiTex.setFocusExposeLocked(enable);
            mRenderer.dispatchEvent(new Event(enable ? Event.ACTION.DTFE_LOCK:  Event.ACTION.DTFE_UNLOCK));
        }
    }

    private void checkCollision(Vector3F texPoint, float radius) {
        // Both components are looked up by draw order on each call and receive the same point and
        // radius, with this component as the source.
        iGlComponent cameraSwitch = mTextureManager.getComponent(TextureManager.DrawOrder.CAMERA_SWITCH);
        iGlComponent recordButton = mTextureManager.getComponent(TextureManager.DrawOrder.RECORD_BUTTON);

        cameraSwitch.onCollisionCheck(this, texPoint, radius);
        recordButton.onCollisionCheck(this, texPoint, radius);
    }

    private void setDefaultTouchRect() {
        // The default rect comes from the metering-areas setting, given the renderer's TSB offset.
        mRoiTex.setRoiRect(getMeteringAreasSetting().getDefaultTouchRect(mRenderer.getTsbOffsetIfNotWideScreen()));
    }

    private void updateTteEnabledStatus() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        TouchToFocusSetting tte = getTouchToFocusSetting();
        ExposureCompSetting expComp = getExposureCompSetting();

        // For example, touch-to-focus on with allowed values of two entries and panorama off gives
        // true; a single allowed value gives false.
        mTtfeEnabled = tte.getValue().booleanValue() && tte.getAllowedSupportedValues().size() >= 2
                && !settings.getPanoramaSetting().getValue().booleanValue();

        // Registration follows the new flag, so turning TTFE off also removes the CAF listener.
        setupCafListener();

        // Exposure comp is offered only when min and max differ; a range of 0 to 0 hides it.
        // equals is used because the bounds are objects.
        mRoiTex.supportsExposureCompensation(!expComp.getMinValue().equals(expComp.getMaxValue()));

        if (Util.DEBUG) Log.d(TAG, "updateTteEnabledStatus: " + this);
    }

    private synchronized void updateColor() {
        // Does nothing while TTFE is off or before load, so flag changes made then only show at a
        // later call.
        if (mTtfeEnabled == false || !isTexInitialized()) return;

        if (Util.VERBOSE) Log.v(TAG, "updateColor: " + this);

        // Passes true only when the areas are applied, CAF has not reported movement and no wait
        // is pending; otherwise it passes false.
        mRoiTex.setLensMoving(mActiveAreas && !mActiveFocus && !mWaitingForFocus);
    }

    private synchronized void setupCafListener() {
        // Called from several states. Each call adds or removes the listener based on the current
        // mTtfeEnabled and whether the focus modes include continuous-picture.
        if (mTtfeEnabled && isCafSupported())
            CameraService.addAutoFocusMoveListener(mCAFListener);
        else
            CameraService.removeAutoFocusMoveListener(mCAFListener);
    }

    private void clearRoiSettings() {
        // Null clears the touch-derived area on both the metering and focus settings.
        getMeteringAreasSetting().setAreaFromTouch(null);
        getFocusAreasSetting().setAreaFromTouch(null);
    }

    private synchronized void resetRoiIndicator() {
        // A no-op before load, so resets requested by early states are skipped.
        if (!isTexInitialized()) return;

        mActiveAreas = false;
        mWaitingForFocus = false;
        mActiveFocus = false;

        mRoiTex.setRoiActive(false);
        mRoiTex.setFocusExposeLocked(false);
        mRoiTex.setDraggable(true);

        // updateColor runs before updateTteEnabledStatus, so it uses the previous mTtfeEnabled.
        // Status is then recomputed, exposure reset, and the default rect restored only if TTFE is
        // still enabled.
        updateColor();
        updateTteEnabledStatus();
        resetExposure();

        if (mTtfeEnabled) {
            setDefaultTouchRect(); // Set to typical view area if ROI is not active.
        }
    }

    private synchronized void resetExposure() {
        // Clears compensation on both the texture display and the setting, keeping them at 0
        // together.
        mRoiTex.resetExposureComp();
        getExposureCompSetting().setValue(0);
    }

    // ===========================================
    // Simple getters
    private TouchToFocusSetting getTouchToFocusSetting() {
        return CameraApp.getInstance().getSettings().getTouchToFocusSetting();
    }

    private MeteringAreasSetting getMeteringAreasSetting() {
        return CameraApp.getInstance().getSettings().getMeteringAreasSetting();
    }

    private FocusAreasSetting getFocusAreasSetting() {
        return CameraApp.getInstance().getSettings().getFocusAreasSetting();
    }

    private ExposureCompSetting getExposureCompSetting() {
        return CameraApp.getInstance().getSettings().getExposureCompSetting();
    }
    // ===========================================

    private boolean isCafSupported() {
        // CAF counts as supported when the focus-mode setting's supported values include
        // "continuous-picture".
        return CameraApp.getInstance().getSettings().getFocusModeSetting()
                .getSupportedValues().contains("continuous-picture");
    }

    @Override
    public String toString() {
        // Logs the flags that drive drawing and colour; mHapticEnable and mDragging are not
        // included.
        return "TouchRoiComponent{" +
                "mWaitingForFocus=" + mWaitingForFocus +
                ", mActiveFocus=" + mActiveFocus +
                ", mActiveAreas=" + mActiveAreas +
                ", mTtfeEnabled=" + mTtfeEnabled +
                ", mEnableDraw=" + mEnableDraw +
                '}';
    }
}
