package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;

/**
 * Generic class for managing runtime level texture based components that handle
 * touch events.
 */
public abstract class Button extends iGlComponent {
    /**
     * max alpha value
     */
    private static final float MAX_ALPHA = 1.0f;
    /**
     * rotate animation time
     */
    private static final long ROTATE_ANIM_DURATION = 300L;
    /**
     * fade animation time
     */
    private static final long FADE_DURATION = 300L;
    /**
     * alpha below which the button is disabled on collision
     */
    private static final float COLLISION_DISABLE_TOLERANCE = 0.2f;
    /**
     * helper to animate textures
     */
    protected AnimationTracker mAnimationTracker = new AnimationTracker();
    /**
     * current max alpha
     */
    protected float mMaxAlpha = MAX_ALPHA;
    /**
     * resource to show when pressed
     */
    protected int mPressedRes;

    /**
     * resource to show if not pressed
     */
    protected int mUnpressedRes;

    /**
     * handle touch behavior on the button
     */
    private ButtonTouchBehavior mTouchBehavior = new ButtonTouchBehavior(getTag()) {
        @Override
        public void onSingleTap(PointF point) {
            // Tapping sends the subclass event through the renderer.
            mRenderer.dispatchEvent(getButtonEvent());
        }

        @Override
        protected void updateDrawableState() {
            if (mTexture != null) {
                // Swaps the image to follow the pressed state.
                mTexture.setResource(isPressed()? mPressedRes : mUnpressedRes);
            }
        }
    };

    /**
     * texture of the button
     */
    protected ResourceTexture mTexture;

    /**
     * Does the button fade on collision
     */
    protected boolean mFadeOnCollision;

    /**
     * whether the button is disabled due to collision
     */
    protected boolean mCollisionClickDisable;

    private boolean mRotateAnimation;

    /**
     * Constructor that sets up the textures
     * 
     * @param textureManager The texture manager
     * @param renderer The renderer
     * @param unpressed resource when unpressed
     * @param pressed resource when pressed
     */
    public Button(iTextureManager textureManager, iRenderer renderer, int unpressed, int pressed) {
        super(textureManager, renderer);
        mPressedRes = pressed;
        mUnpressedRes = unpressed;
        mRotateAnimation = true;
    }

    /**
     * Set button images
     * 
     * @param unpressed resource when unpressed
     * @param pressed resource when pressed
     */
    public synchronized void setButtonResources(int unpressed, int pressed) {
        mPressedRes = pressed;
        mUnpressedRes = unpressed;
        if (mTexture != null) {
            // Applies the new images at once, matching the current pressed state.
            mTexture.setResource(mTouchBehavior.isPressed()? mPressedRes : mUnpressedRes);
        }
    }

    @Override
    public void onCameraStateEntry(States newState) {
        /* No button presses if core failure/CLOSE initiated */
        switch (newState) {
        case CLOSE:
        case ERROR:
            // Cancels any touch in progress so no button event is sent once the camera is closing
            // or failed.
            mTouchBehavior.cancel();
            break; 
            
        case EXPOSURE_START_FACE_DETECT:
        case INIT_START_PREVIEW:
        case SETTINGS_UPDATE_PARAMS:
        case SWITCH_START_PREVIEW:
        case VID_PRECAPTURE_SETUP:
            // Preview and settings restarts drop the previous collision state.
            clearCollision();
            break;
            
        default:
            break;
        } // end switch
    }

    @Override
    public void onCameraStateExit(States newState) {
    }

    /**
     * Asset loading for the button
     */
    @Override
    public boolean loadTexturesDeferred() {
        synchronized (this) {
            mTexture = new ResourceTexture(mRenderer, mUnpressedRes);
            mTexture.loadTexture();
            // The texture starts hidden, so the button needs show() or animateShow() before it is
            // drawn or takes touches.
            mTexture.setVisibility(false);
            mTexture.setDisplayOrientation(mOrientation);
            mTexture.setPreRotation(mOrientation, 0, 0, 1);
            mTexture.setPostTranslation(getPosition());
            mTouchBehavior.setTexture(mTexture);
            // Clicks are enabled on load regardless of any collision flag.
            mTouchBehavior.setClickable(true);
            return true;
        }
    }

    /**
     * Frees memory of textures
     */
    @Override
    protected synchronized void unloadTextures() {
        // Before loading there is no texture to free.
        if (!isTexInitialized()) {
            return;
        }
        mTexture.unloadTexture();
    }

