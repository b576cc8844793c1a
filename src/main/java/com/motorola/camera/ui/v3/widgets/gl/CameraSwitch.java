/*
 * Drives a single GL button that is either the front/back camera switch or the video pause/resume
 * control, depending on camera state. Entry and exit callbacks from the camera state machine set
 * its visibility, its clickability and its ButtonState. getButtonEvent turns the current
 * ButtonState into the Event sent on a tap. While recording is paused, a pulsing fade is kept in
 * slot PULSE_ANIM_IDX of the animation tracker, and setButtonState and VID_RESUME_CAPTURE cancel
 * it from there.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.device.framework.MediaRecorderMotExt;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.interpolator.HeartbeatInterpolator;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

public class CameraSwitch extends Button {
    /**
     * Slot in mAnimationTracker that holds the pause pulse, so later code can cancel it by index.
     */
    private static final int PULSE_ANIM_IDX = 2;
    private static final String TAG = CameraSwitch.class.getSimpleName();
    /**
     * Given in density-independent units and multiplied by the surface density in getPosition; a
     * density of 2 gives 32 pixels.
     */
    private static final float PADDING = 16f;
    private static final int PULSE_DURATION = 1400;
    private static final float PULSE_FRACTION = 0.4f;
    /**
     * Starts as CAMERA_SWITCH to match the sprites passed to super in the constructor, so
     * setButtonState(CAMERA_SWITCH) returns early until the state changes.
     */
    private ButtonState mViewState = ButtonState.CAMERA_SWITCH;
    /**
     * Read once at construction; with one camera the switch role is never shown or enabled by the
     * IDLE, CLOSE or exit branches.
     */
    private boolean mHasMultipleCameras = Camera.getNumberOfCameras() > 1;
    private boolean mVideoPauseSupported;
    /**
     * Navigation bar height when the app has a soft TSB, else 0; added to y in getPosition and
     * refreshed on texture load and surface change.
     */
    private float mTsbOffset;

    public CameraSwitch(iTextureManager textureManager, iRenderer viewManager) {
        super(textureManager, viewManager, Sprites.BTN_FF_SWITCH, Sprites.BTN_FF_SWITCH_PRESSED);
        
        // Before Android N, support is asked of the MediaRecorder extension through a temporary
        // recorder that is released right away; from N on it is taken as supported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            MediaRecorder recorder = new MediaRecorder();
            mVideoPauseSupported = new MediaRecorderMotExt(recorder).isPauseRecordingSupported();
            recorder.release();
        } else {
            mVideoPauseSupported = true;
        }

        setFadeOnCollision(true);

    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void doLoadTexturesDeferred() {
        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0;
        super.doLoadTexturesDeferred();

        // Make sure we start with the view visibility set to false,
        // it is shown later on camera state changes.
        hide();
        // Click stays disabled here for single-camera devices; only a video-capture branch can
        // enable it later.
        if (!mHasMultipleCameras) {
            disableClick();
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        super.onCameraStateEntry(state);
        switch (state) {
            case MS_CHECK_PRECONDITIONS:
            case VID_STOP_CAPTURE:
            case PANO_INIT:
            case ERROR:
            case FIRST_USE:
            case ALWAYS_AWARE:
            case ALWAYS_AWARE_OVERLAY:
            case CAPTURE_TIMER:
            case SETTINGS_DRAG_OPENING_START:
            case SETTINGS_OPENING:
            case SS_PRE_KPI:
            case SWITCH_CAMERA_CLOSE:
                animateHide();
                break;

            // Resets the icon to the switch sprites without showing the button.
            case CLOSE:
                if (mHasMultipleCameras) {
                    setButtonState(ButtonState.CAMERA_SWITCH);
                }
                break;

            case DRAG_GALLERY:
            case IDLE_FOLIO:
                hide();
                disableClick();
                break;

            // If pause is unsupported nothing changes, so the button stays in whatever state
            // earlier entries left.
            case VID_CAPTURING:
                if(mVideoPauseSupported) {
                    setButtonState(ButtonState.VIDEO_PAUSE);
                    animateShow();
                    enableClick();
                }
                break;

            case VID_PRE_STOP_PREVIEW:
                if (mVideoPauseSupported) {
                    setButtonState(ButtonState.VIDEO_PAUSE);
                    animateShow();
                } else {
                    animateHide();
                }
                break;

            // Keeps the pause sprites and starts the pulse through setButtonState.
            case VID_PAUSE_CAPTURE:
                setButtonState(ButtonState.VIDEO_PAUSED);
                break;

            case VID_RESUME_CAPTURE:
                // Stops only the pulse; mViewState remains VIDEO_PAUSED.
                mAnimationTracker.cancelAnimation(PULSE_ANIM_IDX);
                break;

            case IDLE:
                if (mHasMultipleCameras) {
                    setButtonState(ButtonState.CAMERA_SWITCH);
                    animateShow();
                    enableClick();
                }
                break;

            // Visible but not clickable during panorama preview.
            case PANO_START_PREVIEW:
                if (mHasMultipleCameras) {
                    show();
                    disableClick();
                }
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
            case INIT_START_PREVIEW:
                // After the first preview start, the button is shown only with multiple cameras
                // and the folio setting off.
                if (mHasMultipleCameras
                        && !CameraApp.getInstance().getSettings().getFolioSetting().getValue()) {
                    show();
                }
                break;
            case FIRST_USE:
                if (mHasMultipleCameras) {
                    animateShow();
                }
                break;
        }
    }

    @Override
    protected Vector3F getPosition() {
        // A zero vector is returned while the texture or view size is not yet set.
        Vector3F tempPos = new Vector3F();
        float x, y;
        synchronized (this) {
            if (mTexture == null || mViewSize == null) {
                return tempPos;
            }
            PointF refSize = mTexture.getLayoutSize();
            x = refSize.x / 2;
            y = refSize.y / 2;
        }
        // Example: density 2, layout 100x100, view 1080x1920 gives x = 50 - 540 + 32 = -458 and y
        // = 50 - 960 + 32 + tsbOffset = -878 + tsbOffset.
        float padding = mRenderer.getSurfaceDensity() * PADDING;
        x += -mViewSize.width / 2f + padding;
        y += -mViewSize.height / 2f + padding;
        y += mTsbOffset;
        tempPos.set(x, y, 0.0f);
        if (Util.VERBOSE) {
            Log.v(TAG, "getPosition:" + tempPos + " tsbOffset:" + mTsbOffset);
        }
        return tempPos;
    }

    @Override
    protected Event getButtonEvent() {
        Event event;
        switch (mViewState) {
            case CAMERA_SWITCH:
                event = new Event(Event.ACTION.FRONT_BACK_SWITCH);
                break;

            case VIDEO_PAUSE:
                event = new Event(Event.ACTION.VIDEO_PAUSE);
                break;

            case VIDEO_PAUSED:
                event = new Event(Event.ACTION.VIDEO_RESUME);
                break;

            default:
                if (Util.DEBUG) {
                    Log.d(TAG, "button state is not valid");
                }
                event = null;
                break;
        }
        return event;
    }

    private enum ButtonState {
        CAMERA_SWITCH,
        VIDEO_PAUSE,
        VIDEO_PAUSED,
    }

    /**
     * Returns early for the same state. Otherwise it cancels any pulse first, so leaving
     * VIDEO_PAUSED always stops it. VIDEO_PAUSED swaps no sprites and relies on the pause sprites
     * already set.
     */
    private void setButtonState(ButtonState newState) {
        if (mViewState == newState) {
            return;
        }
        mAnimationTracker.cancelAnimation(PULSE_ANIM_IDX);
        switch (newState) {
            case CAMERA_SWITCH:
                setButtonResources(Sprites.BTN_FF_SWITCH, Sprites.BTN_FF_SWITCH_PRESSED);
                break;
            case VIDEO_PAUSE:
                setButtonResources(Sprites.BTN_PAUSE, Sprites.BTN_PAUSE_PRESSED);
                break;
            case VIDEO_PAUSED:
                pulsePauseIndicator();
                break;
        }
        mViewState = newState;
    }

    @Override
    public void onSurfaceChanged(PreviewSize size) {
        // Recomputed before super so the offset follows navigation bar changes on resize.
        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0;
        super.onSurfaceChanged(size);
    }

    private synchronized void pulsePauseIndicator() {
        // Clears slot 1 and any earlier pulse before starting, so only one fade runs on the
        // texture.
        mAnimationTracker.cancelAnimation(1);
        mAnimationTracker.cancelAnimation(PULSE_ANIM_IDX);
        // Fades alpha from 1.0 to 0.3 over 1400 ms, restarting without end; both callbacks put
        // alpha back to 1 so the icon is not left dimmed.
        FadeAnimation fade = new FadeAnimation(
                new AnimationCallbackAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // make sure that after pulse, pause icon is full alpha
                        mTexture.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationCancel(Animation animation) {
                        // make sure that after pulse, pause icon is full alpha
                        mTexture.setAlpha(1f);
                    }
                }, PULSE_DURATION, 1.0f, 0.3f, Animation.RepeatMode.RESTART, Animation.INFINITE);
        // The heartbeat curve with fraction 0.4 shapes each 1400 ms cycle.
        fade.setInterpolator(new HeartbeatInterpolator(PULSE_FRACTION));
        fade.startAnimation(mTexture, mOrientation);
        // Registered at PULSE_ANIM_IDX so setButtonState and VID_RESUME_CAPTURE can cancel it.
        mAnimationTracker.addAnimation(fade, PULSE_ANIM_IDX);
    }
}
