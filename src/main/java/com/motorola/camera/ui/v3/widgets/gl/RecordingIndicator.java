/*
 * Draws a recording-overlay sprite as a GL component, fades it according to camera state entries,
 * and turns a tap on the visible icon into a video-resume event. loadTexturesDeferred creates the
 * icon hidden and applies the current orientation. State entries start fades that are registered
 * with mAnimationTracker under one token. onPreDraw advances the tracker, and the fade callbacks
 * switch the icon's visibility and the renderer's render mode. Shared icon state is read and
 * written under the instance lock.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;

/**
 * <b>Description:</b>
 * - Shows the recording indicator and allows one to resume a paused recording.
 */
public class RecordingIndicator extends iGlComponent {
    private static final String TAG =  RecordingIndicator.class.getSimpleName();
    private static final int FADE_DURATION = 400;
    private ResourceTexture mIcon;

    private AnimationTracker mAnimationTracker = new AnimationTracker();
    /**
     * Both the fade-in and fade-out use this token, so starting either one first cancels whichever
     * fade is still running.
     */
    private static final int ANIM_REC_FADE_TOKEN  = 1;

    /**
     * onUiEvent only reaches this behavior while the icon is visible, so a tap can only request a
     * resume when the indicator is on screen.
     */
    private ButtonTouchBehavior mIconTouchBehavior = new ButtonTouchBehavior(TAG) {
        @Override
        public void onSingleTap(PointF location) {
            mRenderer.dispatchEvent(new Event(Event.ACTION.VIDEO_RESUME, null));
        }
    };

    protected RecordingIndicator(iTextureManager textureManager,iRenderer renderer) {
        super(textureManager,renderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        // The icon starts hidden and becomes visible only when a fade starts.
        mIcon = new ResourceTexture(mRenderer, Sprites.REC_OVERLAY);
        mIcon.loadTexture();
        mIcon.setVisibility(false);
        mIconTouchBehavior.setTexture(mIcon);
        setClickable(false);
        // onRotate skips orientation while mIcon is null, so any rotation received before loading
        // is applied here.
        onRotate(mOrientation);//Set rotation and translation.
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        // Returns early when textures were never initialized, so mIcon is not dereferenced before
        // loadTexturesDeferred has run.
        if(!isTexInitialized()) return;
        mIcon.unloadTexture();
    }

    @Override
    public synchronized boolean onPreDraw(float[] modelMatrix, float[] viewMatrix, float[] projMatrix) {
        // The running fade, if any, is applied to the model matrix before drawing. The returned
        // flag is the icon's visibility, which the fade callbacks toggle.
        mAnimationTracker.animationUpdate(modelMatrix);
        return mIcon.mVisible;
    }

    @Override
    public synchronized void onDraw(float[] modelMatrix, float[] viewMatrix, float[] projMatrix) {
        mIcon.draw(modelMatrix,projMatrix);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize renderSize) {
       //Translation values are being set in onRotate()
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        boolean iconVisible = false;
        synchronized (this) {
            iconVisible = mIcon.isVisible();
        }
        // Returns false without handling the event while the icon is hidden.
        return iconVisible ? mIconTouchBehavior.onTouch(event) : false;
    }

    @Override
    public void onCameraStateEntry(States to) {
        switch(to) {
            // On either state the icon is repositioned and given a fresh fade pulse.
            case VID_PRECAPTURE_SETUP:
            case VID_PAUSED_CLEANUP:
                synchronized (this) {
                    setLocation();
                    showRecIndicator();
                }
            break;
            case VID_STOP_CAPTURE:
                setClickable(false);
                synchronized (this) {
                    // Fades out only if the icon is showing; otherwise there is nothing to hide.
                    if (mIcon.isVisible()) hideIndicators();
                }
            break;
            case ERROR:
            case CLOSE: //Resets the touch behavior and hides the icon.
                mIconTouchBehavior.cancel();
                synchronized (this) {
                    if(null!= mIcon) mIcon.setVisibility(false);
                    // Requests a render so the now-hidden icon is cleared from the surface.
                    mRenderer.requestRenderSurface();
                }
            break;
            default:
            break;
        }
    }

    @Override
    public void onCameraStateExit(States from) {
    }

    @Override
    public synchronized void onRotate(int rotation) {
        super.onRotate(rotation);

        // The position is recomputed on every rotation, and the icon is pre-rotated about the z
        // axis by the rotation angle.
        setLocation();
        if (null != mIcon) {
            mIcon.setDisplayOrientation(rotation);
            mIcon.setPreRotation(rotation, 0, 0, 1);
        }
    }

    private synchronized void showRecIndicator() {
        mAnimationTracker.cancelAnimation(ANIM_REC_FADE_TOKEN);
        // With REVERSE mode and one repeat, alpha goes from 0 to 1 over 400 ms and back to 0 over
        // another 400 ms. Rendering stays continuous until the end callback hides the icon again.
        float from = 0.0f, to = 1.0f;
        FadeAnimation fade = new FadeAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(RecordingIndicator.this);
                mIcon.setVisibility(true);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(RecordingIndicator.this);
                mIcon.setVisibility(false);
            }
        }, FADE_DURATION, from, to, Animation.RepeatMode.REVERSE, 1);
        fade.setInterpolator(new AccelerateDecelerateInterpolator());
        fade.startAnimation(mIcon,mOrientation);
        mAnimationTracker.addAnimation(fade,ANIM_REC_FADE_TOKEN);
    }

    private synchronized void hideIndicators() {
        mAnimationTracker.cancelAnimation(ANIM_REC_FADE_TOKEN);
        final float to = 0.0f;
        // Starting from the current alpha avoids a jump when a fade-in is cut short; for example,
        // at alpha 0.6 the icon fades from 0.6 to 0.
        final float from = mIcon.getAlpha();
        FadeAnimation fadeOut = new FadeAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(RecordingIndicator.this);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(RecordingIndicator.this);
                mIcon.setVisibility(false);
            }
        }, FADE_DURATION, from, to , Animation.RepeatMode.RESTART, 0);
        fadeOut.startAnimation(mIcon, mOrientation);
        mAnimationTracker.addAnimation(fadeOut, ANIM_REC_FADE_TOKEN);
    }

    private void setLocation() {
        if(!isTexInitialized()) return;
        // Shifts the icon vertically by the renderer's offset and does nothing until the textures
        // are initialized.
        mIcon.setPostTranslation(0f, mRenderer.getTsbOffsetIfNotWideScreen(), 0f);
    }

    private void setClickable(boolean isClickable) {
        mIconTouchBehavior.setClickable(isClickable);
    }
}