    /**
     * Calls the draw method of the texture
     */
    @Override
    public synchronized void onDraw(float[] projectionMatrix, float[] viewMatrix, float[] modelMatrix) {
        mTexture.draw(projectionMatrix, modelMatrix);
    }

    /**
     * Updates running animations
     */
    @Override
    public synchronized boolean onPreDraw(float[] projectionMatrix, float[] viewMatrix, float modelMatrix[]) {
        mAnimationTracker.animationUpdate(projectionMatrix);
        return mTexture.mVisible;
    }

    /**
     * Re-applies the current orientation
     */
    @Override
    public void onSurfaceChanged(PreviewSize previewSize) {
        // Reapplies the orientation so the translation is taken again from getPosition().
        onRotate(mOrientation);
    }

    /**
     * Rotates the texture to assure that it is in the proper orientation
     */
    @Override
    public synchronized void onRotate(int orientation) {
        super.onRotate(orientation);
        if (!isTexInitialized()) {
            return;
        }
        mTexture.setDisplayOrientation(orientation);
        // The translation is refreshed on each rotate from getPosition().
        mTexture.setPostTranslation(getPosition());

        // Either animates to the new angle or snaps to it directly.
        if (mRotateAnimation) {
            applyRotationAnimation();
        } else {
            mTexture.setPreRotation(orientation, 0, 0, 1);
        }
    }

    /**
     * Base UI event handler
     */
    @Override
    public boolean onUiEvent(MotionEvent event) {
        /* Ignore touches while the button is hidden */
        synchronized(this) {
            if (!mTexture.isVisible()) {
                // Returning false leaves the touch unconsumed so other components can handle it.
                return false;
            }
        }
        return mTouchBehavior.onTouch(event);
    }

    /**
     * Button collision logic, for darkening and deactivation when near collision.
     */
    @Override
    public void onCollisionCheck(iGlComponent component, Vector3F point, float radius) {
        if (mFadeOnCollision && isTexInitialized()) {
            /* Set the max alpha */
            Vector3F pos = mTexture.getPostTranslation();
            float objRadius = Math.max(mTexture.getScaledWidth(), mTexture.getScaledHeight()) / 2;
            float maxObjDist = 40.0f;

            // Set the max alpha based on the button's closest point to the selected subject.
            mMaxAlpha = Math.max(0, Math.min(MAX_ALPHA, (pos.distance(point) - radius - objRadius) / (maxObjDist * mRenderer.getSurfaceDensity())));
            mTexture.setAlpha(mMaxAlpha);

            // If the button is so close, let's disable it
            mCollisionClickDisable = mMaxAlpha < COLLISION_DISABLE_TOLERANCE;
            if (mCollisionClickDisable) {
                disableClick();
            } else {
                enableClick();
            }
        }
    }

    /**
     * Immediately hides the component
     */
    public synchronized void hide() {
        if (!isTexInitialized()) {
            return;
        }
        disableClick();
        mTexture.setVisibility(false);
        // Zero alpha makes a later animateShow() fade in from fully transparent.
        mTexture.setAlpha(0.0f);
    }

    /**
     * Immediately shows the component
     */
    public synchronized void show() {
        if (!isTexInitialized()) {
            return;
        }
        // A running fade is dropped, not cancelled: a cancelled fade still ends on its own alpha
        // and end callback.
        mAnimationTracker.addAnimation(null, 1);
        mRenderer.requestRenderWhenDirty(this);
        enableClick();
        // Full alpha here ignores mMaxAlpha, unlike animateShow().
        mTexture.setAlpha(MAX_ALPHA);
        mTexture.setVisibility(true);
    }

    /**
     * Enable button clickability
     */
    public synchronized void enableClick() {
        // A collision-disabled button stays unclickable even through show() or a fade-in until
        // clearCollision() resets the flag.
        if (mTouchBehavior != null && !mCollisionClickDisable) {
            mTouchBehavior.setClickable(true);
        }
    }

    /**
     * Do not allow button side effects
     */
    public synchronized void disableClick() {
        if (mTouchBehavior != null) {
            mTouchBehavior.setClickable(false);
        }
    }

    /**
     * Subclasses must return the position of the button
     * 
     * @return The position relative to the origin, in Vector3F
     */
    protected abstract Vector3F getPosition();

    /**
     * Subclasses must return the button event to send
     * 
     * @return button event
     */
    protected abstract Event getButtonEvent();

