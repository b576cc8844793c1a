package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textures.AnimatedBitmapTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * Component that contains the shutter button graphics and the shot count text
 * for multi-shot.
 */
public class ShutterComponent extends CaptureComponent {
    private static final String TAG = ShutterComponent.class.getSimpleName();

    private static final int BUBBLE_ANIM_DUR = 200;
    private static final int TEXT_SHADOW_COLOR = 0xaf000000;
    private static final float TEXT_SIZE = 38f;

    /**
     * List of shutter animation frames.
     */
    private static int[] SHUTTER_DRAWABLES = new int[] {
            R.drawable.shutter_frame0,
            R.drawable.shutter_frame1,
            R.drawable.shutter_frame2,
            R.drawable.shutter_frame3,
            R.drawable.shutter_frame4,
            R.drawable.shutter_frame5,
            R.drawable.shutter_frame6
    };

    /**
     * The duration of each frame of the shutter animation.
     */
    private static final long SHUTTER_DURATION = 230 / SHUTTER_DRAWABLES.length;

    /**
     * The shutter textured button.
     */
    private AnimatedBitmapTexture mShutterTexture;

    /**
     * The bubble to appear behind the multi-shot text.
     */
    private ResourceTexture mBubble;

    /**
     * The shot count and multi-shot text.
     */
    private TextTexture mText;

    /**
     * Tracks the amount of captures made during multi-shot.
     */
    private int mCaptureCount;

    /**
     * The shot type when the shutter starts being animated.
     */
    private iGlComponent.CaptureType mShotType;

    /**
     * Determines what should be rendered; CAP_ANIM_TYPE_BLACK_BLINK uses the multi-shot bubble
     * instead of the shutter frames.
     */
    private int mAnimationType;

    /**
     * The listener can fire on any thread, so it posts here to hide the shutter on the thread that
     * created this handler. The message code is ignored. Only CAP_ANIM_TYPE_IND_SHUTTER reacts,
     * because that is the mode where the shutter stays visible after its pass.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (CAP_ANIM_TYPE_IND_SHUTTER == mAnimationType) {
                animateSingleShot(false);
            }

            return true;
        }
    });

    /**
     * Listen for a SHUTTER notification to check if shutter should be hidden.
     */
    Notifier.Listener mNotifierListener = new Notifier.Listener() {
        @Override
        public void onUpdate(Notifier.TYPE type, Object data) {
            if (Notifier.TYPE.SHUTTER == type) {
                /**
                 * Force shutter to turn off on a shutter notify.
                 */
                if (iGlComponent.CaptureType.MULTI != mShotType && isTexInitialized()) {
                    // Multi-shot is excluded because MS_CAPTURE_COMPLETE hides its shutter and
                    // resets the count.
                    mHandler.sendEmptyMessage(1);
                }
            }
        }
    };

    /**
     * Sets the visibility of the animated texture when the shutter animation ends.
     */
    private class ShutterAnimationCallback implements AnimatedBitmapTexture.AnimationCallback {
        private final boolean mEndVisibility;
        private final Texture mTexture;

        /**
         * Constructor for passing in which texture is being animated.
         */
        public ShutterAnimationCallback(Texture texture, boolean endVisibility) {
            mEndVisibility = endVisibility;
            mTexture = texture;
        }

        @Override
        public void onAnimationRepeat() {
            // Do nothing.
        }

        @Override
        public void onAnimationEnd() {
            mTexture.setVisibility(mEndVisibility);
            mRenderer.requestRenderWhenDirty(ShutterComponent.this);
            mRenderer.requestRenderSurface();
        }
    }

