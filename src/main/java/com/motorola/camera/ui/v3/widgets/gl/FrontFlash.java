/*
 * Shows a full-screen mask texture at raised screen brightness so a front-facing capture gets
 * light, and decides when that should happen. Camera state callbacks drive it. Opening the camera
 * records the current brightness. Preview and settings states recompute the auto decision from the
 * settings and the latest lux reading, which arrives through onUpdate. The precapture setup state
 * marks the state data and schedules the fade-in; leaving capture, or closing, restores brightness
 * and hides the mask. The lux listener is added in loadTexturesDeferred and removed in
 * unloadTextures, and the draw paths use mTexture without checks, so textures must be loaded
 * first.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FlashSwSetting;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.PaddedResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Region;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

public class FrontFlash extends iGlComponent implements Notifier.Listener {

    //==============================================================================================
    // Data
    //==============================================================================================

    private static final String TAG = FrontFlash.class.getSimpleName();

    /**
     * Key put into the precapture state's data Bundle, set to true when this component is about to
     * show the flash for that capture.
     */
    public static final String FRONT_FLASH = "FRONT_FLASH";

    // Fade animation configs
    private static final long FADE_DURATION    = 300;
    /**
     * Target alpha of the fade-in; animateShow does nothing when the mask is already visible at
     * exactly this alpha.
     */
    private static final float FADE_MAX_ALPHA  = 0.8f;

    private static final int FLASH_COLOR = 0xffffd8b7;

    /**
     * checkAuto compares with a strict less-than: a reading of 15 allows auto flash, 16 does not.
     */
    private static final int MIN_LUX_FOR_FLASH = 16; // Lux below this counts as dark.

    // Magic numbers
    private static final float FULL_BRIGHTNESS = 1f;

    // Member variables
    protected AnimationTracker mAnimationTracker = new AnimationTracker();
    /**
     * Created anew on each loadTexturesDeferred call; onPreDraw, onDraw and setFlashPadding
     * dereference it without a null check.
     */
    private PaddedResourceTexture mTexture;

    // Flash member variables
    private boolean mFlashFired;
    /**
     * Captured on INIT_OPEN_CAMERA, before any flash raises the brightness, and written back by
     * hideFlash.
     */
    private float mStoredBrightness;

    // Auto flash
    private boolean mAutoShouldFire;
    /**
     * Starts at the largest int so auto flash can never fire before the first lux reading arrives.
     */
    private int mLux = Integer.MAX_VALUE;
    /**
     * A no-argument Handler posts to the looper of the thread that constructs this component, so
     * the delayed show runs there.
     */
    private Handler mHandler = new Handler();


    //==============================================================================================
    // Overrides
    //==============================================================================================

    protected FrontFlash(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {

        mTexture = new PaddedResourceTexture(mRenderer);

        // The mask starts hidden and fully transparent; only animateShow makes it visible.
        mTexture.loadTexture();
        mTexture.setResource(Sprites.IC_SW_FLASH_MASK);
        mTexture.setMask(true);
        mTexture.setVisibility(false);
        mTexture.setAlpha(0f);
        mTexture.setDisplayOrientation(mOrientation);
        mTexture.setRotation(mOrientation, 0, 0, 1);
        mTexture.setBackgroundColor(FLASH_COLOR);

        // Setup proper padding
        setFlashPadding();

        // Add listeners for lux events.
        Notifier.getInstance().addListener(Notifier.TYPE.ENV_LUX_INTPART, this);

        return true;
    }


    @Override
    protected synchronized void unloadTextures() {
        // The lux listener is removed only on this path, so it stays registered if textures were
        // never initialized.
        if (!isTexInitialized()) return;

        mTexture.unloadTexture();

        Notifier.getInstance().removeListener(Notifier.TYPE.ENV_LUX_INTPART, this);

    }

    @Override
    public boolean onPreDraw(float[] mvMatrix, float[] vMatrix, float[] pMatrix) {
        // The fade is advanced before the visibility is read, so the returned value reflects an
        // animation start in this frame.
        mAnimationTracker.animationUpdate(mvMatrix);
        return mTexture.mVisible;
    }

    @Override
    public void onSurfaceChanged(PreviewSize previewSize) {
        // A new surface size changes mViewSize, which the padding is derived from.
        setFlashPadding();
    }

    @Override
    public void onRotate(int orientation) {
        super.onRotate(orientation);
        if (!isTexInitialized()) return;
        mTexture.setRotation(orientation, 0, 0, 1);
        // Width and height swap between 0/180 and 90/270 orientations, so the padding must be
        // recomputed after rotating.
        setFlashPadding();
    }

    @Override
    public synchronized void onDraw(float[] mvMatrix, float[] vMatrix, float[] pMatrix) {
        mTexture.draw(mvMatrix, pMatrix);
    }

    //==============================================================================================
    // Camera state callbacks
    //==============================================================================================

    @Override
    public void onCameraStateEntry(final States fsmState) {
        if (States.INIT_OPEN_CAMERA.equals(fsmState)) {
            mStoredBrightness = mRenderer.getScreenBrightness();
        } else if (   States.INIT_START_PREVIEW.equals(fsmState)
                || States.SWITCH_START_PREVIEW.equals(fsmState)
                || States.SETTINGS_UPDATE_PARAMS.equals(fsmState)
                || States.SETTINGS_UPDATE_START_PREVIEW.equals(fsmState)) {
            // The old decision is cleared first so that a stale true from the previous camera or
            // settings cannot survive if checkAuto now finds auto flash not allowed.
            mAutoShouldFire = false;
            checkAuto();
        } else if (States.SWITCH_CAMERA_CLOSE.equals(fsmState)) {
            // The next SWITCH_START_PREVIEW entry recomputes the decision for the new camera.
            mAutoShouldFire = false;
        } else if (States.SS_PRECAPTURE_SETUP.equals(fsmState) && isTexInitialized()
                && isFrontFlashEnabled()) {
            if (Util.DEBUG) {
                Log.d(TAG, "show");
            }

            // Notify statemachine of this state before we start.
            Bundle stateData = (Bundle) fsmState.getStateData();
            // An existing Bundle is reused so other entries the state machine placed in it are
            // kept.
            if (stateData == null) {
                stateData = new Bundle(1);
            }
            stateData.putBoolean(FrontFlash.FRONT_FLASH, true);
            fsmState.setStateData(stateData);

           // The fade-in starts 100 ms after the state data is marked, on the Handler's thread.
           mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateShow(mTexture);
                }
            }, 100);
        } else if (States.CLOSE.equals(fsmState)
                || States.ERROR.equals(fsmState)
                || States.EXIT.equals(fsmState)) {

            // Only a fired flash is hidden, so brightness is restored only after animateShow
            // raised it.
            if (isTexInitialized() && mFlashFired) {
                hideFlash();
            }
            mAutoShouldFire = false;
        }

    }

    @Override
    public void onCameraStateExit(States fsmState) {
        if (!isTexInitialized()) return;

        // The mask stays up for the whole capture state and is removed as it exits.
        if (States.SS_CAPTURE.equals(fsmState)) {
            if (mFlashFired) {
                hideFlash();
            }
        }
    }

    //==============================================================================================
    // Private
    //==============================================================================================

    private boolean isFrontFlashEnabled() {

        AppSettings appSettings = CameraApp.getInstance().getSettings();

        FlashSwSetting flashSwSetting = appSettings.getFlashSwSetting();

        final String hwFlashValue = appSettings.getFlashSetting().getValue();
        // By default the auto decision is what counts
        boolean onlyIfAuto = true;
        // For example, hardware "on" with "on" among the front flash's allowed values gives true
        // regardless of lux; hardware "on" without it, or any other hardware value, falls back to
        // mAutoShouldFire, which checkAuto sets true only when the hardware flash was "auto".
        if ("on".equals(hwFlashValue)) {
            // If the hardware flash is on and the front flash supports "on",
            // the front flash always fires
            onlyIfAuto = !flashSwSetting.getAllowedSupportedValues().contains("on");
        }

        // Otherwise we only allow front flash if the auto check said it should fire.
        return onlyIfAuto ? mAutoShouldFire : true;
    }

    private synchronized void animateShow(final Texture texture) {
        // Skips when the mask is already fully shown; a fade that was interrupted, or that starts
        // from a hidden mask, still proceeds.
        if (!isTexInitialized() || (texture.isVisible() && (texture.getAlpha() == FADE_MAX_ALPHA))) return;
        // Slot 1 holds the only fade, so cancelling it first keeps two fades from driving the
        // alpha at once.
        mAnimationTracker.cancelAnimation(1);
        // Full screen brightness while the flash is shown.
        mRenderer.setScreenBrightness(FULL_BRIGHTNESS);
        // Create a new FadeAnimation. This takes FADE_DURATION ms to go from one to the other.
        FadeAnimation fadeAnimation =
                new FadeAnimation(
                        new AnimationCallbackAdapter() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                synchronized (FrontFlash.this) {
                                    texture.setVisibility(true);
                                }
                                // Rendering runs continuously only while the fade plays and goes
                                // back to on-demand drawing when it ends.
                                mRenderer.requestRenderContinuesly(FrontFlash.this);
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mRenderer.requestRenderWhenDirty(FrontFlash.this);
                            }
                        },
                        FADE_DURATION, texture.getAlpha(), FADE_MAX_ALPHA,
                        Animation.RepeatMode.RESTART, 0);
        // Fade in quickly at first, then slow down towards the maximum alpha.
        fadeAnimation.setInterpolator(new DecelerateInterpolator());
        fadeAnimation.startAnimation(texture, mOrientation);
        mAnimationTracker.addAnimation(fadeAnimation, 1);
        // Set as soon as the fade starts, so exiting capture mid-fade still hides the mask and
        // restores brightness.
        mFlashFired = true;
    }

    private synchronized void hideFlash() {
        if (Util.DEBUG) Log.d(TAG, "hide");
        mRenderer.setScreenBrightness(mStoredBrightness);
        // Hiding is immediate with no fade, and the alpha is reset to 0 so the next animateShow
        // starts from transparent.
        mTexture.setVisibility(false);
        mTexture.setAlpha(0f);
        mFlashFired = false;
    }

    //==============================================================================================
    // Listeners
    //==============================================================================================

    @Override
    public void onUpdate(Notifier.TYPE type, Object value) {
        // Only the lux type is registered, so the value is taken as an Integer; every reading
        // re-evaluates the auto decision at once.
        mLux = (Integer) value;
        checkAuto();
    }

    //==============================================================================================
    // Helpers
    //==============================================================================================

    private void checkAuto() {

        boolean frontFlashAutoAllowed;

        final AppSettings settings = CameraApp.getInstance().getSettings();

        // Auto front flash needs the front facing camera, HDR not on, hardware flash on auto
        // (with auto supported by the front flash) and night mode off.
        if (Camera.CameraInfo.CAMERA_FACING_FRONT == settings.getCameraFacingSetting().getValue().intValue()
                && !"on".equals(settings.getHdrSetting().getValue())
                && "auto".equals(settings.getFlashSetting().getValue())
                && settings.getFlashSwSetting().getAllowedSupportedValues().contains("auto")) {
            // With every other condition met, night mode alone decides, and only the value "off"
            // allows auto flash.
            frontFlashAutoAllowed = "off".equals(settings.getNightModeSetting().getValue());
        } else {
            frontFlashAutoAllowed = false;
        }

        // For example, front camera, HDR off, hardware "auto", "auto" supported, night mode "off",
        // and lux 10 gives true; the same with lux 20 gives false.
        mAutoShouldFire = frontFlashAutoAllowed && mLux < MIN_LUX_FOR_FLASH;
        if (Util.VERBOSE) {
            Log.v(TAG, "checkAuto -> mAutoShouldFire:" + mAutoShouldFire + " = frontFlashAuto:"
                    + frontFlashAutoAllowed + " && LUX:" + mLux + "<" + MIN_LUX_FOR_FLASH);
        }

    }

    private void setFlashPadding() {
        PointF scaledSize = mTexture.getScaledSize();

        float density = mRenderer.getSurfaceDensity();

        // At 90 or 270 degrees the texture is drawn rotated, so the view's width serves as its
        // vertical extent and its height as its horizontal extent.
        int vertical = (mOrientation == 0) || (mOrientation == 180) ? mViewSize.height
                : mViewSize.width;
        int horizontal = (mOrientation == 0) || (mOrientation == 180) ? mViewSize.width
                : mViewSize.height;

        // Since we will have to rotate the texture to set proper orientation,
        // we need to consider the padding of our texture as well, as its orientation may be different
        // than what we use to draw it by default.
        float verticalPadding = (vertical - scaledSize.y) / (2 * density);
        // Equal padding on opposite sides centres the texture's scaled size. For example, at
        // orientation 0 a 1080x1920 view, a 200x200 scaled size and density 3 give (1920-200)/6 ≈
        // 286.7 vertically and (1080-200)/6 ≈ 146.7 horizontally; at 90 degrees the two view sizes
        // swap.
        float horizontalPadding = (horizontal - scaledSize.x) / (2 * density);

        // The padding depends on the orientation.
        mTexture.setPadding(new Region(horizontalPadding, verticalPadding, horizontalPadding,
                verticalPadding));
    }

}