    /**
     * Determines whether the button should animate on rotate
     * @param rotate set to true to rotate with animation
     */
    public void enableRotationAnmiation (boolean rotate) {
        mRotateAnimation = rotate;
    }

    /**
     * Determines how the button behaves on collision
     * @param fade set to true to fade and disable on collision
     */
    public void setFadeOnCollision(boolean fade) {
        mFadeOnCollision = fade;
    }

    /**
     * Resets collisions on the button
     */
    public void clearCollision() {
        // This only resets the state. Alpha and clickability change on the next collision check or
        // enableClick().
        mMaxAlpha = MAX_ALPHA;
        mCollisionClickDisable = false;
    }

    /**
     * User initiated animation of showing button
     */
    public synchronized void animateShow() {
        // Nothing to do when the button is already fully shown. A visible but dimmed button still
        // fades up.
        if (!isTexInitialized() || (mTexture.isVisible() && mTexture.getAlpha() == MAX_ALPHA)) {
            return;
        }
        // Fades share animation slot 1, so a new show or hide replaces a running one. Rotation
        // uses slot 0 and runs alongside.
        mAnimationTracker.cancelAnimation(1);
        FadeAnimation anim = new FadeAnimation(
                new AnimationCallbackAdapter() {
                    @Override
                    public void onAnimationStart(Animation anim) {
                        synchronized (Button.this) {
                            if (mTexture != null)
                                mTexture.setVisibility(true);
                            enableClick();
                        }
                        // Rendering stays continuous for the fade and returns to on-demand
                        // rendering when it ends.
                        mRenderer.requestRenderContinuesly(Button.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        mRenderer.requestRenderWhenDirty(Button.this);
                    }
                },
                FADE_DURATION, mTexture.getAlpha(), mMaxAlpha, Animation.RepeatMode.RESTART, 0);
        anim.startAnimation(mTexture, mOrientation);
        mAnimationTracker.addAnimation(anim, 1);
    }

    /**
     * User initiated animation of hiding button
     */
    public synchronized void animateHide() {
        if (!isTexInitialized() || !mTexture.isVisible()) {
            return;
        }
        // Cancels any running fade-in so it cannot make the button visible again after this hide.
        mAnimationTracker.cancelAnimation(1);
        FadeAnimation anim = new FadeAnimation(
                new AnimationCallbackAdapter() {
                    @Override
                    public void onAnimationStart(Animation anim) {
                        // Clicks stop at the start of the fade-out, but the texture stays visible
                        // until the end so the fade can be seen.
                        disableClick();
                        mRenderer.requestRenderContinuesly(Button.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        synchronized (Button.this) {
                            if (mTexture != null)
                                mTexture.setVisibility(false);
                        }
                        mRenderer.requestRenderWhenDirty(Button.this);
                    }
                },
                FADE_DURATION, mTexture.getAlpha(), 0.0f, Animation.RepeatMode.RESTART, 0);
        anim.startAnimation(mTexture, mOrientation);
        mAnimationTracker.addAnimation(anim, 1);
    }

    /**
     * Creates a rotation animation
     */
    private void applyRotationAnimation() {
        // Computes the shortest signed turn from the current angle and adds it back, e.g. current
        // 270, target 0: 0-270=-270, +360=90, ending at 360 (a 90-degree turn); current 0, target
        // 270: 270>180 gives -90, ending at -90.
        float curRotation = mTexture.getPreRotation().mRot;
        float newRotation = mOrientation - curRotation;

        if (newRotation < 0) {
            newRotation += 360;
        }

        // Make <= 180 degrees to ensure shortest trip from current to destination.
        if (newRotation > 180) {
            newRotation -= 360;
        }
        newRotation += curRotation;

        RotateAnimation anim = new RotateAnimation(
                new AnimationCallbackAdapter() {
                    @Override
                    public void onAnimationStart(Animation anim) {
                        /* Keep rendering continuously while do the rotation*/
                        mRenderer.requestRenderContinuesly(Button.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        mRenderer.requestRenderWhenDirty(Button.this);
                        // Resets to the plain orientation at the end, so an end angle such as 360
                        // or -90 does not carry into the next rotation.
                        mTexture.setPreRotation(mOrientation, 0, 0, 1);
                    }
                },
                ROTATE_ANIM_DURATION, curRotation, newRotation, Animation.RepeatMode.RESTART, 0);
        anim.startAnimation(mTexture, mOrientation);
        mAnimationTracker.addAnimation(anim, 0);
    }
}
