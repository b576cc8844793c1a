/*
 * Shows a HUD texture in the GL scene that slides in from just past the right edge to sit above
 * the record button when the HUD feature flag is on, and slides back out when it is off or the
 * camera closes or errors. loadTexturesDeferred creates the texture at the closed position and, if
 * enabled, starts an opening slide, and onPreDraw advances that slide each frame. Camera state
 * changes and leaving the debug UI state re-read the flag, refresh the texture and add or remove
 * the autofocus-movement listener that feeds lens motion into the texture. Most entry points lock
 * on the component around the texture reference.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CAFMovementCallbackListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textures.HudTexture;

/**
 * This is the HUD view, showing contextual information based on the current
 * state of the camera application.
 */
public class HudComponent extends iGlComponent {
    private static final String TAG = HudComponent.class.getSimpleName();
    //distance from the bottom of the screen mapping to the top of record button
    private static final float RECORD_BTN_OFFSET = 85f;
    //speed of slide
    private static final float SLIDE_VELOCITY = 1f;

    /**
     * Holds the single slide animation under id 1, so a new slide can cancel the running one.
     */
    private AnimationTracker mAnimationTracker = new AnimationTracker();
    private HudTexture mHudTexture;
    private enum Position {OPEN, CLOSE};

    /**
     * Autofocus callback listener, set to determine when the lens has
     * moved in order to update the HUD texture.
     */
    private CAFMovementCallbackListener mCAFListener = new CAFMovementCallbackListener() {
        // Only changes in lens motion are forwarded; since it starts false, an initial "not
        // moving" event is dropped.
        private boolean mLastValue = false;

        @Override
        public void onEventCallback(int event, Boolean isMoving) {
            // isMoving is unboxed for this comparison, so it must not be null.
            if (mLastValue != isMoving) {
                mLastValue = isMoving;
                // The listener can fire before textures load, and the flag is checked again here.
                if (mHudTexture != null && isFeatureEnabled()) {
                    mHudTexture.updateLensMovement(isMoving);
                }
            }
        }
    };

    protected HudComponent(iTextureManager texManager, iRenderer renderer) {
        super(texManager, renderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        if (Util.VERBOSE) {
            Log.v(TAG, "loadTexturesDeferred");
        }

        // A fresh texture is built on each load, hidden and parked at the closed position so the
        // opening slide starts off screen.
        mHudTexture = new HudTexture(mRenderer, mViewSize);
        mHudTexture.loadTexture();
        mHudTexture.setVisibility(false);
        mHudTexture.setPostTranslation(getScreenPosition(Position.CLOSE));
        onRotate(mOrientation);

        if (isFeatureEnabled()) {
            slide(Position.OPEN); //animate the view if hud is enabled (debug UI)
            setupCafListener(true);
        }

        // Syncs visibility and the listener with the current flag and tells the texture the debug
        // feature changed.
        onDebugConfigChange();
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (Util.VERBOSE) {
            Log.v(TAG, "unloadTextures");
        }
        // Nothing to release if loadTexturesDeferred has not run.
        if (!isTexInitialized()) {
            return;
        }
        mHudTexture.unloadTexture();
        setupCafListener(false);
    }

    @Override
    public boolean onPreDraw(final float[] projectionMatrix,
                             final float[] viewMatrix,
                             final float[] overRideMatrix) {
        // Moves any running slide forward and returns the texture's visibility flag as the
        // pre-draw result.
        mAnimationTracker.animationUpdate(projectionMatrix);
        return mHudTexture.mVisible;
    }

    @Override
    public void onDrawFbo(final float[] projectionMatrix,
                          final float[] viewMatrix,
                          final float[] overRideMatrix) {
        // Draws with CameraPreview's origin view matrix rather than the passed viewMatrix.
        mHudTexture.drawFbo(CameraPreview.getViewMatrixOrigin(), overRideMatrix);
    }

    @Override
    public synchronized void onDraw(final float[] projectionMatrix,
                                    final float[] viewMatrix,
                                    final float[] overRideMatrix) {
        mHudTexture.draw(CameraPreview.getViewMatrixOrigin(), overRideMatrix);
    }

    @Override
    public synchronized void onSurfaceChanged(final PreviewSize newSurfaceSize) {
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            case CLOSE:
            case ERROR:
                // Slides the HUD out but leaves the autofocus listener registered.
                synchronized (this) {
                    if (isTexInitialized()) {
                        if (isFeatureEnabled()) {
                            slide(Position.CLOSE);
                        }
                    }
                } break;

            case MS_POSTCAPTURE_CLEANUP:
            case SETTINGS_UPDATE_PARAMS:
            case VID_POSTCAPTURE_CLEANUP:
                // Re-registers the listener without needing the texture to be loaded.
                setupCafListener(true);
                break;

            case SETTINGS_CHANGING_UPDATE_BUTTONS:
            case SWITCH_START_PREVIEW:
                synchronized (this) {
                    if (isTexInitialized()) {
                        // Refreshes what the HUD shows from the current UI settings.
                        mHudTexture.updateFromUiSettings();
                        setupCafListener(true);
                    }
                } break;

            //This component is not interested in other states
            default:
                break;

        }
    }

