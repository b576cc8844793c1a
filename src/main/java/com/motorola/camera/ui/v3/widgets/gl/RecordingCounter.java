package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.capturedmediadata.RecordingTime;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.interpolator.HeartbeatInterpolator;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/*
 * Displays the recording counter and the red recording indicator. The counter
 * is driven by the RecordingTime reported through the Notifier.
 */
public class RecordingCounter extends iGlComponent implements
        Notifier.Listener {

    /**
     * <code>Log</code> tag for this class.
     */
    private static final String TAG = RecordingCounter.class.getSimpleName();

    /**
     * The duration of the fade in and out animation on the recording counter.
     */
    private static final long FADE_DURATION = 300;

    /**
     * Each pulse of the dot lasts 1,400 ms. The fraction is passed to HeartbeatInterpolator.
     */
    private static final int PULSE_DURATION = 1400;
    private static final float PULSE_FRACTION = 0.4f;

    /**
     * The margin between the recording counter and the edge of the display.
     */
    private static final float PADDING_EDGE = 8;

    /**
     * The padding between the setting indicator and the recording counter.
     */
    private static final float PADDING_SPACING = 8;

    /**
     * The text size of the text displayed on the RecordingCounter.
     */
    private static final float TEXT_SIZE = 30;

    /**
     * The color of the drop shadow for the text on the RecordingCounter.
     */
    private static final int TEXT_SHADOW_COLOR = 0xAF000000;

    /**
     * Assumed rate(per second) for the frame update required for the timer.
     */
    private static final int STANDARD_FRAME_RATE = 30;

    /**
     * The text component displaying the time spent on recording.
     */
    private TextTexture mCounter;

    /**
     * The resource texture for the red dot next to the time.
     */
    private ResourceTexture mRecInd;

    /**
     * Tracker for running animations.
     */
    private AnimationTracker mAnimationTracker = new AnimationTracker();

    /**
     * String to be replaced in the Text Texture in update method.
     */
    private StringBuilder mCounterString = new StringBuilder();

    /**
     * The desired padding between the edge and the things around it.
     */
    private float mPaddingEdge;

    /**
     * The desired padding between neighbouring elements.
     */
    private float mPaddingSpacing;

    /**
     * The various times required for displaying the updates of the time spent
     * on recording.
     */
    private RecordingTime mRecordingTime;

    /**
     * Built with no Looper argument, so updates run on the thread that constructed this component.
     */
    private final Handler mHandler = new Handler();
    /**
     * Reschedules itself until stopCounter removes it. It reads mRecordingTime, so onUpdate must
     * have delivered a RecordingTime before the first run.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            // Elapsed recording time excluding paused spans. For example, started 65,000 ms ago
            // with 5,000 ms paused gives 60,000 ms, shown as 01:00.
            long delta = now - mRecordingTime.getStartTime()
                    - mRecordingTime.getPauseDuration();

            // Integer division truncates to whole seconds, so 3,980 ms still shows 00:03.
            if (mCounter != null) {
                mCounter.setText(DateUtils.formatElapsedTime(mCounterString,
                        delta / DateUtils.SECOND_IN_MILLIS));
            }

            // Try to make the time update as close as possible at the second
            // boundary. (i.e. time "3:30:00.000" instead of "3:29:59.980").
            mHandler.postDelayed(this, DateUtils.SECOND_IN_MILLIS
                    - (delta % DateUtils.SECOND_IN_MILLIS) + 10);
        }
    };

    /**
     * Simple Constructor.
     * 
     * @param textureManager The texture manager to register to.
     * @param renderer The renderer to communicate to.
     */
    protected RecordingCounter(iTextureManager textureManager,
            iRenderer renderer) {
        super(textureManager, renderer);
    }

    /**
     * Get the class name.
     * 
     * @return The name of this class.
     */
    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        // The paddings are density-independent values. For example, density 3.0 turns 8 into 24
        // pixels.
        mPaddingEdge = PADDING_EDGE * mRenderer.getSurfaceDensity();
        mPaddingSpacing = PADDING_SPACING * mRenderer.getSurfaceDensity();

        // The text texture for the recording counter.
        mCounter = new TextTexture(mRenderer, " ", TEXT_SIZE, Color.WHITE,
                Color.TRANSPARENT);
        mCounter.loadTexture();
        mCounter.setVisibility(false);
        mCounter.setTypeface(TextTexture.SANS_SERIF_LIGHT);
        mCounter.setShadowLayer(2, 2, 2, TEXT_SHADOW_COLOR);
        mCounter.setDisplayOrientation(mOrientation);
        mCounter.setPreRotation(mOrientation, 0, 0, 1);

        // Needs mCounter to exist, so the text starts as 00:00 instead of the blank placeholder.
        resetCounter();

        // The red indicator texture.
        mRecInd = new ResourceTexture(mRenderer, R.drawable.b_video_dot);
        mRecInd.loadTexture();
        mRecInd.setVisibility(false);
        mRecInd.setDisplayOrientation(mOrientation);
        mRecInd.setPreRotation(mOrientation, 0, 0, 1);
        // Only the dot is placed here. The counter is placed in onSurfaceChanged and animateShow.
        mRecInd.setPostTranslation(getRedDotPosition());

        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        // Nothing to release if the textures were never loaded.
        if (!isTexInitialized()) {
            return;
        }
        mCounter.unloadTexture();
        mRecInd.unloadTexture();
    }

    @Override
    public boolean onPreDraw(float[] viewMatrix, float[] modelMatrix,
            float[] projectionMatrix) {
        // Update running animations
        mAnimationTracker.animationUpdate(viewMatrix);
        // Keeps drawing while either the text or the dot is visible.
        return !mCounter.mVisible ? mRecInd.mVisible : true;
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] modelMatrix,
            float[] projectionMatrix) {
        mCounter.draw(viewMatrix, projectionMatrix);
        mRecInd.draw(viewMatrix, projectionMatrix);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize viewSize) {
        mCounter.setPostTranslation(getCounterPosition());
        mRecInd.setPostTranslation(getRedDotPosition());
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
        case VID_START_CAPTURE:
            animateShow();
            break;
        case VID_CAPTURING:
            // Don't restart the pulse animation if it is already running.
            if (!mAnimationTracker.hasAnimation(2)) {
                animateRecordingPulse();
            }
            startCounter();
            break;
        case VID_STOP_CAPTURE:
            stopCounter();
            animateHide();
            break;
        case VID_PAUSED:
            // While paused, the pulse stops and a static pause dot is shown instead.
            mAnimationTracker.cancelAnimation(2);
            mRecInd.setResource(R.drawable.b_video_dot_pause);
            break;
        case VID_PAUSE_CAPTURE:
            // Only stops the updates. The text keeps the last value until VID_CAPTURING or a new
            // RecordingTime starts the counter again.
            stopCounter();
            break;
        case VID_RESUME_CAPTURE:
            // Make sure the recording indicator appears when we resume
            // recording.
            mRecInd.setResource(R.drawable.b_video_dot);
            break;
        case VID_PRECAPTURE_SETUP:
            // Make sure the recording indicator appears at the beginning of
            // recording.
            mRecInd.setResource(R.drawable.b_video_dot);
            resetCounter();
            break;
        case INIT_OPEN_CAMERA:
            Notifier.getInstance().addListener(
                    Notifier.TYPE.VID_CAPTURING_TIME, this);
            resetCounter();
            break;
        case CLOSE:
        case ERROR:
            // Runs under the same lock as the texture methods so the hide does not interleave with
            // loading, unloading or drawing.
            synchronized (this) {
                Notifier.getInstance().removeListener(
                        Notifier.TYPE.VID_CAPTURING_TIME, this);
                stopCounter();
                if (mCounter != null) {
                    mCounter.setVisibility(false);
                }
                if (mRecInd != null) {
                    mRecInd.setVisibility(false);
                }
                // One extra frame so the now hidden textures disappear from the surface.
                mRenderer.requestRenderSurface();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
    }

    @Override
    public void onUpdate(Notifier.TYPE topic, Object message) {
        if (Notifier.TYPE.VID_CAPTURING_TIME == topic) {
            mRecordingTime = (RecordingTime) message;
            // Each new RecordingTime restarts the updates so the text reflects the new start and
            // pause times.
            startCounter();
        }
    }

    /**
     * Empty size before textures load. The width is the text plus the dot, without the spacing
     * between them.
     */
    PointF getCounterSize() {
        if (!isTexInitialized()) {
            return new PointF();
        }
        Point textSize = mCounter.getTextSize(mCounter.getText());
        return new PointF(textSize.x + mRecInd.getLayoutSize().x, textSize.y);
    }

    private synchronized void stopCounter() {
        // Remove pending counter updates
        mHandler.removeCallbacks(mUpdateRunnable);
    }

    private void startCounter() {
        mHandler.post(mUpdateRunnable);
    }

    private synchronized void resetCounter() {
        stopCounter();
        if (null != mCounter) {
            mCounter.setText(DateUtils.formatElapsedTime(mCounterString, 0));
        }
    }

    /**
     * Offsets the counter from the dot's centre by half of each width plus the spacing, along the
     * axis that reads as horizontal in the current orientation. Orientations other than 0, 90, 180
     * and 270 leave it on the dot.
     */
    private Vector3F getCounterPosition() {
        Vector3F position = getRedDotPosition();
        float paddingComponent = (mRecInd.getLayoutSize().x / 2.0f)
                + (mCounter.getLayoutSize().x / 2.0f)
                + mPaddingSpacing;
        switch (mOrientation) {
        case 0:
            position.add(paddingComponent, 0, 0);
            break;
        case 90:
            position.add(0, paddingComponent, 0);
            break;
        case 180:
            position.add(-paddingComponent, 0, 0);
            break;
        case 270:
            position.add(0, -paddingComponent, 0);
            break;
        }
        return position;
    }

    /**
     * Positions are relative to the surface centre, so the edges are at plus or minus half the
     * width and height. For example, on a 1080 wide surface at 24 px padding with no setting
     * indicator, orientation 0 gives x = -540 + 24 + half the dot width.
     */
    private Vector3F getRedDotPosition() {
        Vector3F position = new Vector3F();
        float surfaceWidth = mViewSize.width / 2.0f;
        float surfaceHeight = mViewSize.height / 2.0f;
        float paddingComponent = ((SettingIndicator) mTextureManager
                .getComponent(TextureManager.DrawOrder.SETTING_INDICATOR))
                .getTextureSize().x;
        float redDotComponent = mRecInd.getLayoutSize().x / 2.0f;

        // There may not be a setting indicator.
        paddingComponent = (paddingComponent > 0.0f) ? paddingComponent
                + mPaddingSpacing : paddingComponent;

        PointF size = getCounterSize();

        switch (mOrientation) {
        case 0:
            float redDotX = -surfaceWidth + mPaddingEdge + paddingComponent
                    + redDotComponent;
            float redDotY = surfaceHeight - mPaddingEdge - size.y / 2.0f;
            position.set(redDotX, redDotY, 0);
            break;
        case 90:
            redDotX = -surfaceWidth + mPaddingEdge + size.y / 2.0f;
            redDotY = surfaceHeight - mPaddingEdge - paddingComponent
                    - size.x - mPaddingSpacing - redDotComponent;
            position.set(redDotX, redDotY, 0);
            break;
        case 180:
            // At 180 the order is mirrored: the dot sits beyond the counter text, so the full
            // counter width and the spacing come before it.
            float counterX = -surfaceWidth + mPaddingEdge + paddingComponent
                    + size.x + mPaddingSpacing + redDotComponent;
            float counterY = surfaceHeight - mPaddingEdge - size.y / 2.0f;
            position.set(counterX, counterY, 0);
            break;
        case 270:
            redDotX = -surfaceWidth + mPaddingEdge + size.y / 2.0f;
            redDotY = surfaceHeight - mPaddingEdge - paddingComponent
                    - redDotComponent;
            position.set(redDotX, redDotY, 0);
            break;
        }

        return position;
    }

    /*
     * Fade in the recording counter in the current orientation.
     */
    private synchronized void animateShow() {
        // Clears both the fade and the pulse before repositioning, so no running animation is left
        // with the old orientation.
        mAnimationTracker.cancelAnimation(1);
        mAnimationTracker.cancelAnimation(2);

        mCounter.setDisplayOrientation(mOrientation);
        mCounter.setPreRotation(mOrientation, 0, 0, 1);
        mCounter.setPostTranslation(getCounterPosition());
        mRecInd.setDisplayOrientation(mOrientation);
        mRecInd.setPreRotation(mOrientation, 0, 0, 1);
        mRecInd.setPostTranslation(getRedDotPosition());

        // Add fade animation.
        FadeAnimation animation = new FadeAnimation(
                new AnimationCallbackAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Rendering runs continuously only for the length of the fade, then drops
                        // back to render on demand.
                        mRenderer.requestRenderContinuesly(RecordingCounter.this);
                        // The textures become visible as the fade starts from zero, so they never
                        // pop in at full opacity.
                        mCounter.setVisibility(true);
                        mRecInd.setVisibility(true);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mRenderer.requestRenderWhenDirty(RecordingCounter.this);
                    }
                }, FADE_DURATION, 0, 1, Animation.RepeatMode.RESTART, 0);

        animation.startAnimation(new Texture[] {
                mCounter, mRecInd
        }, mOrientation);
        mAnimationTracker.addAnimation(animation, 1);
    }

    /*
     * Fade out the recording counter.
     */
    private synchronized void animateHide() {
        // Cancel all existing animations.
        mAnimationTracker.cancelAnimation(1);
        mAnimationTracker.cancelAnimation(2);

        FadeAnimation animation = new FadeAnimation(
                new AnimationCallbackAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mRenderer.requestRenderContinuesly(RecordingCounter.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mRenderer.requestRenderWhenDirty(RecordingCounter.this);
                        // Hidden only after the fade out finishes, so the fade remains visible.
                        mCounter.setVisibility(false);
                        mRecInd.setVisibility(false);
                    }
                }, FADE_DURATION, 1, 0, Animation.RepeatMode.RESTART, 0);

        animation.startAnimation(new Texture[] {
                mCounter, mRecInd
        }, mOrientation);
        mAnimationTracker.addAnimation(animation, 1);
    }

    /*
     * Show the recording status by pulsing the red dot.
     */
    private synchronized void animateRecordingPulse() {
        // Cancel fade animation only and keep playing recording animation.
        mAnimationTracker.cancelAnimation(1);

        // Pulse the red dot.
        FadeAnimation animation = new FadeAnimation(
                new AnimationCallbackAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Restores full opacity so the dot is not left partly faded when the pulse
                        // ends.
                        mRecInd.setAlpha(1.0f);
                    }
                }, PULSE_DURATION, 1, 0.3f, Animation.RepeatMode.RESTART, Animation.INFINITE);
        // The pulse swings the dot's alpha between 1 and 0.3.
        animation.setInterpolator(new HeartbeatInterpolator(PULSE_FRACTION));
        animation.startAnimation(mRecInd, mOrientation);
        mAnimationTracker.addAnimation(animation, 2);
    }
}