    /**
     * See {@link CaptureComponent#CaptureComponent(iTextureManager, iRenderer)}
     * .
     */
    public ShutterComponent(iTextureManager tm, iRenderer renderer) {
        super(tm, renderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        mAnimationType = getAnimationType();

       // Each load creates either the bubble or the shutter frames, never both. Later code picks
       // between them by testing for null or checking mAnimationType.
       if (CAP_ANIM_TYPE_BLACK_BLINK == mAnimationType) {
            mBubble = new ResourceTexture(mRenderer);
            mBubble.loadTexture();
            mBubble.setResource(R.drawable.bubble);
            mBubble.setRotation(mOrientation, 0, 0, 1);
            mBubble.setVisibility(false);
       } else {
            mShutterTexture = new AnimatedBitmapTexture(mRenderer, SHUTTER_DRAWABLES,
                    SHUTTER_DURATION, AnimatedBitmapTexture.RepeatMode.RESTART, 0);
            mShutterTexture.loadTexture();
            mShutterTexture.setVisibility(false);
       }

        mText = new TextTexture(mRenderer, "0", TEXT_SIZE, Color.WHITE, Color.TRANSPARENT);
        mText.loadTexture();
        mText.setVisibility(false);
        mText.setTypeface(TextTexture.SANS_SERIF_LIGHT);
        mText.setShadowLayer(2, 2, 2, TEXT_SHADOW_COLOR);
        mText.setDisplayOrientation(mOrientation);
        mText.setPreRotation(mOrientation, 0, 0, 1);
        // The listener is registered only after all textures exist, so a notification never finds
        // them missing. It is removed in unloadTextures.
        Notifier.getInstance().addListener(Notifier.TYPE.SHUTTER, mNotifierListener);
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (isTexInitialized()) {
            if (mShutterTexture != null) {
                mShutterTexture.unloadTexture();
            }

            if (mBubble != null) {
                mBubble.unloadTexture();
            }

            mText.unloadTexture();
            Notifier.getInstance().removeListener(Notifier.TYPE.SHUTTER, mNotifierListener);
        }
    }

    /**
     * Called on entering {@link States} to handle different shutter
     * modes.
     *
     * @param state The state that is being entered
     */
    @Override
    public void onCameraStateEntry(States state) {
        // Textures are created in loadTexturesDeferred, so until then every handler below would
        // dereference null fields.
        if (!isTexInitialized()) {
            return;
        }

        switch (state) {
            case MS_PRECAPTURE_SETUP:
                setMultiTouchFromStateData((Bundle) state.getStateData());
                break;

            case MS_LOCK_EXPOSURE:
                animateMultiShot(true);
                break;

            case MS_CAPTURE_COMPLETE:
                animateMultiShot(false);
                break;

            case VID_SNAPSHOT:
            case VID_PAUSED_SNAPSHOT:
                setVideoTouch();
                break;

            case SS_PRECAPTURE_SETUP:
                setSingleTouchFromStateData((Bundle) state.getStateData());
                break;

            case SS_CAPTURE:
                animateSingleShot(true);
                break;

            // Shutter should be reset if something has gone wrong.
            case CLOSE:
            case ERROR:
                stopAnimations();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCameraStateExit(States state) {

        if (!isTexInitialized()) {
            return;
        }

        // The count rises on leaving each capture rather than on entering it, so the number shown
        // counts finished shots.
        if (States.MS_CAPTURE == state) {
            updateCaptureCount();
        }
    }

    @Override
    public synchronized boolean onPreDraw(final float[] viewMatrix, final float[] projMatrix,
            final float[] texMatrix) {
        super.onPreDraw(viewMatrix, projMatrix, texMatrix);

            if (mShutterTexture != null && mShutterTexture.mVisible){
                mShutterTexture.onPreDraw(viewMatrix, texMatrix);
            }

        // This returns whether anything is visible and needs drawing this frame.
        return (mShutterTexture != null && mShutterTexture.mVisible)
                || (mBubble != null && mBubble.mVisible)
                || mText.mVisible;
    }

    @Override
    public synchronized void onDraw(final float[] viewMatrix, final float[] projMatrix,
            final float[] texMatrix) {

        if (mShutterTexture != null) {
            mShutterTexture.draw(viewMatrix, texMatrix);
        }
        if (mBubble != null) {
            mBubble.draw(viewMatrix, texMatrix);
        }
        mText.draw(viewMatrix, texMatrix);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize previewSize) {
    }

    @Override
    public synchronized void onRotate(int orientation) {
        super.onRotate(orientation);

        if (!isTexInitialized()) {
            return;
        }

        // Only the text and bubble follow rotation here. The shutter frames are not rotated.
        mText.setDisplayOrientation(orientation);
        mText.setPreRotation(orientation, 0, 0, 1);

        if (mBubble != null) {
            mBubble.setRotation(orientation, 0, 0, 1);
        }
    }

    private synchronized void setSingleTouchFromStateData(Bundle state) {
        // Bubble mode has no shutter texture to place, so single-shot touches are ignored.
        if (null == state || CAP_ANIM_TYPE_BLACK_BLINK == mAnimationType) {
            return;
        }

        setTouchLocation(state.getParcelable("location"),
                new Texture[] {
                    mShutterTexture
                });

        mShotType = iGlComponent.CaptureType.SINGLE;
    }

    /**
     * Sets the touch location based on the values stored in the state data map,
     * and initializes the shutter components needed for multi-shot.
     */
    private synchronized void setMultiTouchFromStateData(Bundle state) {
        if (state == null) {
            return;
        }

        setTouchLocation(state.getParcelable("location"),
                new Texture[] {
                (CAP_ANIM_TYPE_BLACK_BLINK == mAnimationType) ? mBubble : mShutterTexture, mText
        });

        // The count restarts here, so the first MS_CAPTURE exit shows "1".
        mCaptureCount = 0;
        mShotType = iGlComponent.CaptureType.MULTI;
    }

    /**
     * Sets the shutter touch location for video and animates it.
     */
    private synchronized void setVideoTouch() {
        // In bubble mode the array stays null, and animateSingleShot returns at once for that
        // mode.
        Texture[] textures = null;

        if (null != mShutterTexture) {
            textures = new Texture[] {
                mShutterTexture
            };
        }

        setTouchLocation(new PointF(0, 0), textures);
        mShotType = iGlComponent.CaptureType.VIDEO;
        animateSingleShot(true);
    }

    /**
     * Starts or stops the single-shot shutter animation.
     *
     * @param enable Should the shutter be animated
     */
    private synchronized void animateSingleShot(boolean enable) {
        // Bubble mode never creates mShutterTexture, so this guard keeps the calls below from
        // hitting null.
        if (CAP_ANIM_TYPE_BLACK_BLINK == mAnimationType) {
            return;
        }

        if (enable) {
            // Video plays the frames forward and then back once (REVERSE with one repeat) and
            // hides at the end.
            if (iGlComponent.CaptureType.VIDEO == mShotType) {
                mShutterTexture.setAnimationCallback(
                            new ShutterAnimationCallback(mShutterTexture, false));

                mShutterTexture.setRepeatCount(1);
                mShutterTexture.setRepeatMode(AnimatedBitmapTexture.RepeatMode.REVERSE);
                mShutterTexture.setVisibility(true);
                mShutterTexture.startAnimation();
            } else if (CAP_ANIM_TYPE_IND_SHUTTER == mAnimationType) {
                // CAP_ANIM_TYPE_IND_SHUTTER plays a single pass and stays visible until a SHUTTER
                // notification hides it through mHandler.
                mShutterTexture.setRepeatCount(0);

                mShutterTexture.setAnimationCallback(
                        new ShutterAnimationCallback(mShutterTexture, true));

                mShutterTexture.setVisibility(true);
                mShutterTexture.startAnimation();
            } else {
                // This branch behaves like video: forward and back, then hidden.
                mShutterTexture.setAnimationCallback(
                    new ShutterAnimationCallback(mShutterTexture, false));

                mShutterTexture.setRepeatCount(1);
                mShutterTexture.setRepeatMode(AnimatedBitmapTexture.RepeatMode.REVERSE);
                mShutterTexture.setVisibility(true);
                mShutterTexture.startAnimation();
            }
            // Rendering runs continuously while frames advance. The animation-end callback
            // switches back to render-when-dirty.
            mRenderer.requestRenderContinuesly(this);
        } else {
            // Visibility is cleared before the final render request, so the shutter frame is not
            // drawn again.
            mShutterTexture.setVisibility(false);
            mRenderer.requestRenderSurface();
            mRenderer.requestRenderWhenDirty(this);
        }
    }

    /**
     * Starts or stops the multi-shot shutter animation.
     */
    private synchronized void animateMultiShot(boolean enable) {
        if (CAP_ANIM_TYPE_BLACK_BLINK == mAnimationType) {
            animateBubble(enable);
        } else {
            if (enable) {
                // A single pass that stays visible for the whole burst, until MS_CAPTURE_COMPLETE
                // hides it.
                mShutterTexture.setRepeatCount(0);

                mShutterTexture.setAnimationCallback(
                        new ShutterAnimationCallback(mShutterTexture, true));

                mShutterTexture.setVisibility(true);
                mShutterTexture.startAnimation();
                mRenderer.requestRenderContinuesly(this);
            } else {
                mShutterTexture.setVisibility(false);
                // The count text is hidden and reset together with the shutter, so the next burst
                // starts from "0".
                mText.setVisibility(false);
                mText.setText("0");
                mCaptureCount = 0;
                mRenderer.requestRenderSurface();
                mRenderer.requestRenderWhenDirty(this);
            }
        }
    }

    /**
     * Stops the shutter button animation.
     */
    private synchronized void stopAnimations() {
        // MULTI_SHOT_ANIM is the slot animateBubble registers its fade under, so an error or close
        // cancels any bubble fade in progress. The bubble's own visibility is left as it is.
        mAnimationTracker.cancelAnimation(MULTI_SHOT_ANIM);

        if (null != mShutterTexture) {
            mShutterTexture.setVisibility(false);
        }

        mRenderer.requestRenderSurface();
        mRenderer.requestRenderWhenDirty(this);
    }

    /**
     * Starts animating the bubble behind the multi-shot shot count item.
     *
     * @param visible Whether bubble should be visible or not.
     */
    private void animateBubble(final boolean visible) {
        // The callbacks take the component lock, the same lock the synchronized methods use,
        // before they touch textures and the count.
        FadeAnimation animation = new FadeAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                synchronized (ShutterComponent.this) {
                    mRenderer.requestRenderContinuesly(ShutterComponent.this);

                    // When fading in, the bubble is shown at the start so the fade from 0 to 1 is
                    // seen. When fading out, it stays visible until the end callback hides it.
                    if (visible) {
                        mBubble.setVisibility(true);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                synchronized (ShutterComponent.this) {
                    mRenderer.requestRenderWhenDirty(ShutterComponent.this);

                    // The text fades with the bubble and is hidden and reset only once the
                    // fade-out has finished.
                    if (!visible) {
                        mBubble.setVisibility(false);
                        mText.setVisibility(false);
                        mText.setText("0");
                        mCaptureCount = 0;
                    }
                }
            }
        }, BUBBLE_ANIM_DUR, visible ? 0f : 1f, visible ? 1f : 0f,
                Animation.RepeatMode.RESTART, 0);

        animation.startAnimation(new Texture[] {
                mBubble, mText
        }, mOrientation);
        // The fade is tracked under MULTI_SHOT_ANIM so stopAnimations can cancel it.
        mAnimationTracker.addAnimation(animation, MULTI_SHOT_ANIM);
    }

    /**
     * Updates the text count with the current capture count for multi-shot
     * mode.
     */
    private synchronized void updateCaptureCount() {
        ++mCaptureCount;
        mText.setText(String.valueOf(mCaptureCount));
        // The text stays hidden until the first capture finishes, then stays shown for the rest of
        // the burst.
        if (!mText.mVisible) {
            mText.setVisibility(true);
        }
        mRenderer.requestRenderSurface();
    }
}