    @Override
    public void onCameraStateExit(States state) {
        // Leaving the debug UI is where the HUD flag may have changed, so it is re-read.
        if (States.DEBUG_UI.equals(state)) {
            onDebugConfigChange();
        }
    }

    /**
     * Notify this component that the hud ui preference has changed, starts
     * animation to controls of hud.
     */
    private synchronized void onDebugConfigChange() {
        if (mHudTexture != null) {
            boolean enable = isFeatureEnabled();
            // A visible HUD with the flag off slides out, and a hidden HUD with it on slides in.
            if (mHudTexture.isVisible() && !enable) {
                slide(Position.CLOSE);
                setupCafListener(false);
            } else if (!mHudTexture.isVisible() && enable) {
                slide(Position.OPEN);
                setupCafListener(true);
            } else {
                // Here visibility already matches the flag, so this reasserts the same value.
                mHudTexture.setVisibility(isFeatureEnabled());
            }
            mHudTexture.onDebugFeatureChange();
        }
    }

    /**
     * @return true if this ui componet feature is enabled
     */
    private boolean isFeatureEnabled() {
        return FeatureConfig.getBoolean(R.string.feature_hud_ui, R.bool.pref_camera_hud_ui_default);
    }

    /**
     * Animates the HUD in or out.
     * @param position where the HUD should go
     */
    private synchronized void slide(final Position position) {
        if (Util.VERBOSE) {
            Log.v(TAG, "slide: " + position);
        }
        // Stops a slide still running in the other direction before starting this one.
        mAnimationTracker.cancelAnimation(1);
        TranslateAnimation slide = new TranslateAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Shown as an opening slide starts and hidden only after a closing slide ends, so
                // the texture is drawn for the whole motion.
                if (mHudTexture != null && position == Position.OPEN) {
                    mHudTexture.setVisibility(true);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mHudTexture != null && position == Position.CLOSE) {
                    mHudTexture.setVisibility(false);
                }
                // The slide is over, so rendering drops back from continuous to on-demand.
                mRenderer.requestRenderWhenDirty(HudComponent.this);
            }
        }, SLIDE_VELOCITY, position == Position.OPEN ? getScreenPosition(Position.CLOSE) : getScreenPosition(Position.OPEN),
           position == Position.OPEN ? getScreenPosition(Position.OPEN)  : getScreenPosition(Position.CLOSE));
        slide.startAnimation(mHudTexture, mOrientation);
        mAnimationTracker.addAnimation(slide, 1);
        // Keeps frames coming so onPreDraw can advance the slide.
        mRenderer.requestRenderContinuesly(HudComponent.this);
    }

    private Vector3F getScreenPosition(Position position) {
        Vector3F retval = new Vector3F();
        PointF hudSize = mHudTexture.getLayoutSize();
        // With a 1080-wide view and a 400-wide HUD, OPEN gives x = 540 - 200 = 340 (right edge at
        // 540) and CLOSE gives x = 740 (left edge at 540, just outside).
        float x = mViewSize.width / 2.0f - (position == Position.OPEN ? hudSize.x / 2 : -(hudSize.x / 2));
        // Places the HUD's bottom edge on the bottom of the view.
        float y = -mViewSize.height / 2.0f + hudSize.y / 2;
        // Lifts the HUD by the navigation bar height when a soft bar is present, plus 85 scaled by
        // density (255 at density 3), with z fixed at -1.
        retval.set(x,
                   (CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0f) + y
                   + mRenderer.getSurfaceDensity() * RECORD_BTN_OFFSET, -1f);
        return retval;
    }

    /**
     * Control the enablement of the CAF listener.
     *
     * @param enable set true to enable listener, false otherwise.
     */
    private synchronized void setupCafListener(final boolean enable) {
        if (enable) {
            CameraService.addAutoFocusMoveListener(mCAFListener);
        } else {
            CameraService.removeAutoFocusMoveListener(mCAFListener);
        }
    }
}
